/*
 * Hosts a list screen for one category. It reads the "cname" and "catid" strings from the
 * launching intent, shows cname as the title and hides the share and submit icons. It then adds
 * the fragment returned by newFragment into the lists container. Back finishes the activity, and
 * StatService is paused and resumed together with the activity.
 */
package com.e23.jnyessw.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.e23.jnyessw.R;
import com.e23.jnyessw.fragments.F_Wzdz;

public class WzdzListActivity extends FragmentActivity {

	private TextView cname;
	private ImageView backbtn,shareimg,tijiao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView to drop the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wzdzlistactivity);
		
		String catname=getIntent().getStringExtra("cname");
		String catid=getIntent().getStringExtra("catid");
		
		backbtn=(ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WzdzListActivity.this.finish();
			}
		});

		cname=(TextView) findViewById(R.id.cname);
		cname.setText(catname);
		
		shareimg=(ImageView) findViewById(R.id.shareimg);
		shareimg.setVisibility(View.GONE);
		tijiao=(ImageView) findViewById(R.id.tijiao);
		tijiao.setVisibility(View.GONE);
		FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment gets the same title and catid as the header; either is null if its extra
        // was absent from the intent.
        transaction.add(R.id.lists,
        		newFragment(catname, catid));
        transaction.commit();
	}

	/**
	 * 列表Fragment，NewsListActivity换成新闻列表
	 */
	protected Fragment newFragment(String catname, String catid) {
		return F_Wzdz.newInstance(catname, catid);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
