/*
 * Runs the game as a Cocos2d-x activity and wires it to platform services. onCreate sets up the
 * Facebook session and its lifecycle helper, picks the channel adapter named by the activity's
 * adapter_name meta-data and reports that name to native code, then, on Android 3.0 and later,
 * lays an intro video over the game. Lifecycle callbacks pass on to the session helper, the video
 * player and the adapter, and activity results go to a login or pay listener first. Web views the
 * game asks for are built and removed through handler messages on the UI thread, their handlers
 * kept in webViewList.
 */
package com.im82.famoushero;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.im82.famoushero.common.SplDataTalk;
import com.im82.famoushero.common.SplUserDefault;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SplCardAndroid extends Cocos2dxActivity implements
		VideoFinishedListener, VideoClickedListener {
	
	static String filePath;
	static String outPath;
	
	public static SplCardAndroid s_instance = null;
	
	static{
	    System.loadLibrary("cocos2dlua");
	}
	
	private ViewGroup _group;
	
	private WebViewHandler _webViewHandler;
	
	private SplVideoView _videoView;
	public static interface LoginRequestListener {
		public void onLogin(int requestCode, int resultCode, Intent data);

	}
	private LoginRequestListener _loginLsn = null;
	
	public static interface PayRequestListener {
		public void onPay(int requestCode, int resultCode, Intent data);

	}
	private PayRequestListener _payLsn = null;

	private final String _playedKey = "VideoPlayed";
	/**
	 * Read at start-up; when true the player may tap to close the video, otherwise it runs until
	 * it finishes.
	 */
	private boolean _hasPlayed = false;
	
	private SplWebView _webView = null;
	/**
	 * Set by onPause when a player exists and never cleared, so onResume restarts playback only
	 * after at least one pause.
	 */
	private boolean _isPaused = false;
	
	public SplBaseAdapter adapter = null;
	public String adapterKey = null;
	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback statusCallback = 
	    new Session.StatusCallback() {
	    public void call(Session session, 
	            SessionState state, Exception exception) {
	    }
	};
	
	public ArrayList<WebViewHandler> webViewList = new ArrayList<WebViewHandler>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    uiHelper = new UiLifecycleHelper(this, statusCallback);
	    uiHelper.onCreate(savedInstanceState);
	          

		 // Check for an open session
	    Session session = Session.getActiveSession();
	    if (session == null) {
	        // Check for a saved session
	        if (savedInstanceState != null) {
	            session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
	        }
	        if (session == null) {
	            // Create a new session
	            session = new Session(this);
	            }
	        Session.setActiveSession(session);
	        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
	            session.openForRead(new Session.OpenRequest(this)
	            .setCallback(statusCallback));
	        }
	    }
	          	    
		
		// keep game not sleep
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SplUserDefault.init(getApplicationContext());
		
		s_instance = this;
		
		SharedPreferences sp = getSharedPreferences(SplConfig.SP_FILE_NAME, MODE_PRIVATE);
		
		try {
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			// Without an adapter_name entry, adapterKey and adapter stay null. setVender runs even
			// when the adapter cannot be created, while init runs only on a created one.
			if (activityInfo != null && activityInfo.metaData != null && activityInfo.metaData.containsKey("adapter_name")) {
				adapterKey = activityInfo.metaData.getString("adapter_name");
				if(adapterKey != null){
					adapter = SplBaseAdapter.getAdapterForType(this, adapterKey, "");
					setVender(adapterKey);
					
					if(adapter != null){
						adapter.init();
					}
				}
			}
			
		} catch (Exception e) {
			// Any failure here is only printed; start-up carries on with whatever adapterKey and
			// adapter were set before it.
			e.printStackTrace();
		}
	
		
		// Step 1 is traced at start-up; step 2 follows either at once when no video is shown or
		// later when the video is removed.
		SplDataTalk.traceStep(adapterKey, 1);
		
		_group = (ViewGroup) getWindow().getDecorView();
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
			_hasPlayed = sp.getBoolean(_playedKey, false);
			_videoView = new SplVideoView(this);
			_videoView.setOnVideoFinishedListener(this);
			_videoView.setOnVideoClickedListener(this);
			// The view is attached only if its player was created; setZOrderMediaOverlay places
			// its surface above the game's GL surface.
			if(_videoView._mediaPlayer != null  ) {
				_group.addView(_videoView);
				_videoView._surfaceView.setZOrderMediaOverlay(true);
			}
		}
		else {
			SplDataTalk.traceStep(adapterKey, 2);
		}
		
		SplDataTalk.initDataTalking(this, "YOUR_TALKINGDATA_APP_ID", adapterKey);
	}
	
	@Override  
	public void onStart() {
	    super.onStart();
	    Session.getActiveSession().addCallback(statusCallback);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
	    return new LuaGLSurfaceView(this);
	}
	
	/**
	 * Static, holding only a weak reference to the activity, so messages waiting in its queue do
	 * not keep the activity reachable. It is created on the UI thread, so its messages are handled
	 * there; each instance owns one web view inside one RelativeLayout container.
	 */
	static class WebViewHandler extends Handler {

		private WeakReference<SplCardAndroid> _sca;
		private SplWebView _webView;
		private RelativeLayout _parent;
		final static int CREATE_WEBVIEW = 0;
		final static int ADD_WEBVIEW = 1;
		final static int REMOVE_WEBVIEW = 2;
		
		private int _x = 0;
		private int _y = 0;
		private int _width = 0;
		private int _height = 0;
		private String _content = null;
		
		public WebViewHandler(SplCardAndroid sca)	{
			_sca = new WeakReference<SplCardAndroid>(sca);
			_webView = new SplWebView(_sca.get());
			_parent = new RelativeLayout(_sca.get());
		}
		
		public void setShapeParams(int x, int y, int width, int height,
		        String content) {
		    _x = x;
		    _y = y;
		    _width = width;
		    _height = height;
		    _content = content;
		}
		
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_WEBVIEW:
				// Replaces the web view made in the constructor and adds a back-key listener that
				// steps back through page history while there is any; otherwise the key is left
				// unhandled.
				_webView = new SplWebView(_sca.get());
				_webView.setOnKeyListener(new OnKeyListener(){

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK)	{
							if(_webView != null && _webView.canGoBack())	{
								_webView.goBack();
								return true;
							}
						}
						return false;
					}});
				break;
			case ADD_WEBVIEW:
				if(_sca.get()._group != _parent.getParent()) {
					if(_content.startsWith("http://") || _content.startsWith("https://")) {
						_webView.loadUrl(_content);
					}
					else {
						_webView.loadDataWithBaseURL(null, _content, "text/html", "utf-8",null);
					}
					_sca.get()._group.addView(_parent);
					// Sizes the web view to width by height and offsets it by x from the left and
					// y from the top; for example (10, 20, 300, 200) gives a 300 by 200 view with
					// its top-left corner at 10, 20.
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(_width, _height);
	            	rl.setMargins(_x, _y, 0, 0);
					_parent.addView(_webView,rl);
				}
				break;
			case REMOVE_WEBVIEW:
				removeWView();
				break;
			}
		}

		/**
		 * Clears the page, detaches and destroys the view. Does nothing when the container is not
		 * attached.
		 * Exceptions, such as the activity already being collected, are ignored.
		 */
		public void removeWView() {
			try {
				if(_sca.get()._group == _parent.getParent())	{
					_webView.loadDataWithBaseURL(null, null, "text/html", "utf-8",null);
					_sca.get()._group.removeView(_parent);
		            _parent.removeView(_webView);
		            _webView.destroy();
				}	
			} catch (Exception e) {
				   
			}		
		}
	}

	public SplWebView addWebView(final int x, final int y, final int width, final int height,
	        final String content) {
	      // The two messages wait in the new handler's queue until this run returns, so
	      // setShapeParams has already stored the shape when ADD_WEBVIEW is handled, and
	      // CREATE_WEBVIEW, queued first, makes the view that ADD_WEBVIEW attaches.
	      runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            WebViewHandler w = new WebViewHandler(SplCardAndroid.this);
	            w.sendEmptyMessage(WebViewHandler.CREATE_WEBVIEW);
	            w.setShapeParams(x, y, width, height, content);
	            w.sendEmptyMessage(WebViewHandler.ADD_WEBVIEW);
	            webViewList.add(w);
	        }
	    });
	    return null;
	}
	
	/**
	 * The argument is ignored: every web view created so far is asked to remove itself, and its
	 * handler leaves the list.
	 */
	public void removeWebView(Object obj) {
	    // Walking from the end keeps the remaining indices valid while removing; each view is
	    // taken down later, when its handler's message runs.
	    for (int i = webViewList.size() - 1; i >= 0; --i)	{
	        WebViewHandler w = webViewList.remove(i);
	        w.sendEmptyMessage(WebViewHandler.REMOVE_WEBVIEW);
	    } 
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// MediaPlayer throws IllegalStateException when started or paused in a wrong state, such
		// as after release; such errors are ignored here and in onPause.
		try{
			// 恢复视频播放
			if (_isPaused && _videoView != null
					&& _videoView._mediaPlayer != null) {
				_videoView._mediaPlayer.start();
			}
		}catch(Exception ex){
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		// 只有在暂停的时候才可以恢复
		try{		
			if (_videoView != null && _videoView._mediaPlayer != null) {
				_isPaused = true;
				_videoView._mediaPlayer.pause();
			}
		}catch(Exception e){
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if(adapter != null)	{
			adapter.showPauseUI();
		} 
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		uiHelper.onDestroy();
		// An intro video still showing is released with the activity.
		if (_videoView != null && _videoView._mediaPlayer != null) {
			_videoView._mediaPlayer.release();
		}
	}

	public void setLoginRequestListener(LoginRequestListener lsn) {
		_loginLsn = lsn;
	}
	
	public void setPayRequestListener(PayRequestListener lsn) {
		_payLsn = lsn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login listener takes precedence: while one is set, the pay listener receives no
		// result. Either way the result then also goes to the superclass, the session and the
		// lifecycle helper.
		if(_loginLsn != null)	{
			_loginLsn.onLogin(requestCode,resultCode,data);
		}else if(_payLsn != null)	{
			_payLsn.onPay(requestCode,resultCode,data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, 
		         requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	


	@Override 
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Session session = Session.getActiveSession();
	    Session.saveSession(session, outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	@Override
	public void onClickedListener() {
		// Tapping closes the video only if an earlier run already recorded it as played; on a
		// first run it plays to the end.
		if (_hasPlayed) {
			removeVideo();
		}
	}

	@Override
	public void onVideoFinished() {
		removeVideo();
	}

	/**
	 * Expects _videoView to be present; afterwards it is null, so the video checks in onResume,
	 * onPause and onDestroy skip. The played flag is written only when it was not already set.
	 */
	public void removeVideo() {
		SplDataTalk.traceStep(adapterKey, 2);
		_videoView._mediaPlayer.release();
		_group.removeView(_videoView);
		_videoView = null;

		if (!_hasPlayed) {
			SharedPreferences sp = getSharedPreferences(SplConfig.SP_FILE_NAME,
					MODE_PRIVATE);
			sp.edit().putBoolean(_playedKey, true).commit();
		}
	}

	private native void setVender(String vender);
	
}
