/*
 * Shows one Wzdz item, passed in the intent as the serializable "news" extra, as a mobile web page
 * in a WebView, and lets the user share that page through the WX SDK as a chat message or a
 * timeline post. onResume builds the page URL from the item's catid and id, and it keeps reloading
 * on resume until one load finishes cleanly. The WebViewClient callbacks switch between the
 * loading, error and page views, and they turn on the share button only after a clean load.
 * Sharing runs from the share dialog to a listener, then an optional thumbnail download, then
 * doshare, which sends the request and closes both dialogs.
 */
package com.e23.jnyessw.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.e23.jnyessw.MainActivity;
import com.e23.jnyessw.MyConstants;
import com.e23.jnyessw.R;
import com.e23.jnyessw.bean.Wzdz;
import com.e23.jnyessw.tools.Fx_Dialog;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WzdzShowActivity extends Activity {
	private LinearLayout errlayout;
	private WebView webview;
	private WebSettings webSettings;
	private TextView reload;
	private ImageView shareimg, backbtn, tijiao;
	private TextView cname;
	private String url;
	private ProgressBar loading;
	private Wzdz news;
	/**
	 * When true, Back starts MainActivity and finishes this screen (see onKeyDown).
	 */
	private boolean openmainactivity = false;
	/**
	 * Set by the first clean onPageFinished; while false, every onResume calls loadweb again, so
	 * coming back to the screen retries a failed load.
	 */
	private boolean activityopened = false;
	// 页面加载出错，onPageFinished不再隐藏错误布局
	private boolean loaderror = false;

	private Fx_Dialog fxdialog;

	/**
	 * Builds a new Fx_Dialog on each tap and binds its two share rows and its cancel label;
	 * fxdialog is kept so doshare can dismiss it after sending.
	 */
	private View.OnClickListener sharelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			fxdialog = new Fx_Dialog(WzdzShowActivity.this);
			fxdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fxdialog.setCanceledOnTouchOutside(true);
			fxdialog.show();
			View view = fxdialog.getCustomView();
			weixinlayout = (RelativeLayout) view
					.findViewById(R.id.weixinlayout);
			weixinlayout.setOnClickListener(weixinlistener);

			wxpyqlayout = (RelativeLayout) view
					.findViewById(R.id.wxpyqlayout);
			wxpyqlayout.setOnClickListener(wxpyqlistener);

			fxcancel = (TextView) view.findViewById(R.id.fxcancel);
			fxcancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					fxdialog.dismiss();
				}
			});

		}
	};
	private RelativeLayout wxpyqlayout;
	private RelativeLayout weixinlayout;
	private TextView fxcancel;
	private ProgressDialog pd;
	/**
	 * Timeline share: shows a progress dialog kept in pd, which doshare later dismisses, then
	 * supplies a thumbnail: the launcher icon when the thumb is an empty string, otherwise the
	 * downloaded image.
	 */
	private OnClickListener wxpyqlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			pd = ProgressDialog.show(v.getContext(), "",
					getString(R.string.pleasewait));
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning false keeps the dialog's default back handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (pd.isShowing())) pd.dismiss();
					return false;
				}
			});
			if(news.getThumb().equals("")){
				doshare(Util.bmpToByteArray(Util.readBitMap(
						WzdzShowActivity.this,
						R.drawable.ic_launcher), true),"wxpyq");
			}else{
				downloadpic(news.getThumb(),"wxpyq");
			}
		}
	};
	private RequestQueue queue;
	/**
	 * Same flow as wxpyqlistener, but tags the request "weixin" so doshare picks the chat-session
	 * scene.
	 */
	private OnClickListener weixinlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(v.getContext(), "",
					getString(R.string.pleasewait));
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (pd.isShowing())) pd.dismiss();
					return false;
				}
			});
			if(news.getThumb().equals("")){
				doshare(Util.bmpToByteArray(Util.readBitMap(
						WzdzShowActivity.this,
						R.drawable.ic_launcher), true),"weixin");
			}else{
				downloadpic(news.getThumb(),"weixin");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsshow);
		// news must be present: onResume and the share listeners read its catid, id, thumb, title
		// and description.
		news = (Wzdz) getIntent().getSerializableExtra("news");
		initview();
	}

	private void initview() {

		
		backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WzdzShowActivity.this.finish();
			}
		});

		cname = (TextView) findViewById(R.id.cname);
		cname.setText("问政答政");

		shareimg = (ImageView) findViewById(R.id.shareimg);
		shareimg.setVisibility(View.VISIBLE);

		tijiao = (ImageView) findViewById(R.id.tijiao);
		tijiao.setVisibility(View.GONE);

		errlayout = (LinearLayout) findViewById(R.id.errlayout);
		// Tapping the error layout retries with the URL built in the last onResume.
		errlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadweb();
			}
		});
		loading = (ProgressBar) findViewById(R.id.loading);
		reload=(TextView) findViewById(R.id.reload);
		
		webview = (WebView) findViewById(R.id.webview);
		initwebsetting();

	}

	/**
	 * Shows the loading state (error layout and spinner visible, WebView and reload text hidden)
	 * and clears loaderror before loading, so onPageFinished can tell a clean load from a failed
	 * one; with no network it only shows a toast and leaves the views as they were.
	 */
	private void loadweb() {
		if (Util.isNetworkAvailable(getApplicationContext())) {
			errlayout.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			reload.setVisibility(View.GONE);
			loaderror = false;
			webview.loadUrl(url);
		} else {
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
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
		// LOAD_NO_CACHE makes every load fetch the page from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps links inside this WebView instead of handing them to a browser; returning
				// true tells the WebView the URL was handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once a page finishes without an error, onResume stops reloading. Sharing is only
				// wired up after this point, so doshare can read a non-empty webview URL.
				if (loaderror) {
					return;
				}
				activityopened = true;

				shareimg.setOnClickListener(sharelistener);

				// Switch from the loading state to the page.
				errlayout.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the error state with the reload text visible and the spinner hidden;
				// tapping errlayout then retries through loadweb.
				loaderror = true;
				errlayout.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
			}

		});
		webview.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back walks the WebView's history first and consumes the key; on the first page
				// it returns false, so the activity's own Back handling runs.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (webview.canGoBack()) {
						webview.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		webview.onResume();
		// Rebuilt on every resume from the item; for example, catid 5 and id 12 give baseurl +
		// "index.php?m=content&c=index&a=show_mobile&catid=5&id=12".
		url = MyConstants.Config.baseurl
				+ "index.php?m=content&c=index&a=show_mobile&catid="
				+ news.getCatid() + "&id=" + news.getId();

		if (!activityopened) {
			loadweb();
		}
		StatService.onResume(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// super.onKeyDown runs afterwards in both cases, so Back still finishes normally when
		// openmainactivity is false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (openmainactivity) {
				Intent i = new Intent();
				i.setClass(this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public static final String APP_ID = MyConstants.Config.APP_ID;
	private IWXAPI api;

	
	private void downloadpic(String picurl,final String action){
		// The request queue is created once, with an OkHttpStack, and reused for later shares.
		if (queue == null) {
			queue = Volley.newRequestQueue(this,new OkHttpStack());
		}
		// maxWidth and maxHeight of 0 ask Volley for the full-size bitmap; scaling to 100 by 100
		// happens in onResponse.
		ImageRequest irequest=new ImageRequest(
				picurl, 
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						
						Bitmap thumbBmp = Util.zoomImage(bitmap, 100, 100);
						byte[] im = Util.bmpToByteArray2(thumbBmp, true);
						doshare(im,action);
					}
				},
				0, 
				0, 
				Config.ARGB_8888, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed download still shares, with the launcher icon as the thumbnail,
						// so the share and the dialog dismissal still happen.
						byte[] im = Util.bmpToByteArray(Util.readBitMap(
								WzdzShowActivity.this, R.drawable.ic_launcher), true);
						doshare(im,action);
						
					}
				});
		queue.add(irequest);
	}
	private void doshare(byte[] imgbyt,String act){

		// The API object is created and registered again on each share.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// 初始化一个WXWebpageObject对象

		WXWebpageObject webpage = new WXWebpageObject();
		// Shares the WebView's current URL, which can differ from url after in-page navigation,
		// with "&fx=1" appended; for example, "...&id=12" becomes "...&id=12&fx=1".
		webpage.webpageUrl = webview.getUrl() + "&fx=1";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = news.getTitle();
		msg.description = news.getDescription();
		msg.thumbData = imgbyt;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Util.buildTransaction("webpage");
		req.message = msg;
		// Any act other than "weixin", such as "wxpyq", selects the timeline scene.
		if(act.equals("weixin")){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
		// Closes the progress dialog opened by a share listener and the share dialog opened by
		// sharelistener; both must exist before doshare runs.
		if (pd.isShowing()) pd.dismiss();
		fxdialog.dismiss();
	}
	
}
