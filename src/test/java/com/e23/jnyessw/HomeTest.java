/*
 * Drives MainActivity's home page against the stub server. It covers the banner pager and the
 * notice list filled from the server, and the reload layouts shown when requests fail. It also
 * checks the scrolling timer thread, which must end once the activity is destroyed, and the tiles
 * that start the list, web, ShouLi and ChaXun screens with their extras. Most tests open the page
 * through home, which waits until the banner and the list are both visible.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.e23.jnyessw.activitys.ChaXunActivity;
import com.e23.jnyessw.activitys.NewsListActivity;
import com.e23.jnyessw.activitys.NewsShowActivity;
import com.e23.jnyessw.activitys.ShouLiActivity;
import com.e23.jnyessw.activitys.WebShowActivity;
import com.e23.jnyessw.bean.News;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {

	private MainActivity home() {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		// Both views become visible only after their requests return, so this wait covers both
		// asynchronous loads.
		waitFor(() -> main.findViewById(R.id.ad_view).isShown() && main.findViewById(R.id.lv).isShown());
		return main;
	}

	/**
	 * Reads the next intent the activity started, so each call consumes one intent. The item must
	 * be a News under the news extra, and the category name must be under cname.
	 */
	private static void assertOpens(MainActivity main, Class<?> cls, String id, String cname) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(id, ((News) i.getSerializableExtra("news")).getId());
		assertEquals(cname, i.getStringExtra("cname"));
	}

	@Test
	public void bannerAndNoticesComeFromTheServer() {
		MainActivity main = home();
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.ad_view);
		// Child 1 of the banner is its caption, and the caption follows the pager's current page.
		assertEquals("热线受理大厅启用新系统", ((TextView) banner.getChildAt(1)).getText().toString());
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("夜间值守人员增加", ((TextView) banner.getChildAt(1)).getText().toString());
		// Clicking the first pager child opens that banner item's story under the banner's
		// category name.
		pager.getChildAt(0).performClick();
		assertOpens(main, NewsShowActivity.class, "301", "头条");

		ListView lv = (ListView) main.findViewById(R.id.lv);
		// getView builds a fresh row from the adapter instead of reading one on screen, so no
		// layout pass is needed.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("元旦假期热线照常服务", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// 公告循环滚动
		assertEquals("关于冬季供暖报修的公告", ((News) lv.getAdapter().getItem(2)).getTitle());
		row.performClick();
		assertOpens(main, NewsShowActivity.class, "202", "民生公告");
	}

	@Test
	public void failedBannerShowsReloadAndTapRetries() {
		String live = MyConstants.Config.baseurl;
		// Set before the activity starts so that both the banner request and the list request
		// fail.
		MyConstants.Config.baseurl = "http://127.0.0.1:9/";
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		waitFor(() -> main.findViewById(R.id.imgreload).isShown() && main.findViewById(R.id.gdreload).isShown());
		assertFalse(main.findViewById(R.id.ad_view).isShown());
		// Restoring the live URL before the tap lets the retry succeed.
		MyConstants.Config.baseurl = live;
		// The tap goes to the whole error layout, and it reloads only the banner; the list keeps
		// its own reload view.
		main.findViewById(R.id.imgerrlayout).performClick();
		waitFor(() -> main.findViewById(R.id.ad_view).isShown());
		assertFalse(main.findViewById(R.id.imgerrlayout).isShown());
		main.findViewById(R.id.gdreload).performClick();
		waitFor(() -> main.findViewById(R.id.lv).isShown());
	}

	private static Set<Thread> timers() {
		// java.util.Timer names its threads Timer-N by default, so this collects every live timer
		// thread in the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void closedHomeStopsScrollingNotices() {
		Set<Thread> before = timers();
		home();
		Set<Thread> scroll = timers();
		// Removing the threads that were alive before the page was built leaves only those it
		// started, and exactly one is expected.
		scroll.removeAll(before);
		assertEquals(1, scroll.size());
		controller.pause().stop().destroy();
		// Cleared so the base teardown does not destroy the activity a second time.
		controller = null;
		// The timer thread must end after the destroy, or waitFor fails after 10 s.
		waitFor(() -> !scroll.iterator().next().isAlive());
	}

	@Test
	public void tilesOpenTheirScreens() {
		MainActivity main = home();
		// Each entry holds a view id name, the expected cname extra and the expected catid extra.
		// getIdentifier resolves the id name at run time.
		String[][] lists = { { "rxdt", "热线动态", "24" }, { "msgg", "民生公告", "54" }, { "mtbd", "媒体报道", "14" } };
		for (String[] t : lists) {
			main.findViewById(main.getResources().getIdentifier(t[0], "id", main.getPackageName())).performClick();
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(NewsListActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(t[1], i.getStringExtra("cname"));
			assertEquals(t[2], i.getStringExtra("catid"));
		}
		main.findViewById(R.id.wzdz).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebShowActivity.class.getName(), web.getComponent().getClassName());
		// Only the URL's suffix is checked, because its base depends on the stub server's port.
		assertTrue(web.getStringExtra("url").endsWith("index.php?m=member&c=index&a=login"));
		main.findViewById(R.id.sl).performClick();
		assertEquals(ShouLiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.cx).performClick();
		assertEquals(ChaXunActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
