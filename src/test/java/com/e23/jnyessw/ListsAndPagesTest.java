/*
 * Covers the list screens built on WzdzListActivity, which NewsListActivity extends, and the
 * screens that show a web page. It checks paging and pull to refresh, and the error layout shown
 * for an empty category or a missing network. It also checks that closing a list mid-request is
 * harmless, that question rows are coloured, and that a page can be reloaded after a network loss.
 * Requests read the base URL when they are sent, so tests swap it between taps to make a single
 * request fail.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.e23.jnyessw.activitys.NewsListActivity;
import com.e23.jnyessw.activitys.NewsShowActivity;
import com.e23.jnyessw.activitys.WebShowActivity;
import com.e23.jnyessw.activitys.WzdzListActivity;
import com.e23.jnyessw.activitys.WzdzShowActivity;
import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.bean.Wzdz;
import com.e23.jnyessw.fragments.F_LeftUrl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListsAndPagesTest extends AppTestBase {

	/**
	 * Both list types take the category name and id as extras; the class argument picks which
	 * screen is built.
	 */
	private <T extends WzdzListActivity> T list(Class<T> cls, String cname, String catid) {
		Intent i = new Intent().putExtra("cname", cname).putExtra("catid", catid);
		return start(Robolectric.buildActivity(cls, i));
	}

	/** Rows of the list without the pull header and the load-more footer. */
	private static int rows(ListView lv) {
		// For example, five items with one header and one footer give an adapter count of 7, and
		// this returns 5.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void drag(ListView lv, float fromY, float toY) {
		// All three events share one down time and come 50 ms apart. Dragging from y 100 to 400
		// moves the list 300 px downward, which this test treats as a pull to refresh.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void newsListPagesRefreshesAndOpensItems() {
		NewsListActivity act = list(NewsListActivity.class, "热线动态", "24");
		ListView lv = (ListView) act.findViewById(R.id.xListView);
		// The first page holds five rows.
		waitFor(() -> lv.isShown() && rows(lv) == 5);
		assertEquals("热线动态", ((TextView) act.findViewById(R.id.cname)).getText().toString());
		assertFalse(act.findViewById(R.id.errlayout).isShown());

		// 加载更多，失败后再加载仍是第二页
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		String live = MyConstants.Config.baseurl;
		MyConstants.Config.baseurl = "http://127.0.0.1:9/";
		((ViewGroup) footer).getChildAt(0).performClick();
		waitForToast(act.getString(R.string.getdatafailer));
		MyConstants.Config.baseurl = live;
		((ViewGroup) footer).getChildAt(0).performClick();
		// Seven rows after the retry show that the failed attempt did not skip a page, and the
		// retry added page two's two rows.
		waitFor(() -> rows(lv) == 7);
		// Position 7 is the seventh item because position 0 is the header.
		assertEquals("热线动态第七条", ((TextView) lv.getAdapter().getView(7, null, lv).findViewById(R.id.title)).getText().toString());

		// 下拉刷新回到第一页
		drag(lv, 100, 400);
		// The refresh replaces the list with the first page again, so five rows remain.
		waitFor(() -> rows(lv) == 5);

		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("热线动态第一条", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.performClick();
		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(NewsShowActivity.class.getName(), show.getComponent().getClassName());
		// Position 1 is the first item, with id 101.
		assertEquals("101", ((News) show.getSerializableExtra("news")).getId());
		assertEquals("热线动态", show.getStringExtra("cname"));
	}

	@Test
	public void emptyCategoryOrNoNetworkShowsErrorLayout() {
		// A category with no items on the server is reported with the failure toast, and the list
		// is hidden behind the reload view.
		NewsListActivity act = list(NewsListActivity.class, "空", "999");
		waitForToast(act.getString(R.string.getdatafailer));
		assertTrue(act.findViewById(R.id.reload).isShown());
		assertFalse(act.findViewById(R.id.xListView).isShown());

		// The next start replaces controller, so this screen is destroyed by hand first.
		controller.pause().stop().destroy();
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The network is cleared before start because the check runs during setup, and it is
		// restored right after so later requests work.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsListActivity offline = list(NewsListActivity.class, "热线动态", "24");
		shadowOf(cm).setActiveNetworkInfo(network);
		// Read after the restore, since the toast was already shown during setup.
		assertEquals(offline.getString(R.string.netunused), ShadowToast.getTextOfLatestToast());
		assertTrue(offline.findViewById(R.id.reload).isShown());
		assertFalse(offline.findViewById(R.id.loading).isShown());
	}

	@Test
	public void listClosedWhileLoadingGetsNoCallback() throws Exception {
		for (Class<? extends WzdzListActivity> cls : Arrays.asList(NewsListActivity.class, WzdzListActivity.class)) {
			// A listening socket with backlog 1 that never accepts leaves the request hanging
			// until the socket closes at the end of the try block, after the activity is already
			// destroyed.
			try (ServerSocket hold = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				MyConstants.Config.baseurl = "http://127.0.0.1:" + hold.getLocalPort() + "/";
				list(cls, "热线动态", "24");
				controller.pause().stop().destroy();
				controller = null;
			}
			// 连接被重置，请求失败
			sleep(300);
			// The sleep lets the failed request return on its background thread, and idling then
			// runs whatever it posted against the destroyed activity. With no assertions, the test
			// passes as long as nothing throws.
			idleFor(100);
		}
	}

	@Test
	public void wzdzListColoursTheQuestionAndOpensTheAnswer() {
		WzdzListActivity act = list(WzdzListActivity.class, "问政答政", "30");
		ListView lv = (ListView) act.findViewById(R.id.xListView);
		// The category has two rows.
		waitFor(() -> lv.isShown() && rows(lv) == 2);
		View row = lv.getAdapter().getView(1, null, lv);
		Spanned content = (Spanned) ((TextView) row.findViewById(R.id.content)).getText();
		assertEquals("小区门口路灯坏了。回复：已联系供电部门修复。", content.toString());
		// There is exactly one colour span. It starts at 0 and ends just after the marker text, so
		// the question and the marker are coloured and the answer after them is not.
		ForegroundColorSpan[] spans = content.getSpans(0, content.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, content.getSpanStart(spans[0]));
		assertEquals("小区门口路灯坏了。回复：".length(), content.getSpanEnd(spans[0]));
		row.performClick();
		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(WzdzShowActivity.class.getName(), show.getComponent().getClassName());
		// The answer screen receives the Wzdz item under the same news extra that the news lists
		// use.
		assertEquals("401", ((Wzdz) show.getSerializableExtra("news")).getId());
	}

	@Test
	public void webShowLoadsItsUrlUnderItsTitle() {
		Intent i = new Intent().putExtra("url", server.baseurl() + "index.php?m=member&c=index&a=login").putExtra("cname", "前台登录");
		WebShowActivity act = start(Robolectric.buildActivity(WebShowActivity.class, i));
		assertEquals("前台登录", ((TextView) act.findViewById(R.id.cname)).getText().toString());
		// The WebView shadow records the last URL passed to loadUrl, so the url extra must have
		// been loaded exactly.
		assertEquals(i.getStringExtra("url"), shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void infoPageWithoutNetworkOffersReload() {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The network is cleared after the activity is built but before the tab is clicked, so
		// only the page behind the tab finds it missing.
		shadowOf(cm).setActiveNetworkInfo(null);
		((RadioButton) main.findViewById(R.id.tab_rb_rxjj)).performClick();
		// Lets the work from the tab click run on the looper.
		idleFor(100);
		// Index 1 of fragments is the page behind this tab.
		F_LeftUrl page = (F_LeftUrl) main.fragments.get(1);
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertTrue(page.getView().findViewById(R.id.reload).isShown());
		// Nothing was loaded while the network was missing.
		assertEquals(null, shadowOf(web).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(network);
		page.getView().findViewById(R.id.errlayout).performClick();
		// Once the network is back, tapping the error layout loads the page's fixed URL on the
		// current base and shows the loading view.
		assertEquals(server.baseurl() + "index.php?m=content&c=index&a=show_mobile&catid=65&id=63", shadowOf(web).getLastLoadedUrl());
		assertTrue(page.getView().findViewById(R.id.loading).isShown());
		// 加载出错后页面结束，仍显示重新加载
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(page.getView().findViewById(R.id.reload).isShown());
	}
}
