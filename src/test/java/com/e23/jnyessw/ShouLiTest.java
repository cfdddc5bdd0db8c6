/*
 * Tests the ShouLi complaint form and its photo screens against the stub server and a media
 * provider registered for each test. It covers field checks, the SMS code flow, submission with
 * and without a photo, and copying the number and pass to the clipboard. It also covers background
 * loading of Bimp.drr paths into Bimp.bmp, the camera path capped at six photos, and the album
 * picker and preview screens. Bimp's static lists carry the chosen photos between these screens,
 * so tests seed them before starting an activity and read them afterwards.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.e23.jnyessw.activitys.ShouLiActivity;
import com.e23.jnyessw.imgstool.Bimp;
import com.e23.jnyessw.imgstool.PhotoActivity;
import com.e23.jnyessw.imgstool.PicActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShouLiTest extends AppTestBase {

	/** The phone's media store: its photos, and the scan the camera intent asks for. */
	public static class Media extends ContentProvider {
		/**
		 * Shared by every query; mediaStore replaces it before each test, and tests add rows to
		 * it.
		 */
		static MatrixCursor photos;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets the same cursor, whatever its uri, projection or selection.
			return photos;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// the scanned file keeps its file:// uri
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		// The picker groups rows by bucket_display_name and reads each path from _data.
		Media.photos = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name" });
		// Registers Media under MediaStore.AUTHORITY so media store calls through the resolver
		// reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** A JPEG photo in the album folder, large enough that loading it takes a while. */
	static String photo(File f) throws Exception {
		// Creates the album folder first, since it may not exist on the test file system.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** Fills the form, gets the SMS code and submits; gives the stored complaint. */
	private JsonObject submit(ShouLiActivity act) {
		type(act, R.id.title, "路灯不亮");
		type(act, R.id.content, "小区路灯坏了");
		type(act, R.id.tel, "13800000000");
		act.findViewById(R.id.getcode).performClick();
		waitForToast("验证码发送成功");
		// The expected code is read from the userinfo preferences under code, where the app keeps
		// it after sending; it must be four characters long.
		String code = act.getSharedPreferences("userinfo", 0).getString("code", "");
		assertEquals(4, code.length());
		// A code with an extra digit appended is refused straight away with a toast, before the
		// real code is tried.
		type(act, R.id.code, code + "1");
		act.findViewById(R.id.tijiao).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(act, R.id.code, code);
		act.findViewById(R.id.tijiao).performClick();
		waitFor(() -> act.findViewById(R.id.resultlayout).isShown());
		// Each result field shows a label before its value. Stripping the labels gives the number
		// and pass under which the server stores the complaint.
		String number = ((EditText) act.findViewById(R.id.bianhao)).getText().toString().replace("编号：", "");
		String pass = ((EditText) act.findViewById(R.id.chaxunma)).getText().toString().replace("查询码：", "");
		return server.complaint(number, pass);
	}

	@Test
	public void checkedFormIsSubmittedAndCopied() {
		ShouLiActivity act = start(Robolectric.buildActivity(ShouLiActivity.class));
		// Submitting the empty form shows the sltoast message.
		act.findViewById(R.id.tijiao).performClick();
		assertEquals(act.getString(R.string.sltoast), ShadowToast.getTextOfLatestToast());
		// A five-digit number makes the code request fail, and the getcode button is left
		// disabled.
		type(act, R.id.tel, "12345");
		act.findViewById(R.id.getcode).performClick();
		waitForToast("验证码发送失败");
		assertFalse(act.findViewById(R.id.getcode).isEnabled());
		// Clicking bubaomi and huifu gives open 0 and wantreply 0 on the server; the next test
		// skips these clicks and gets 1 and 3.
		act.findViewById(R.id.bubaomi).performClick();
		act.findViewById(R.id.huifu).performClick();
		JsonObject c = submit(act);
		assertEquals("路灯不亮", c.get("title").getAsString());
		assertEquals("0", c.get("open").getAsString());
		assertEquals("0", c.get("wantreply").getAsString());
		assertEquals("", c.get("attachment").getAsString());
		// The form's scroll view is hidden once the result shows.
		assertFalse(act.findViewById(R.id.myscview).isShown());

		act.findViewById(R.id.fuzhi).performClick();
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip joins the two labelled values with a full-width space.
		assertEquals("编号：" + c.get("number").getAsString() + "　查询码：" + c.get("pass").getAsString(),
				cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void chosenPhotoIsShownUploadedAndAttached() throws Exception {
		// The photo path is in Bimp.drr before the form starts, as if it had been chosen earlier.
		Bimp.drr.add(photo(new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg")));
		ShouLiActivity act = start(Robolectric.buildActivity(ShouLiActivity.class));
		GridView grid = (GridView) act.findViewById(R.id.imgsgv);
		// Two grid cells: the loaded photo and the cell after it.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		JsonObject c = submit(act);
		// 保密时不需要回复
		assertEquals("1", c.get("open").getAsString());
		assertEquals("3", c.get("wantreply").getAsString());
		// The attachment is a URL under the server's uploadfile folder, so the photo was uploaded
		// before the complaint was sent.
		assertTrue(c.get("attachment").getAsString().startsWith(server.baseurl() + "uploadfile/"));
		// A successful submit empties Bimp.drr.
		assertTrue(Bimp.drr.isEmpty());
	}

	@Test
	public void photosLoadOnceAndUnreadableOnesAreDropped() throws Exception {
		for (int i = 0; i < 4; i++) {
			Bimp.drr.add(photo(new File(Environment.getExternalStorageDirectory(), "DCIM/q" + i + ".jpg")));
		}
		// A missing file is inserted at index 1, between real photos: four readable photos and one
		// unreadable path make five entries.
		Bimp.drr.add(1, "/sdcard/DCIM/gone.jpg");
		ShouLiActivity act = start(Robolectric.buildActivity(ShouLiActivity.class));
		// The wait ends once Bimp.max catches up with the path list, which by then has dropped the
		// missing file.
		waitFor(() -> Bimp.max == Bimp.drr.size());
		// The extra sleep gives a second load time to run, which would show as more than four
		// bitmaps.
		sleep(200);
		assertFalse(Bimp.drr.contains("/sdcard/DCIM/gone.jpg"));
		assertEquals(4, Bimp.drr.size());
		assertEquals(4, Bimp.bmp.size());
		assertEquals(4, Bimp.max);
	}

	@Test
	public void cameraAddsItsPhotoUpToSix() throws Exception {
		ShouLiActivity act = start(Robolectric.buildActivity(ShouLiActivity.class));
		GridView grid = (GridView) act.findViewById(R.id.imgsgv);
		for (int n = 1; n <= 7; n++) {
			// Position Bimp.bmp.size() is the cell after the last photo, and clicking it opens the
			// popup.
			grid.performItemClick(grid.getAdapter().getView(Bimp.bmp.size(), null, grid), Bimp.bmp.size(), 0);
			PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
			pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
			assertFalse(pop.isShowing());
			// The camera intent names its output file in EXTRA_OUTPUT. No camera app runs, so the
			// test writes a JPEG there itself.
			Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			photo(new File(out.getPath()));
			shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
			// Pausing and resuming after the result replays the return to the activity.
			controller.pause().resume();
			waitFor(() -> Bimp.max == Bimp.drr.size());
			// Each shot adds its path until there are six. The seventh shot's file is not added,
			// so the count stays at six.
			assertEquals(Math.min(n, 6), Bimp.drr.size());
			assertEquals(n <= 6, Bimp.drr.contains(out.getPath()));
			idleFor(10);
		}
		// Six photo cells plus one more cell give seven.
		assertEquals(7, grid.getAdapter().getCount());
	}

	@Test
	public void albumPickerAddsTickedPhotosAndPreviewDeletes() throws Exception {
		// Three media rows in two buckets; the picker lists each bucket's name with its count.
		Media.photos.addRow(new Object[] { 1, "/sdcard/DCIM/a.jpg", "Camera" });
		Media.photos.addRow(new Object[] { 2, "/sdcard/DCIM/b.jpg", "Camera" });
		Media.photos.addRow(new Object[] { 3, "/sdcard/Download/c.jpg", "Download" });
		// Four paths already chosen leave room for two more under the cap of six.
		for (int i = 0; i < 4; i++) {
			Bimp.drr.add("/sdcard/old" + i + ".jpg");
		}
		PicActivity pic = start(Robolectric.buildActivity(PicActivity.class));
		ListView buckets = (ListView) pic.findViewById(R.id.buckets);
		assertEquals("Camera(2)", buckets.getAdapter().getItem(0));
		assertEquals("Download(1)", buckets.getAdapter().getItem(1));
		buckets.performItemClick(null, 0, 0);
		GridView images = (GridView) pic.findViewById(R.id.images);
		assertTrue(images.isShown());
		images.performItemClick(null, 0, 0);
		images.performItemClick(null, 1, 0);
		// pic_back returns from the image grid to the bucket list.
		pic.findViewById(R.id.pic_back).performClick();
		buckets.performItemClick(null, 1, 0);
		// 已有4张，最多再选2张
		images.performItemClick(null, 0, 0);
		assertEquals("最多选择6张图片", ShadowToast.getTextOfLatestToast());
		// A second tap is refused the same way, so the tick count stays at two.
		images.performItemClick(null, 0, 0);
		assertEquals("完成(2)", ((Button) pic.findViewById(R.id.pic_ok)).getText().toString());
		pic.findViewById(R.id.pic_ok).performClick();
		assertTrue(pic.isFinishing());
		// Ticked paths are appended after the four existing ones, so positions 3 to 5 hold old3, a
		// and b.
		assertEquals(Arrays.asList("/sdcard/old3.jpg", "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), Bimp.drr.subList(3, 6));

		Bimp.drr.clear();
		Bimp.drr.addAll(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
		Bimp.bmp.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Bimp.bmp.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Bimp.max = 2;
		// The preview opens at ID 1. Deleting removes index 1 from both lists and lowers max from
		// 2 to 1, leaving the 4 px bitmap.
		PhotoActivity preview = start(Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("ID", 1)));
		preview.findViewById(R.id.photo_bt_del).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(Arrays.asList("/sdcard/a.jpg"), Bimp.drr);
		assertEquals(4, Bimp.bmp.get(0).getWidth());
		assertEquals(1, Bimp.max);
	}
}
