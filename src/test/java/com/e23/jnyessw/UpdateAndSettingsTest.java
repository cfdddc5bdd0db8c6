/*
 * Robolectric tests of the update check, the push switch and cache clearing. serverVersion swaps
 * the inherited server for a StubServer announcing a chosen version code, so MainActivity either
 * offers and installs a download or finds the app current. The push test reads the stub
 * XGPushManager's "registered" flag and the app's "appset" preferences across an activity restart.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.e23.jnyessw.activitys.AppSetActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class UpdateAndSettingsTest extends AppTestBase {

	/**
	 * The old server is stopped first. The new one takes a free port, so baseurl must be
	 * repointed, or the app would keep calling the stopped server.
	 */
	private void serverVersion(String vercode) throws Exception {
		server.stop();
		server = new StubServer(0, vercode);
		MyConstants.Config.baseurl = server.baseurl();
	}

	@Test
	public void newerVersionOffersAndInstallsTheDownload() throws Exception {
		// Announcing versionCode + 1 makes the server's version newer, so MainActivity must show
		// the update dialog.
		serverVersion(String.valueOf(MyConstants.Config.versionCode + 1));
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.apkupdate), shadowOf(dialog).getTitle().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the install Intent must hold what StubServer serves as jn12345.apk. For
		// versionCode 5 that is "update apk, version 6", which proves the download reached disk.
		assertEquals("update apk, version " + (MyConstants.Config.versionCode + 1),
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void sameVersionIsNewestAndDeadServerFails() throws Exception {
		AppSetActivity set = start(Robolectric.buildActivity(AppSetActivity.class));
		TextView vercheck = (TextView) set.findViewById(R.id.vercheck);
		assertEquals(set.getString(R.string.currentversion) + MyConstants.Config.ver, vercheck.getText().toString());
		set.findViewById(R.id.banbenlayout).performClick();
		// With the inherited server the check ends with the isnewversion text and no dialog.
		waitFor(() -> set.getString(R.string.isnewversion).equals(vercheck.getText().toString()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the server stopped, the next check must end in the failure toast.
		server.stop();
		set.findViewById(R.id.banbenlayout).performClick();
		waitForToast("检测失败");
	}

	@Test
	public void pushSwitchIsStoredAndKeptAtNextStart() {
		AppSetActivity set = start(Robolectric.buildActivity(AppSetActivity.class));
		SharedPreferences xg = set.getSharedPreferences("XGPushManager", 0);
		ToggleButton pushswitch = (ToggleButton) set.findViewById(R.id.pushswitch);
		assertTrue(pushswitch.isChecked());
		pushswitch.performClick();
		// Turning the switch off stores "0" under "push" in "appset". The getBoolean default of
		// true makes a missing "registered" key fail the next assertion.
		assertEquals("0", set.getSharedPreferences("appset", 0).getString("push", ""));
		assertFalse(xg.getBoolean("registered", true));

		controller.pause().stop().destroy();
		controller = null;
		// Starting MainActivity again must not re-register push while the stored setting is off.
		start(Robolectric.buildActivity(MainActivity.class));
		assertFalse(xg.getBoolean("registered", true));
		assertFalse(((ToggleButton) start(Robolectric.buildActivity(AppSetActivity.class)).findViewById(R.id.pushswitch)).isChecked());
	}

	@Test
	public void clearCacheEmptiesFoldersThenToasts() throws Exception {
		AppSetActivity set = start(Robolectric.buildActivity(AppSetActivity.class));
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
		File album = new File(AppSetActivity.getAlbumPath(), "photo.jpg");
		album.getParentFile().mkdirs();
		assertTrue(cached.createNewFile() && album.createNewFile());
		set.findViewById(R.id.clearcache).performClick();
		assertFalse(cached.exists());
		assertFalse(album.exists());
		// No toast appears right after clearing. It must appear only once 2000 ms of looper time
		// have passed.
		assertNull(ShadowToast.getTextOfLatestToast());
		idleFor(2000);
		assertEquals(set.getString(R.string.clearcachesucc), ShadowToast.getTextOfLatestToast());
	}
}
