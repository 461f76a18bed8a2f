/*
 * Connects the game's native side to Facebook login and friend invites and to in-app purchases,
 * through Google Play billing or a separate billing activity. Login opens a Facebook session,
 * checks its permissions, then batches a friends request and a profile request; their results are
 * stored in SplUserDefault and reported through SplAccount or the native callbacks. Purchases go
 * through the shared IabHelper that init() sets up: requestPayment buys and consumes an item,
 * normallogin() consumes any item still owned, and checkOrder then polls the payment server before
 * reporting to SplPaymentImpl. The static handler does the dialog and activity work for messages
 * posted by the static and payment methods.
 */
package com.im82.famoushero.adapter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.im82.famoushero.SplBaseAdapter;
import com.im82.famoushero.SplCardAndroid;
import com.im82.famoushero.SplConfig;
import com.im82.famoushero.SplLog;
import com.im82.famoushero.common.SplAccount;
import com.im82.famoushero.common.SplPaymentImpl;
import com.im82.famoushero.common.SplUserDefault;
import com.im82.famoushero.mcgoogle.trivialdrivesample.util.Base64;
import com.im82.famoushero.mcgoogle.trivialdrivesample.util.IabHelper;
import com.im82.famoushero.mcgoogle.trivialdrivesample.util.IabResult;
import com.im82.famoushero.mcgoogle.trivialdrivesample.util.Inventory;
import com.im82.famoushero.mcgoogle.trivialdrivesample.util.Purchase;
import com.im82.famoushero.mgoogle.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;

public class MCGoogleAdapter extends SplBaseAdapter{
	
	private static String TAG = MCGoogleAdapter.class.getSimpleName();
	/**
	 * Set to true only in the profile callback once a Facebook user arrives; the payment handler
	 * then sends the stored Facebook id instead of the account name as the billing user id.
	 */
	static boolean isFaceBookLogin;
	/**
	 * Holds one "face,id,name" string per invitable friend; it is rebuilt on each successful
	 * friends response and handed out through getFbInviteFriendArray.
	 */
	public static String[] inviteArray = {};
	private UiLifecycleHelper lifecycleHelper;
	/**
	 * Read permissions asked for when the session is opened, and the set that
	 * sessionHasNecessaryPerms and getMissingPermissions check against.
	 */
	@SuppressWarnings("serial")
	private static final List<String> PERMISSIONS = new ArrayList<String>() {
		{
			add("user_friends");
			add("public_profile");
		}
	};
	/**
	 * Set together with dialog when an invite dialog is shown, and all three are cleared only when
	 * the dialog completes without error.
	 */
	private static String dialogAction = null;
	private static Bundle dialogParams = null;
	boolean pickFriendsWhenSessionOpened;
	private static WebDialog dialog;
	/**
	 * Static and set by the constructor; the handler and every static helper dereference it, so an
	 * adapter must be built before any of them run.
	 */
	public static SplCardAndroid m_activity = null;
	public IInAppBillingService mService;
	/**
	 * Only used to build the purchase token that mServiceConn consumes.
	 */
	private String appBillingTestSku = "android.test.purchased";
	/**
	 * 充值序列
	 */
	private String[] payIdArray = { "900040", "900000", "900001", "900002",
			"900003", "900004", "900005", "900006", "900050" };
	/**
	 * 对应充值的价格
	 */
	private String[] priceArray = { "150", "30", "30", "150", "300", "1500",
			"3000", "6000", "500" };

	/**
	 * key数组
	 */
	private String[] keyArray = { "fhtw_monthlycard", "fhtw_weeklycard",
			"fhtw_gold_60", "fhtw_gold_300", "fhtw_gold_600",
			"fhtw_gold_3000", "fhtw_gold_6000", "fhtw_gold_12000",
			"fhtw_growthplan" };
	
	// 处理支付与Facebook邀请的界面消息
	static Handler handler = new Handler() {

		// Message codes: -1 shows the billing-unavailable toast, 1 opens the external billing
		// activity, 2 shows the invite dialog with the Bundle in obj, and 3 tells native code an
		// invite finished.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showMessage(m_activity.getString(R.string.error_googleAlertTitle), m_activity
						.getString(R.string.error_googleAlert));

				break;
			case 1:// 进行支付操作的话

				// Code 1 comes from requestPayment when rechargeChannel is 2, with arg1 carrying
				// the server id, which is passed on as "facextra".
				Intent intent = new Intent(m_activity,
						PiwiBillingMainActivity.class);
				intent.putExtra("product", "YJ");

				// For non-Facebook accounts three mail-domain suffixes are swapped for short tags,
				// each checked on its own; for Facebook the stored id gets "fb" appended, so id
				// 123 becomes "123fb".
				if(!isFaceBookLogin){
					String username = SplUserDefault.getSPValueForKey(SplConfig.SPL_USER_NAME_KEY);
					if (username.contains("@yahoo.com.tw")) {
						username = username.replace("@yahoo.com.tw", "@yct");
					}
					if (username.contains("@hotmail.com")) {
						username = username.replace("@hotmail.com", "@hc");
					}
					if (username.contains("@gmail.com")) {
						username = username.replace("@gmail.com", "@gc");
					}
					intent.putExtra("userid", username);
					SplLog.info("用户名"+username);
				}else{
					intent.putExtra("userid", SplUserDefault.getSPValueForKey("USERNAME_FB")+"fb");
					SplLog.info("用户名"+SplUserDefault.getSPValueForKey("USERNAME_FB")+"fb");
				}
				intent.putExtra("facextra", msg.arg1 + "");
				m_activity.startActivity(intent);
				break;
			case 2:
				showDialogWithoutNotificationBar(
						"apprequests", (Bundle) msg.obj);
				break;
			case 3:
				// The native callback is handed to the activity's GL-thread runner rather than
				// called on the handler's thread.
				m_activity.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						fbInviteCallback();						
					}
				});
				break;
			default:
				break;
			}

		}
	};
	/**
	 * When the session opens without every permission in PERMISSIONS, the user is asked; OK
	 * requests only the missing ones, and the quit button just closes the dialog. Any other opened
	 * state clears pickFriendsWhenSessionOpened.
	 */
	private void onSessionStateChanged(final Session session,
			SessionState state, Exception exception) {
		if (state.isOpened() && !sessionHasNecessaryPerms(session)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
			builder.setMessage(R.string.need_perms_alert_text);
			builder.setPositiveButton(R.string.need_perms_alert_button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							session.requestNewReadPermissions(new Session.NewPermissionsRequest(m_activity,
											getMissingPermissions(session)));
						}
					});
			builder.setNegativeButton(R.string.need_perms_alert_button_quit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		} else if (pickFriendsWhenSessionOpened && state.isOpened()) {
			pickFriendsWhenSessionOpened = false;
		}
	}

	/**
	 * Starts from the full list and removes each granted one; a null session or permission list
	 * returns everything. Example: only "public_profile" granted gives ["user_friends"].
	 */
	private List<String> getMissingPermissions(Session session) {
		List<String> missingPerms = new ArrayList<String>(PERMISSIONS);
		if (session == null || session.getPermissions() == null) {
			return missingPerms;
		}

		for (String requestedPerm : PERMISSIONS) {
			if (session.getPermissions().contains(requestedPerm)) {
				missingPerms.remove(requestedPerm);
			}
		}
		return missingPerms;
	}

	/**
	 * True only when every permission in PERMISSIONS is granted; a null session or permission list
	 * counts as false.
	 */
	private boolean sessionHasNecessaryPerms(Session session) {
		if (session == null || session.getPermissions() == null) {
			return false;
		}

		for (String requestedPerm : PERMISSIONS) {
			if (!session.getPermissions().contains(requestedPerm)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Called on every session state change but does nothing unless the active session is open.
	 * Both requests go out in one asynchronous batch, and each callback drops its result on error
	 * or when the active session has changed since the batch was built.
	 */
	private void fetchUserInformationAndLogin() {
		final Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			RequestBatch requestBatch = new RequestBatch();
			Request makeMyAppInvitableRequest = Request.newGraphPathRequest(
					session, "/me/invitable_friends", new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e(TAG, error.toString());
								return;
							}else if (session == Session.getActiveSession()) {
								if (null != response) {
									JSONArray data = (JSONArray) response
											.getGraphObject().getProperty(
													"data");
									List<FBFriendData> invitableFriends = new ArrayList<FBFriendData>();
									// The array is replaced before the length check, so an empty
									// friends list leaves an empty array and skips fbListCallback.
									inviteArray = new String[data.length()];
									if (data.length() > 0) {
										invitableFriends = FBFriendData
												.parseJson(data);
										// The loop runs to data.length(), so it relies on
										// parseJson returning one entry per JSON element.
										for (int i = 0; i < inviteArray.length; i++) {
											StringBuffer strBuffer = new StringBuffer();
											FBFriendData friend = invitableFriends
													.get(i);
											strBuffer.append(friend.getFace());
											strBuffer.append(",");
											strBuffer.append(friend.getId());
											strBuffer.append(",");
											strBuffer.append(friend.getName());
											inviteArray[i] = strBuffer
													.toString();
										}
										fbListCallback();
									}
								}
							}
						}
					});

			// Limits the friends response to id, first name and picture.
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,first_name,picture");
			makeMyAppInvitableRequest.setParameters(parameters);
			requestBatch.add(makeMyAppInvitableRequest);
			Request meRequest = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e(TAG, error.toString());
								return;
							} else if (session == Session.getActiveSession()) {
								if (user != null) {
									// Stores the user id, name and access token under the Facebook
									// keys, also writes the token to SPL_PASSWORD_KEY, then sets
									// the login type and notifies SplAccount.
									isFaceBookLogin = true;
									String uid = user.getId();
									SplUserDefault.setSPValueForKey("USERNAME_FB", uid);
									SplUserDefault.setSPValueForKey("NICKNAM_FB", user
											.getName());
									SplLog.info(user.getFirstName()+","+user.getLastName()+","+user.getName()+","+user.getMiddleName());
									String accessToken = session.getAccessToken();
									SplUserDefault.setSPValueForKey("PASSWORD_FB", accessToken);
									SplUserDefault.setSPValueForKey(SplConfig.SPL_PASSWORD_KEY, accessToken);
									enterAfterFBLogin();
								}
							}

						}
					});
			requestBatch.add(meRequest);
			requestBatch.addCallback(new RequestBatch.Callback() {

				@Override
				public void onBatchCompleted(RequestBatch batch) {

				}
			});
			requestBatch.executeAsync();
		}
	}

	public static String[] getFbInviteFriendArray() {
		Log.i(TAG, "获取邀请列表");
		return inviteArray;
	}

	/**
	 * Builds "apprequests" parameters whose message is the invite string formatted with the name,
	 * addressed to the single id, and posts code 2, so the dialog is built inside the handler
	 * rather than on the calling thread.
	 */
	public static void requestInviteFBFriend(String id, String name) {
		String[] tokens = new String[] { id };
		Bundle params = new Bundle();
		SplLog.info("name = "+ name);
		params.putString("message", m_activity.getString(R.string.faceBookInvite, name));
		params.putString("to", TextUtils.join(",", tokens));
		Message msg = handler.obtainMessage();
		msg.obj = params;
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * The fullscreen flag hides the status bar over the web dialog. Errors other than cancellation
	 * show a network toast; a cancel does nothing and leaves the dialog fields set; success clears
	 * them and posts code 3 for the native callback.
	 */
	static void showDialogWithoutNotificationBar(final String action,
			final Bundle params) {
		dialog = new WebDialog.Builder(m_activity,
				Session.getActiveSession(), action, params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error != null
								&& !(error instanceof FacebookOperationCanceledException)) {
							Toast.makeText(m_activity,
									R.string.network_error, Toast.LENGTH_LONG)
									.show();
						} else if (error == null) {
							dialog = null;
							dialogAction = null;
							dialogParams = null;
							handler.sendEmptyMessage(3);
						}
					}
				}).build();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogAction = action;
		dialogParams = params;
		dialog.show();
	}

	
	/**
	 * On connect, wraps the binder and consumes the token "inapp:<package>:" plus the test sku
	 * with billing API version 3; disconnect nulls mService.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			String purchaseToken = "inapp:" + m_activity.getPackageName()
					+ ":" + appBillingTestSku;
			try {
				mService.consumePurchase(3, m_activity.getPackageName(),
						purchaseToken);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};
	
	public static native void fbInviteCallback();

	public native void fbCallback();

	public native void fbListCallback();

	/**
	 * Only stores the activity in the static field; extraParam is ignored.
	 */
	public MCGoogleAdapter(SplCardAndroid activity, Object extraParam) {
		m_activity = activity;
	}

	@Override
	public void init() {

		SplLog.info("googleStart " 
				+ getCurrentTime());

		// Setup runs on a new thread. The pay listener looks up mHelper each time it gets an
		// activity result, so results are forwarded to whichever helper exists then. iap_is_ok
		// becomes true only if the asynchronous setup succeeds, and the "googleend" line is logged
		// when startSetup returns, not when setup finishes.
		new Thread() {
			public void run() {
				String base64EncodedPublicKey = "";
				base64EncodedPublicKey = m_activity
						.getString(R.string.googlePlayBASE64Code);

				m_activity.setPayRequestListener(new SplCardAndroid.PayRequestListener() {
					@Override
					public void onPay(int requestCode, int resultCode, Intent data) {
						// Pass on the activity result to the helper for
						// handling
						mHelper.handleActivityResult(requestCode,
								resultCode, data);
					}
				});
				// Create the helper, passing it our context and the public key
				// to verify signatures with
				mHelper = new IabHelper(m_activity, base64EncodedPublicKey);
				// enable debug logging (for a production application, you
				// should set
				// this to false).
				mHelper.enableDebugLogging(true);

				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							SplLog.error("Program setting googlde-billing error:"
									+ result);
							return;
						}

						iap_is_ok = true;
					}

				});
				SplLog.info("googleend " + getCurrentTime());
			};
		}.start();
	}

	/**
	 * Used only to timestamp the setup log lines.
	 */
	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
		return formatter.format(new Date());
	}

	/**
	 * Disposes and nulls the helper, after which requestPayment does nothing because it checks for
	 * null first.
	 */
	@Override
	public void destroy() {
		if (mHelper != null)
			mHelper.dispose();

		mHelper = null;
	}

	/**
	 * Clears LOGIN_TYPE, then opens the session on the UI thread with the login UI allowed. The
	 * callback runs for each state change and calls both handlers every time.
	 */
	@Override
	public void login() {
		SplUserDefault.setSPValueForKey("LOGIN_TYPE", "");
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Session.openActiveSession(m_activity, true, PERMISSIONS,
						new Session.StatusCallback() {
							@Override
							public void call(Session session, SessionState state,
									Exception exception) {
								onSessionStateChanged(session, state, exception);
								fetchUserInformationAndLogin();
							}
						});
				
			}
		});
		
	}

	/**
	 * Stores the token only when it is not null; otherwise it logs an error and leaves the stored
	 * password unchanged.
	 */
	public void getUserInfo(Session session) {
		String password = session.getAccessToken();
		if (password != null) {
			SplUserDefault.setSPValueForKey("PASSWORD_FB", password);
		} else {
			SplLog.error("error occured while getUserInfo");
		}
	}

	public void enterAfterFBLogin() {
		SplUserDefault.setSPValueForKey("LOGIN_TYPE", "facebook");
		SplAccount.callbackFB();
	}

	@Override
	public void switchAccount() {

	}

	@Override
	public void register() {

	}

	/**
	 * Becomes true only when Google Play billing setup succeeds; requestPayment will not start a
	 * Google Play purchase without it.
	 */
	private boolean iap_is_ok = false;
	public IabHelper mHelper = null;
	/**
	 * Receives the inventory that normallogin requests; on success it passes it to checkPurchase,
	 * and on failure it only logs.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				SplLog.info("订单检查失败");
			} else {
				SplLog.info("订单检查中");
				checkPurchase(inventory);
			}

		}
	};

	
	/**
	 * 检查是否有充值的没有消耗的订单
	 * 
	 * @param inventory
	 */
	private void checkPurchase(Inventory inventory) {
		// Walks payIdArray in order and consumes only the first unconsumed purchase found, because
		// of the break. The order id is rebuilt with the current time, and checkOrder gets key
		// -10000 instead of a request key. Example: index 2 gives payId "900001" and price "30".
		String roleName = SplUserDefault.getSPValueForKey(SplConfig.SPL_ROLE_NAME_KEY);
		int serverId = SplAccount.getCurrentServerIdByAdapter();
		for (int i = 0; i < payIdArray.length; i++) {
			Purchase unconsumedPurchase = inventory.getPurchase(payIdArray[i]);
			if (unconsumedPurchase != null && verifyDeveloperPayload(unconsumedPurchase)) {

				SplLog.info("有没有消费的产品");
				SplLog.info("订单检查id: " + payIdArray[i]);
				final String customInfo = generateOrderId(
						"google", serverId + "", roleName, payIdArray[i],
						priceArray[i]);
				final String productPrice = priceArray[i];

				SplLog.info("customInfo ="
						+ customInfo);
				mHelper.consumeAsync(unconsumedPurchase,
						new IabHelper.OnConsumeFinishedListener() {
							@Override
							public void onConsumeFinished(Purchase purchase,
									IabResult result) {
								if (result.isSuccess()) {
									// provision the in-app purchase to the
									// user
									SplLog.info("消费成功");
									SplLog.info("signature ="
											+ purchase.getSignature());
									checkOrder("google",
											Base64.encode(purchase
													.getOriginalJson()
													.getBytes()), customInfo,
											Float.parseFloat(productPrice),1,
											-10000, purchase.getSignature());
								} else {
									SplLog.info("消费失败");
								}
							}
						});
				break;
			}
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Builds the order id, then branches on the UI thread: channel 2 posts code 1 to the handler;
	 * otherwise billing must be ready, and the purchase uses request code 10001 with the order id
	 * as developer payload. Failure, or a failed consume, calls payFailedCallBackDelay(key); a
	 * successful consume starts checkOrder, with the price parsed as a float ("150" gives 150.0).
	 */
	@Override
	public void requestPayment(final String productId, final String proPayId, final String productName,
			final String productPrice, int qulity, final int rechargeChannel,
			final int serverId, final int key) {
		if (mHelper != null) {
			final String roleName = SplUserDefault.getSPValueForKey(SplConfig.SPL_ROLE_NAME_KEY);
			SplLog.info("productId = "
					+ productId + "proPayId = " + proPayId + "price ="
					+ productPrice + "roleName =" + roleName + "serverId =" + serverId);
			try {
				final String customInfo = generateOrderId(
						"google", serverId + "", roleName, proPayId,
						productPrice);

				m_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (rechargeChannel == 2) {
							Message m = handler.obtainMessage();
							m.obj = customInfo;
							m.arg1 = serverId;
							m.what = 1;
							handler.sendMessage(m);
						} else {
							if(!iap_is_ok){
								handler.sendEmptyMessage(-1);
								return;
							}
							
							mHelper.launchPurchaseFlow(m_activity, proPayId, 10001, 
									new IabHelper.OnIabPurchaseFinishedListener() {
										@Override
										public void onIabPurchaseFinished(IabResult result,
												final Purchase info) {
											SplLog.info("购买回调");
											if (result.isFailure()) {
												// Handle error
												SplLog.info("支付失败");
												//应该做提示
												SplPaymentImpl.payFailedCallBackDelay(key);
												return;
											} else {
												// consume the purchase
												SplLog.info("购买成功");
												mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {

													@Override
													public void onConsumeFinished(Purchase info,
															IabResult result) {
														if (result.isSuccess()) {
															SplLog.info("消费成功");
															SplLog.info("signature ="
																	+ info.getSignature());
															checkOrder("google",
																	Base64.encode(info
																			.getOriginalJson()
																			.getBytes()), customInfo,
																	Float.parseFloat(productPrice),1,
																	key, info.getSignature());
														} else {
															SplLog.info("消费失败");
															//此处应做相应提示
															SplPaymentImpl.payFailedCallBackDelay(key);
														}
													}
												});
											}

										}
									}, customInfo);
						}
					}
				});

			} catch (Exception e1) {
			}

		}

	}

	/**
	 * 此方法用来获取定单号
	 * 
	 * @param platform
	 *            渠道
	 * @param serverId
	 *            服务器的id
	 * @param playerName
	 *            游戏内玩家的角色名
	 * @param payId
	 *            充值的商品的id
	 * @param price
	 *            充值的价格
	 * @return 返回最终的订单号
	 */
	public static String generateOrderId(String platform, String serverId,
			String playerName, String payId, String price) {
		// Joins the parts with "_" and skips null parts. Example:
		// ("google","3","Hero","900001","30") gives "google_3_Hero_<yyyyMMddHHmmss>_900001_30". A
		// null payId gives "..._<time>__30", because the separator before the price is always
		// added.
		String separator = "_";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String moment = sdf.format(new Date());
		StringBuffer buffer = new StringBuffer();
		if (platform != null)
			buffer.append(platform).append(separator);
		if (serverId != null)
			buffer.append(serverId).append(separator);
		if (playerName != null)
			buffer.append(playerName).append(separator);
		if (moment != null)
			buffer.append(moment).append(separator);
		if (payId != null)
			buffer.append(payId);
		if (price != null)
			buffer.append(separator).append(price);
		return buffer.toString();
	}

	/**
	 * Logs the message and also shows it in an alert with an OK button.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(
				m_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	// 轮询服务器确认充值结果
	void checkOrder(final String channel, final String jsonStr, final String orderId,
			 final float checkMoney,final int rechargeType,final int key, final String sku) {

		// Makes up to 30 attempts, each after a 5000 ms sleep, so the first request goes out about
		// 5 s after the call and the last about 150 s after it. The body "1" reports success to
		// SplPaymentImpl and stops, "0" retries, and any other body waits 3 s and stops. A non-200
		// status or an exception moves on to the next attempt.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int total = 30;
				int interval = 5000;
				int current = 0;

				String url = "http://pay.example/Public/googleRechargeForPlayer?signature_data="
						+ jsonStr
						+ "&signature=" + orderId
						+ "&sku=" + sku;
				while (current < total) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					current++;

					String strResult = null;
					try {
						HttpGet httpRequest = new HttpGet(url);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						if (httpResponse != null
								&& httpResponse.getStatusLine()
										.getStatusCode() == HttpStatus.SC_OK) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							if (strResult.equals("1")) {
								SplLog.info("充值成功");
								SplPaymentImpl.checkOrder(channel, orderId, checkMoney,rechargeType,
										key);
								break;
							} else if (strResult.equals("0")) {
								continue;
							} else {
								Thread.sleep(3000);
								break;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Returns false; the overrides below are either empty or return false.
	 */
	@Override
	public boolean hasLoginInterface() {
		return false;
	}

	@Override
	public void manageAccount() {

	}

	@Override
	public boolean buildQuitUI() {
		return false;
	}

	@Override
	public void antiAddiction(String userName, String userId) {

	}

	@Override
	public void gotoBBS(int forumId) {
		
	}

	@Override
	public void showFeedbackWindow() {
		
	}


	@Override
	public void showPauseUI() {
		
	}

	/**
	 * Only errMsg is shown, as a short toast; errTitle is not used.
	 */
	static void showMessage(String errTitle, String errMsg) {
		Toast.makeText(m_activity.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Queries the inventory on the UI thread; the result goes through mQueryFinishedListener to
	 * checkPurchase, so an item still owned is consumed and reported after entering the game.
	 */
	@Override
	public void normallogin() {
		SplLog.info("成功进入游戏");
		SplLog.info("serverId :"
				+ SplAccount.getCurrentServerIdByAdapter());
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mHelper.queryInventoryAsync(mQueryFinishedListener);
			}
		});
	
	}

}
