/*
 * Shows the page at the URL given in its arguments inside a WebView, with JavaScript and zoom on
 * and the cache off, and keeps every followed link inside the same view. A spinner and a reload
 * prompt share an error layout. The error callback sets loaderror so that the following
 * onPageFinished does not hide that layout, and loadweb clears the flag before each new load.
 * Tapping the error layout retries. Page start and end are reported to StatService under the URL.
 */
package com.e23.jnyessw.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.e23.jnyessw.R;
import com.e23.jnyessw.tools.Util;

public class F_LeftUrl extends Fragment {
	private WebView webview;
	private String cname;
	private String url;
	private WebSettings webSettings;
	private LinearLayout errorlayout;
	private ProgressBar loading;
	private TextView reload;
	// 页面加载出错，onPageFinished不再隐藏错误布局
	private boolean loaderror = false;

	/**
	 * Arguments carry cname and url. onCreateView reads them back and falls back to empty strings
	 * only when no bundle was set.
	 */
	public static F_LeftUrl newInstance(String cname, String url) {
		F_LeftUrl newFragment = new F_LeftUrl();

		Bundle bundle = new Bundle();
		bundle.putString("cname", cname);
		bundle.putString("url", url);

		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		cname = args != null ? args.getString("cname") : "";
		url = args != null ? args.getString("url") : "";
		View v = inflater.inflate(R.layout.f_lefturl, container, false);

		errorlayout = (LinearLayout) v.findViewById(R.id.errlayout);
		loading = (ProgressBar) v.findViewById(R.id.loading);
		reload = (TextView) v.findViewById(R.id.reload);
		webview = (WebView) v.findViewById(R.id.webview);
		// The settings and clients must be installed before the first loadweb call so that its
		// callbacks are handled.
		initwebsetting();
		errorlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the spinner and hides the prompt before retrying; loadweb swaps them back
				// if the network is down.
				loading.setVisibility(View.VISIBLE);
				reload.setVisibility(View.GONE);
				loadweb();
			}
		});
		loadweb();
		return v;
	}

	/**
	 * loaderror is reset only when a load is actually started. Without a network nothing is
	 * loaded, and the spinner is replaced by the reload prompt and a toast.
	 */
	private void loadweb() {
		if (Util.isNetworkAvailable(getActivity().getApplicationContext())) {
			loaderror = false;
			webview.loadUrl(url);
		} else {
			loading.setVisibility(View.GONE);
			reload.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initwebsetting() {
		webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		// LOAD_NO_CACHE makes every load, including a retry, fetch from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in the same view keeps link navigation
				// inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loaderror) {
					return;
				}
				// Reached only after a load that raised no error; this reveals the page and
				// removes the error layout.
				webview.setVisibility(View.VISIBLE);
				errorlayout.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Swaps the spinner for the reload prompt. The error layout's own visibility is
				// left as it is, and stays so when onPageFinished follows.
				super.onReceivedError(view, errorCode, description, failingUrl);
				loaderror = true;
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (webview != null) {
			// The WebView is destroyed when the fragment's view goes away.
			webview.destroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The URL serves as the page name, so onPageStart and onPageEnd pair up under the same
		// key.
		StatService.onPageStart(getActivity(), url);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), url);
	}

}
