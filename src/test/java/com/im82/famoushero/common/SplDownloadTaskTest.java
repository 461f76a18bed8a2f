/*
 * Robolectric tests of update downloads. Each test serves one file from a JDK HttpServer on a free
 * loopback port and stores its URL under UPDATEURL. A SplUserDefault dialog is then confirmed to
 * start the download. The first native report tells how it ended: update 0 for success, 1 for a
 * failed download and 2 for a bad zip. An apk is saved under the package name, shown at 100% in
 * its notification and handed to the installer; a zip is unpacked into the obb folder.
 */
package com.im82.famoushero.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.im82.famoushero.GameTest;
import com.im82.famoushero.NativeCalls;
import com.im82.famoushero.mgoogle.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Update downloads from a static HTTP server on loopback, as the game's update server. */
public class SplDownloadTaskTest extends GameTest {
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Port 0 takes any free port, which serveAsUpdate reads back from getAddress to build the
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		start();
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	private void serveAsUpdate(String path, final byte[] body) {
		server.createContext(path, exchange -> {
			// The body length is sent as the content length, so the client knows the full size
			// before reading.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		SplUserDefault.setSPValueForKey("UPDATEURL", "http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	/** Shows the dialog, checks its title, presses OK and returns what the game was told. */
	private String updateThrough(Runnable dialog, String title) throws Exception {
		dialog.run();
		idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(shown).getTitle());
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the first report is returned, so a test that updates twice must clear
		// NativeCalls.calls between the runs.
		waitFor(() -> !NativeCalls.calls.isEmpty());
		return NativeCalls.calls.get(0);
	}

	@Test
	public void newVersionIsSavedUnderItsNameAndInstalled() throws Exception {
		byte[] apk = new byte[300000];
		// The fixed seed gives the same 300000 bytes on every run.
		new java.util.Random(7).nextBytes(apk);
		serveAsUpdate("/new.apk", apk);
		assertEquals("update 0", updateThrough(SplUserDefault::forceUpdateFromStore, "应用程序版本过旧"));
		File saved = new File(SplUserDefault.getPath("download") + activity.getPackageName() + ".apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		TextView rate = shadowOf(notifications).getAllNotifications().get(0).contentView
				.apply(activity, null).findViewById(R.id.spl_down_rate);
		assertEquals("100%", rate.getText().toString());
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(saved), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void contentPackageIsUnzippedIntoTheObbFolder() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("scripts/main.lua"));
			out.write("print('v2')".getBytes("UTF-8"));
		}
		serveAsUpdate("/content.zip", zip.toByteArray());
		assertEquals("update 0", updateThrough(SplUserDefault::alertPrepareUpdate, "需要更新"));
		File lua = new File(SplUserDefault.getMainExtendFilesPath() + "scripts/main.lua");
		assertEquals("print('v2')", new String(Files.readAllBytes(lua.toPath()), "UTF-8"));
	}

	@Test
	public void missingFileAndCorruptZipAreReported() throws Exception {
		serveAsUpdate("/broken.zip", "not a zip".getBytes("UTF-8"));
		assertEquals("update 2", updateThrough(SplUserDefault::alertUpdateUnzipError, "更新失败"));
		// No context is registered for /gone.zip, so the JDK server answers 404 and the download
		// fails.
		SplUserDefault.setSPValueForKey("UPDATEURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.zip");
		NativeCalls.calls.clear();
		assertEquals("update 1", updateThrough(SplUserDefault::alertUpdateDownloadError, "更新失败"));
	}
}
