/*
 * Robolectric tests for the two article pages. Each test fetches list JSON from the test server
 * through httpGet, parses it with GsonParse, and starts NewsShowActivity or WzdzShowActivity with
 * one item as the "news" extra. It then checks which URL went into the WebView. The share helper
 * drives the page-finished callback, taps the share image and one dialog button, and returns the
 * Intent started toward the WeChat package so tests can check its extras. A test that starts a
 * second activity first tears the current one down through the inherited controller.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.e23.jnyessw.activitys.NewsShowActivity;
import com.e23.jnyessw.activitys.WzdzShowActivity;
import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.tools.GsonParse;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShowPagesTest extends AppTestBase {

	/**
	 * Requests a catid's list without a page parameter and returns the entry at index. An index
	 * past the list's end throws from get.
	 */
	private News item(String catid, int index) {
		return GsonParse.ParseNews(httpGet("index.php?m=content&c=index&a=news_mobile&catid=" + catid)).get(index);
	}

	/**
	 * Reads the whole response body as UTF-8. An IOException is rethrown unchecked, so callers and
	 * lambdas need no throws clause.
	 */
	private String httpGet(String path) {
		try (java.io.InputStream in = new java.net.URL(server.baseurl() + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the expected page URL from the same Config.baseurl the activity uses. For example,
	 * catid 30 and id 401 give "...show_mobile&catid=30&id=401".
	 */
	private static String pageUrl(News n) {
		return MyConstants.Config.baseurl + "index.php?m=content&c=index&a=show_mobile&catid=" + n.getCatid() + "&id=" + n.getId();
	}

	/** Finishes the page load, then shares with the button of the share dialog. */
	private Intent share(Activity act, int button) {
		WebView web = (WebView) act.findViewById(R.id.webview);
		// Robolectric's WebView loads nothing, so the page-finished callback is fired by hand.
		// Only after it does the assertion below expect the WebView to be shown.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.isShown());
		act.findViewById(R.id.shareimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// peekNextStartedActivity leaves the Intent queued, so getNextStartedActivity below can
		// still take it.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent wx = shadowOf(act).getNextStartedActivity();
		assertEquals("com.tencent.mm", wx.getPackage());
		// The shared link must be the loaded URL with "&fx=1" appended.
		assertEquals(shadowOf(web).getLastLoadedUrl() + "&fx=1", wx.getStringExtra("webpageUrl"));
		return wx;
	}

	/**
	 * Decodes the thumbData extra. A missing extra makes data null and throws here.
	 */
	private static Bitmap thumb(Intent wx) {
		byte[] data = wx.getByteArrayExtra("thumbData");
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Test
	public void articleLoadsAndSharesWithLauncherIconOrScaledThumb() {
		News notice = item("54", 0);
		Intent i = new Intent().putExtra("news", notice).putExtra("cname", "民生公告");
		NewsShowActivity act = start(Robolectric.buildActivity(NewsShowActivity.class, i));
		assertEquals("民生公告", ((TextView) act.findViewById(R.id.cname)).getText().toString());
		assertEquals(pageUrl(notice), shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
		Intent wx = share(act, R.id.weixinlayout);
		assertEquals(notice.getTitle(), wx.getStringExtra("title"));
		assertEquals(notice.getDescription(), wx.getStringExtra("description"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.getIntExtra("scene", -1));
		// This first item's thumb is 72 px wide. The catid 72 item below must give a 100 × 100
		// thumb instead.
		assertEquals(72, thumb(wx).getWidth());

		News banner = item("72", 0);
		// The first activity is destroyed before the second is built, so only one share flow is
		// live.
		controller.pause().stop().destroy();
		act = start(Robolectric.buildActivity(NewsShowActivity.class, new Intent().putExtra("news", banner).putExtra("cname", "头条")));
		wx = share(act, R.id.wxpyqlayout);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.getIntExtra("scene", -1));
		assertEquals(100, thumb(wx).getWidth());
		assertEquals(100, thumb(wx).getHeight());
	}

	@Test
	public void pushClickLoadsItsItemAndBackOpensMain() {
		// Only the push's custom content is given, with no "news" extra, so the activity has to
		// find its item from this JSON.
		Intent i = new Intent().putExtra(XGPushManager.CUSTOM_CONTENT,
				"{\"id\":\"202\",\"catid\":\"54\",\"title\":\"元旦假期热线照常服务\",\"thumb\":\"\",\"description\":\"假期\"}");
		NewsShowActivity act = start(Robolectric.buildActivity(NewsShowActivity.class, i));
		// The expected URL comes from the second entry of catid 54. The test relies on that entry
		// having the push's catid and id.
		assertEquals(pageUrl(item("54", 1)), shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from a push-opened page must start MainActivity and finish this activity.
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void wzdzPageLoadsAndShares() {
		String json = httpGet("index.php?m=content&c=index&a=news_mobile&catid=30");
		Intent i = new Intent().putExtra("news", GsonParse.ParseWzdz(json).get(0));
		WzdzShowActivity act = start(Robolectric.buildActivity(WzdzShowActivity.class, i));
		assertEquals("问政答政", ((TextView) act.findViewById(R.id.cname)).getText().toString());
		// The fixed id 401 is what the first catid 30 entry must carry for this assertion to hold.
		assertEquals(MyConstants.Config.baseurl + "index.php?m=content&c=index&a=show_mobile&catid=30&id=401",
				shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("小区路灯不亮", share(act, R.id.weixinlayout).getStringExtra("title"));
	}

	/** A failed load keeps the reload prompt although the page then finishes; a tap retries. */
	private static void assertFailedLoadStays(Activity act) {
		WebView web = (WebView) act.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The error is reported before onPageFinished to check that the later finish does not hide
		// the reload prompt. The value -2 is WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(act.findViewById(R.id.reload).isShown());
		assertFalse(act.findViewById(R.id.loading).isShown());
		assertFalse(web.isShown());
		// Tapping the error layout retries. The second onPageFinished then has to show the
		// WebView.
		act.findViewById(R.id.errlayout).performClick();
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(web.isShown());
	}

	@Test
	public void failedPageLoadOffersReload() {
		// The same failure handling is checked on both activity types.
		assertFailedLoadStays(start(Robolectric.buildActivity(NewsShowActivity.class, new Intent().putExtra("news", item("54", 0)))));
		controller.pause().stop().destroy();
		String json = httpGet("index.php?m=content&c=index&a=news_mobile&catid=30");
		assertFailedLoadStays(start(Robolectric.buildActivity(WzdzShowActivity.class, new Intent().putExtra("news", GsonParse.ParseWzdz(json).get(0)))));
	}

	@Test
	public void noNetworkShowsErrorAndTapRetries() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored at the retry step below.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the activity see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		News notice = item("54", 0);
		NewsShowActivity act = start(Robolectric.buildActivity(NewsShowActivity.class, new Intent().putExtra("news", notice)));
		WebView web = (WebView) act.findViewById(R.id.webview);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// Offline, nothing may be loaded, only the toast and the error layout shown.
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertTrue(act.findViewById(R.id.errlayout).isShown());

		shadowOf(cm).setActiveNetworkInfo(network);
		act.findViewById(R.id.errlayout).performClick();
		// With the network back, one tap on the error layout loads the item's page.
		assertEquals(pageUrl(notice), shadowOf(web).getLastLoadedUrl());
	}
}
