/*
 * Reuses WzdzListActivity's screen to host a web page fragment.
 */
package com.e23.jnyessw.activitys;

import android.support.v4.app.Fragment;

import com.e23.jnyessw.fragments.F_LeftUrl;

/**
 * 同WzdzListActivity的标题栏，显示extra "url"的网页，标题为extra "cname"
 */
public class WebShowActivity extends WzdzListActivity {

	@Override
	protected Fragment newFragment(String catname, String catid) {
		// catid is not passed on; the URL comes from the launching intent's "url" extra.
		return F_LeftUrl.newInstance(catname, getIntent().getStringExtra("url"));
	}
}
