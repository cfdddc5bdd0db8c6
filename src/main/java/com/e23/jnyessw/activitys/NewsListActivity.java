/*
 * Reuses WzdzListActivity's screen but fills it with a news list fragment.
 */
package com.e23.jnyessw.activitys;

import android.support.v4.app.Fragment;

import com.e23.jnyessw.fragments.F_News;

/**
 * 同WzdzListActivity，显示新闻列表
 */
public class NewsListActivity extends WzdzListActivity {

	@Override
	protected Fragment newFragment(String catname, String catid) {
		// Builds the page from the category name and id.
		return F_News.newInstance(catname, catid);
	}
}
