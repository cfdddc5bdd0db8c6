package com.e23.jnyessw.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.e23.jnyessw.R;

/**
 * 显示extra "url"的网页，标题为extra "cname"
 */
public class WebShowActivity extends Activity {
	private WebView webview;
	private LinearLayout errlayout;
	private ProgressBar loading;
	private TextView reload;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsshow);
		url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.cname)).setText(getIntent().getStringExtra("cname"));
		findViewById(R.id.shareimg).setVisibility(View.GONE);
		findViewById(R.id.tijiao).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.backbtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		errlayout = (LinearLayout) findViewById(R.id.errlayout);
		loading = (ProgressBar) findViewById(R.id.loading);
		reload = (TextView) findViewById(R.id.reload);
		// 点击错误布局重新加载
		errlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				reload.setVisibility(View.GONE);
				webview.loadUrl(url);
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				errlayout.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errlayout.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(url);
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
