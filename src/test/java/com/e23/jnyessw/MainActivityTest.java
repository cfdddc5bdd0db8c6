/*
 * Tests MainActivity's shell: the home fragment at start, the settings button and the drawer. The
 * drawer is opened by the left action bar button or the menu key. The tab radio buttons swap
 * fragments and close the drawer. The back key closes the drawer first and otherwise asks for a
 * second press. Every drawer check goes through settle, because the drawer's slide only advances
 * when computeScroll is called.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.e23.jnyessw.activitys.AppSetActivity;
import com.e23.jnyessw.fragments.F_LeftUrl;
import com.e23.jnyessw.fragments.F_ShowYe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	/** Robolectric never draws: pumps frames until the drawer has settled. */
	private void settle(DrawerLayout drawer, boolean open) {
		// At most 100 frames of 16 ms, about 1.6 s of looper time. The loop stops early once the
		// drawer reaches the wanted state, and the caller asserts afterwards.
		for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START) != open; i++) {
			idleFor(16);
			drawer.computeScroll();
		}
	}

	@Test
	public void startShowsHomeAndTabsSwitchFragments() {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertTrue(main.fragments.get(0) instanceof F_ShowYe);
		assertTrue(main.fragments.get(0).isVisible());
		// 首页的轮播标题来自服务器
		waitFor(() -> main.findViewById(R.id.ad_view).isShown());
		// Starting the activity leaves a true registered flag in the XGPushManager preferences.
		assertTrue(main.getSharedPreferences("XGPushManager", 0).getBoolean("registered", false));
		// The action bar uses a custom view that holds the left and right buttons, and the right
		// one starts AppSetActivity.
		main.getSupportActionBar().getCustomView().findViewById(R.id.right_imbt).performClick();
		assertEquals(AppSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 左侧按钮打开抽屉
		main.getSupportActionBar().getCustomView().findViewById(R.id.left_imbt).performClick();
		settle(drawer, true);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		RadioButton zzjg = (RadioButton) main.findViewById(R.id.tab_rb_zzjg);
		zzjg.performClick();
		settle(drawer, false);
		// Index 2 is the page behind the zzjg tab, which must have loaded its fixed URL on the
		// current base.
		F_LeftUrl page = (F_LeftUrl) main.fragments.get(2);
		assertTrue(page.isVisible());
		assertFalse(main.fragments.get(0).isVisible());
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		assertEquals(MyConstants.Config.baseurl + "index.php?m=content&c=index&a=show_mobile&catid=62&id=127",
				shadowOf(web).getLastLoadedUrl());
		// Compound drawable index 2 is the right-hand one. The chosen tab shows a drawable as wide
		// as rb_select_arrow, and the home tab's right drawable is a different object.
		assertNotNull(zzjg.getCompoundDrawables()[2]);
		assertEquals(zzjg.getCompoundDrawables()[2].getMinimumWidth(),
				main.getResources().getDrawable(R.drawable.rb_select_arrow).getMinimumWidth());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_home)).getCompoundDrawables()[2] != zzjg.getCompoundDrawables()[2]);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void backClosesDrawerElseWarnsOnce() {
		MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// onKeyDown is called directly instead of dispatching the key through the window; the menu
		// key opens the drawer.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle(drawer, true);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(drawer, false);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// Closing the drawer uses up the back press without any toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// With the drawer closed, one back press only shows the warning toast and does not finish
		// the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.clictwicequit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2秒后重新计算
		idleFor(2100);
		// Resetting the toast ensures the next assertion sees a new toast: once the window has run
		// out, a press warns again instead of quitting.
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.clictwicequit), ShadowToast.getTextOfLatestToast());
		idleFor(2100);
	}
}
