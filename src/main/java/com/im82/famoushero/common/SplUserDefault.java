/*
 * Static helpers give the rest of the app its platform services: key/value strings in one private
 * SharedPreferences file, a hashed device id, the Wi-Fi MAC address, storage folders, copying
 * bundled assets to disk, web views, closing the process, and update dialogs that start an
 * SplDownloadTask. The storage, id and asset helpers read the shared _context, so init must run
 * with a real Context before any of them is called. The web view, close and dialog helpers go
 * through SplCardAndroid.s_instance, which must already be set. The close and dialog helpers post
 * their work to the UI thread, so they can be called from any thread.
 */
package com.im82.famoushero.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.im82.famoushero.SplCardAndroid;
import com.im82.famoushero.SplConfig;
import com.im82.famoushero.SplDownloadTask;
import com.im82.famoushero.SplLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.UUID;

public class SplUserDefault {
	/**
	 * Set by init and read by every context-based helper; while it is null those helpers throw
	 * NullPointerException.
	 */
	private static Context _context = null;
	
	/**
	 * A null context is only logged and is still stored, so the failure shows up later, in the
	 * first helper that uses it.
	 */
	public static void init(Context context) {
		if(context == null) {
			SplLog.warn("context shouldn't be null!");
		}
		_context = context;
	}
	
	public static String getSPValueForKey(String key) {
		// Both accessors reopen the same file by name; getString returns null for a missing key.
		SharedPreferences sp = _context.getSharedPreferences(SplConfig.SP_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	public static void setSPValueForKey(String key, String value) {
		SharedPreferences sp = _context.getSharedPreferences(SplConfig.SP_FILE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}
	
	// Builds a URL-encoded device id from the IMEI, SIM serial and Android id
	protected static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing with "" turns a null result into the text "null", so the hashCode calls below
		// never meet null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(_context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits are the sign-extended Android id hash; the low 64 bits put the IMEI
		// hash in the top half and the SIM serial hash, masked to 32 unsigned bits, in the bottom
		// half. For example, IMEI hash 1 and serial hash -1 give 0x00000001FFFFFFFF, whereas
		// without the mask the sign-extended -1 would overwrite the top half.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String uniqueId = deviceUuid.toString();
		String encodedUniqueId = null;
		// UUID text holds only hex digits and dashes, so URL encoding leaves it unchanged; an
		// encoding failure returns null.
		if (uniqueId != null) {
			try {
				encodedUniqueId = URLEncoder.encode(uniqueId, "UTF-8");
			} catch (Exception e) {
				SplLog.warn("Encode error");
			}
		}
		return encodedUniqueId;
	}

	protected static String getMacAddress() {
		String macAddress = null;
		// Returns null when there is no Wi-Fi service or no connection info.
		WifiManager wifiMgr = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (null != wifiInfo) {
				macAddress = wifiInfo.getMacAddress();
			}
		}
		return macAddress;
	}
	
	public static String getMainExtendFilesPath() {
		return getPath("obb");
	}
	
	public static String getPath(String name) {
		String res;
		
		// App-specific external storage is used first; when getExternalFilesDir returns null, the
		// same folder name is built under the internal files directory and created if it is
		// absent.
		File externalFolder = _context.getExternalFilesDir(name);
        if(externalFolder != null) {
            res = externalFolder.getPath();
        } else {
        	res = _context.getFilesDir().getAbsolutePath()+"/"+name;
        	File       internalFolder   = new File (res);
        	if(!internalFolder.exists()) {
        		internalFolder.mkdirs();
        	}
        }
        // A trailing slash is added so callers can append a file name; for example,
        // ".../files/obb" becomes ".../files/obb/".
        if(!res.endsWith("/")) res+="/";
		return res;
	}
	
	// Copies the asset named like the last path segment to filePath
	protected static void moveFileToCopyPath(String filePath) {
		File copyFile = new File(filePath);
		// The target is deleted and recreated first so the copy never appends to an older file; an
		// IOException midway deletes it again, so no empty or partial file is left behind.
		if(copyFile.exists()) copyFile.delete();
		InputStream input = null;
		OutputStream output = null;
		try {
			copyFile.createNewFile();
			// Only the text after the last '/' names the asset, so "/data/x/config.dat" reads
			// asset "config.dat"; a path without '/' uses the whole string.
			String basename = filePath.substring(filePath.lastIndexOf('/') + 1);

	        input = _context.getAssets().open(basename);
			output = new FileOutputStream(copyFile);
			byte[] buffer = new byte[4096];

			// Copies in 4 KB chunks until read returns -1, writing only the bytes actually read
			// each time.
			while (true) {
				int read = input.read(buffer);
				if (-1 == read) {
					break;
				}
				output.write(buffer, 0, read);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			copyFile.delete();
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns whatever addWebView hands back as an opaque handle, which must be kept and passed to
	 * removeWebView.
	 */
	protected static Object createWebView(int x, int y, int width, int height, String url) {
		return SplCardAndroid.s_instance.addWebView(x, y, width, height, url);
	}
	
	protected static void removeWebView(Object webview) {
		SplCardAndroid.s_instance.removeWebView(webview);
	}

	/**
	 * Implemented in native code through JNI; it takes the index of the chosen alert button.
	 */
	static native void showAlertWindowCallBack(int index);

    protected static void closeApp() {
        // The adapter is destroyed on the UI thread before the process kills itself; nothing after
        // killProcess runs.
        SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SplCardAndroid.s_instance.adapter != null) {
                    SplCardAndroid.s_instance.adapter.destroy();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
    
    /**
     * Tells the user the installed version is outdated; OK starts a download named after the
     * application's package plus ".apk".
     */
    protected static void forceUpdateFromStore() {
    	SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
    			AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);
    			
    			builder.setTitle("应用程序版本过旧");
    			builder.setMessage("应用程序版本已过时，是否下载并安装新的程序包(大约90M)？下载进度可在通知栏中查看");
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
                        String apkName = SplCardAndroid.s_instance.getApplicationInfo().packageName+".apk";
                        SplDownloadTask downloadTask = new SplDownloadTask(SplCardAndroid.s_instance);
                        downloadTask.execute(apkName);

    					dialog.dismiss();
    				}
    			});
    			AlertDialog alertDialog = builder.create();

    			alertDialog.show();
            }
        });
    }

    /**
     * Asks the user to download new game content; OK starts SplDownloadTask with no arguments,
     * unlike forceUpdateFromStore, which passes the APK name.
     */
    protected static void alertPrepareUpdate() {
        SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);

                builder.setTitle("需要更新");
                builder.setMessage("为了保障您的游戏体验，请您先下载更新最新游戏内容。");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplDownloadTask downloadTask = new SplDownloadTask(SplCardAndroid.s_instance);
                        downloadTask.execute();
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }
        });
    }

    /**
     * Same dialog and retry path as alertPrepareUpdate, shown after the update download fails; OK
     * is the only button that starts anything.
     */
    protected static void alertUpdateDownloadError() {
        SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);

                builder.setTitle("更新失败");
                builder.setMessage("更新包下载失败，是否重新更新？");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplDownloadTask downloadTask = new SplDownloadTask(SplCardAndroid.s_instance);
                        downloadTask.execute();
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }
        });
    }

    /**
     * Same retry path, shown when unpacking the downloaded update fails.
     */
    protected static void alertUpdateUnzipError() {
        SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);

                builder.setTitle("更新失败");
                builder.setMessage("更新包解压缩失败，是否重新更新？");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplDownloadTask downloadTask = new SplDownloadTask(SplCardAndroid.s_instance);
                        downloadTask.execute();
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }
        });
    }
}
