/*
 * Downloads one file on an AsyncTask worker, then either hands it to the package installer or
 * unpacks it, and reports a result code to the game's native side. doInBackground reads the update
 * address from SplUserDefault, names the local file, streams it through download and, when no APK
 * name was given, calls unzip. download publishes percentages, and onProgressUpdate renders them
 * into one ongoing notification. onPostExecute runs on the main thread after the background work
 * ends: it launches the installer only for a successful APK run and in every case posts
 * updateFinished to the GL thread through SplCardAndroid.s_instance, which must be set by then.
 * _file and _apkName are written in the background and read later by the main-thread callbacks.
 */
package com.im82.famoushero;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.im82.famoushero.common.SplUserDefault;
import com.im82.famoushero.mgoogle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads an update from the address stored under SplConfig.SPL_UPDATE_URL_KEY, showing the
 * progress in the notification bar. Run with an APK name, it saves the new version of the app
 * under that name and opens the package installer on it; run without, it unzips the game's
 * content package into SplUserDefault.getMainExtendFilesPath(). The outcome reaches the game.
 */
public class SplDownloadTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Result codes passed to updateFinished, so the game can tell a failed fetch from a failed
	 * unpack.
	 */
	public static final int RESULT_DONE = 0;
	public static final int RESULT_DOWNLOAD_FAILED = 1;
	public static final int RESULT_UNZIP_FAILED = 2;

	/**
	 * One fixed id, so each progress update replaces the same notification instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 82;

	private final Context _context;
	private final NotificationManager _notificationManager;
	/**
	 * One RemoteViews is reused for every progress update; only its texts and its bar change.
	 */
	private final RemoteViews _progressViews;
	/**
	 * Set in doInBackground before any progress is published, so onProgressUpdate and
	 * onPostExecute can read it.
	 */
	private File _file = null;
	private String _apkName = null;

	public SplDownloadTask(Context context) {
		_context = context;
		_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		_progressViews = new RemoteViews(context.getPackageName(), R.layout.spl_download_notification_layout);
		_progressViews.setImageViewResource(R.id.spl_down_imageView, R.drawable.app_icon);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The first argument, if any, is the APK name; calling execute() with no arguments selects
		// the unzip path.
		_apkName = params.length > 0 ? params[0] : null;
		try {
			// A malformed address throws MalformedURLException, which is an IOException and so
			// takes the download-failure branch.
			URL url = new URL(SplUserDefault.getSPValueForKey(SplConfig.SPL_UPDATE_URL_KEY));
			// Without an APK name the file keeps the last segment of the URL path, e.g. an address
			// ending in /res/pack.zip is saved as pack.zip.
			String name = _apkName != null ? _apkName : new File(url.getPath()).getName();
			_file = new File(SplUserDefault.getPath("download") + name);
			download(url);
		} catch (IOException e) {
			SplLog.error("Update download failed: " + e);
			return RESULT_DOWNLOAD_FAILED;
		}
		// Only the content-package path unzips; an APK is left for the installer that
		// onPostExecute opens.
		if (_apkName == null) {
			try {
				unzip(_file, SplUserDefault.getMainExtendFilesPath());
			} catch (IOException e) {
				SplLog.error("Update unzip failed: " + e);
				return RESULT_UNZIP_FAILED;
			}
		}
		return RESULT_DONE;
	}

	private void download(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Any final status other than 200 fails the download instead of saving an error body
			// as the file.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// -1 when the server sends no length; every percentage is then 0.
			long total = connection.getContentLength();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(_file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int read;
				while ((read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
					done += read;
					// The percentage is computed in long arithmetic so done*100 cannot overflow,
					// e.g. 4,096,000 of 8,192,000 bytes gives 50.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Progress is published only when the whole percentage changes, so a known
					// length gives at most 101 updates instead of one per 8 KB chunk.
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			} finally {
				output.close();
				input.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void unzip(File zip, String folder) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved under folder, which keeps the archive's directory
				// layout.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created first because an archive may list a file before, or
				// without, its directory entry.
				target.getParentFile().mkdirs();
				InputStream input = zipFile.getInputStream(entry);
				OutputStream output = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
					}
				} finally {
					output.close();
					input.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		_progressViews.setTextViewText(R.id.spl_down_fileName, _file.getName());
		// The maximum is 100 because the values are percentages.
		_progressViews.setProgressBar(R.id.spl_down_progress, 100, values[0], false);
		_progressViews.setTextViewText(R.id.spl_down_rate, values[0] + "%");
		// The notification stays ongoing, so it cannot be swiped away, until an update reports
		// 100.
		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(_context)
				.setSmallIcon(R.drawable.app_icon)
				.setContent(_progressViews)
				.setOngoing(values[0] < 100)
				.build();
		_notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	protected void onPostExecute(final Integer result) {
		// The installer opens only after a successful APK download; failures and the unzip path
		// only notify the game.
		if (result == RESULT_DONE && _apkName != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(_file), "application/vnd.android.package-archive");
			// NEW_TASK is required because _context need not be an Activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(install);
		}
		// The result reaches native code on the engine's GL thread, not on the main thread this
		// callback runs on.
		SplCardAndroid.s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				updateFinished(result);
			}
		});
	}

	/**
	 * Tells the game the outcome: RESULT_DONE, RESULT_DOWNLOAD_FAILED or RESULT_UNZIP_FAILED.
	 */
	static native void updateFinished(int result);
}
