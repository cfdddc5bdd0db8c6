/*
 * Shows one news article in a WebView and lets the user share it through the WX SDK, either to a
 * chat or to the timeline. The News comes from the launching intent, or, when the screen was
 * opened from a push click, from the push's JSON custom content parsed in onResume. onResume then
 * builds the article URL from the catid and id and loads it. loadweb, onPageFinished and
 * onReceivedError share the loaderror flag and switch four views between a loading state, an error
 * state and the page. Sharing fetches a thumbnail through Volley, falls back to the launcher icon,
 * sends a webpage message and then closes both dialogs.
 */
package com.e23.jnyessw.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.tools.Fx_Dialog;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Util;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsShowActivity extends Activity {

	private WebView webview;
	private WebSettings webSettings;
	private ImageView backbtn;
	private TextView cname;
	private String cnamestr;
	private ProgressBar loading;
	private LinearLayout errlayout;
	private TextView reload;
	private News news;
	private String url;
	private Fx_Dialog fxdialog;
	private RelativeLayout weixinlayout;
	private RelativeLayout wxpyqlayout;
	private TextView fxcancel;
	private ImageView shareimg;
	private ImageView tijiao;
	/**
	 * Set in onResume when the screen was started from a push click; onKeyDown then opens
	 * MainActivity on back before finishing.
	 */
	private boolean openmainactivity = false;
	/**
	 * Becomes true after the first page finishes without error; onResume calls loadweb only while
	 * it is false, so returning to the screen does not reload.
	 */
	private boolean activityopened = false;
	// 页面加载出错，onPageFinished不再隐藏错误布局
	private boolean loaderror = false;
	public static final String APP_ID = MyConstants.Config.APP_ID;
	private IWXAPI api;
	private ProgressDialog pd;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsshow);
		// Both extras are read once here; onResume may replace news with the push payload before
		// the URL is built.
		news = (News)getIntent().getSerializableExtra("news");
		cnamestr = getIntent().getStringExtra("cname");
		initview();
	}

	private void initview() {
		//返回按钮
		backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cname = (TextView)findViewById(R.id.cname);
		cname.setText(cnamestr);
		
		shareimg = (ImageView)findViewById(R.id.shareimg);
		shareimg.setVisibility(View.VISIBLE);
		tijiao = (ImageView) findViewById(R.id.tijiao);
		tijiao.setVisibility(View.GONE);
		
		//获取错误布局及点击事件重新加载数据
		errlayout = (LinearLayout) findViewById(R.id.errlayout);
		// Tapping the error layout retries through loadweb, which checks the network again before
		// loading url.
		errlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadweb();
			}
		});
		loading = (ProgressBar)findViewById(R.id.loading);
		reload = (TextView)findViewById(R.id.reload);
		webview = (WebView)findViewById(R.id.webview);
		//初始化webview
		initwebsetting();
	}

	/**
	 * 重新加载url
	 */
	private void loadweb() {
		// 判断网络是否正常
		if (Util.isNetworkAvailable(getApplicationContext())) {
			// While loading, the error layout stays shown with the spinner and the reload text
			// hidden; onPageFinished swaps all four back unless the load failed.
			loaderror = false;
			errlayout.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			reload.setVisibility(View.GONE);
			webview.loadUrl(url);
		} else {
			// When offline only a toast appears, and the views keep whatever state they had.
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initwebsetting() {
		// 配置webview
		webSettings = webview.getSettings();
		// 根据屏幕大小自适应
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 支持javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		// 支持内容重新布局
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		// 默认无缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are loaded inside this WebView rather than handed to another app;
				// returning true marks the navigation as handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A finish that follows a reported error returns early, leaving the error layout
				// in place until the next loadweb clears the flag.
				if (loaderror) {
					return;
				}
				activityopened = true;
				//给分享按钮添加监听
				shareimg.setOnClickListener(sharelistener);
				errlayout.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// loaderror stays true until loadweb resets it on the next retry.
				loaderror = true;
				errlayout.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
			}
		});

		// 监听回退键
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the WebView has focus, back steps through its history first; with no
				// history, false lets the activity's own back handling run.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& webview.canGoBack()) {
					webview.goBack();
					return true;
				}
				return false;
			}
		});
	}

	private View.OnClickListener sharelistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each click builds a new dialog and rebinds the layout fields to its views; doshare
			// dismisses whichever dialog fxdialog holds at that point.
			fxdialog = new Fx_Dialog(NewsShowActivity.this);
			fxdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fxdialog.setCanceledOnTouchOutside(true);
			fxdialog.show();
			//获取分享的布局
			View vw = fxdialog.getCustomView();
			weixinlayout = (RelativeLayout) vw.findViewById(R.id.weixinlayout);
			weixinlayout.setOnClickListener(weixinlistener);
			wxpyqlayout = (RelativeLayout) vw.findViewById(R.id.wxpyqlayout);
			wxpyqlayout.setOnClickListener(wxpyqlistener);
			//获取取消按钮
			fxcancel = (TextView)vw.findViewById(R.id.fxcancel);
			fxcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fxdialog.dismiss();
				}
			});
		}
	};
	private View.OnClickListener weixinlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// pd is kept in a field so doshare can close it after sending; back closes it early,
			// and returning false keeps the default key handling.
			pd = ProgressDialog.show(v.getContext(), "", getString(R.string.pleasewait));
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(pd.isShowing())
							pd.dismiss();
					}
					return false;
				}
			});
			
			// With no thumbnail the launcher icon is encoded and shared at once; otherwise the
			// share waits for the asynchronous download, and "weixin" later selects the chat
			// scene.
			if(news.getThumb().equals("")){//没有缩略图
				doshare(Util.bmpToByteArray(Util.readBitMap(NewsShowActivity.this, 
						R.drawable.ic_launcher), true),"weixin");
			}else{
				downloadpic(news.getThumb(),"weixin");
			}
		}
	};
	private View.OnClickListener wxpyqlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(v.getContext(), "", getString(R.string.pleasewait));
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(pd.isShowing())
							pd.dismiss();
					}
					return false;
				}
			});
			
			// Same flow as the chat share, but any action other than "weixin" makes doshare pick
			// the timeline scene.
			if(news.getThumb().equals("")){//没有缩略图
				doshare(Util.bmpToByteArray(Util.readBitMap(NewsShowActivity.this, 
						R.drawable.ic_launcher), true),"wxpyq");
			}else{
				downloadpic(news.getThumb(),"wxpyq");
			}
		}
	};
	/**
	 * 重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		webview.onResume();
		// This is checked on every resume; a non-null result means the screen was opened by
		// clicking a push notification.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click!=null){
			String customContent = click.getCustomContent();
			openmainactivity = true;
			// Null or empty custom content keeps the intent's news, although openmainactivity is
			// already set.
			if(customContent !=null && customContent.length() != 0){//如果有值放入news对象
				try {
					// The news object is replaced before parsing; a JSON failure goes back to the
					// intent's news when there is one, else keeps the partly filled News.
					news = new News();
					// Each getString throws JSONException when its key is missing, so all five
					// fields must be present for the payload to be used.
					JSONObject json = new JSONObject(customContent);
					news.setId(json.getString("id"));
					news.setCatid(json.getString("catid"));
					news.setTitle(json.getString("title"));
					news.setThumb(json.getString("thumb"));
					news.setDescription(json.getString("description"));
					// From a push, the on-screen back button opens MainActivity instead of only
					// finishing.
					backbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(NewsShowActivity.this,MainActivity.class);
							startActivity(i);
							finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					if (getIntent().hasExtra("news")) news = (News) getIntent().getSerializableExtra("news");
				}
			}
		}
		// For example, catid "5" and id "42" give baseurl +
		// "index.php?m=content&c=index&a=show_mobile&catid=5&id=42".
		url = MyConstants.Config.baseurl+"index.php?m=content&c=index&a=show_mobile&catid="+news.getCatid()+"&id="+news.getId();
		// After one successful load, later resumes skip loading even if a new push replaced news.
		if(!activityopened){
			loadweb();
		}
		// Pairs with StatService.onPause in onPause so the statistics service can time the visit.
		StatService.onResume(this);
	}
	

	/**
	 * 重写
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back presses on a screen opened from a push start MainActivity; every key still
		// goes on to the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && openmainactivity){
			Intent i = new Intent();
			i.setClass(NewsShowActivity.this,MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void downloadpic(String thumb,final String action) {
		// One queue serves every download of this screen.
		if (queue == null) {
			// The queue is created lazily with OkHttpStack as its HTTP transport.
			queue = Volley.newRequestQueue(this, new OkHttpStack());
		}
		ImageRequest irequest = new ImageRequest(thumb,
				new Response.Listener<Bitmap>() {//加载完成
					@Override
					public void onResponse(Bitmap bitmap) {
						// Width and height limits of 0 make Volley decode the full image, which is
						// then scaled to 100 by 100 before encoding.
						Bitmap thumbBmp = Util.zoomImage(bitmap, 100, 100);// 100 * 100
						doshare(Util.bmpToByteArray2(thumbBmp, true),action);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failed download still shares, with the launcher icon as the thumbnail.
						doshare(Util.bmpToByteArray(Util.readBitMap(NewsShowActivity.this,R.drawable.ic_launcher), true),action);
					}
				});
		queue.add(irequest);
	}

	/**
	 * 分享
	 * @param imgbyt
	 */
	private void doshare(byte[] imgbyt,String act) {
		// The API object is created and registered again on every share.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);

		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// The WebView's current URL is shared, which can differ from url after in-page navigation;
		// for example "...&id=42" becomes "...&id=42&fx=1".
		webpage.webpageUrl = webview.getUrl()+"&fx=1";

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = news.getTitle();
		msg.description = news.getDescription();
		msg.thumbData = imgbyt;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Util.buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		if(act.equals("weixin"))
			req.scene = SendMessageToWX.Req.WXSceneSession;//分享到微信
		else
			req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
		
		// 调用api接口发送数据到微信
		api.sendReq(req);
		
		// Both dialogs close as soon as sendReq returns, whatever the outcome of the send.
		if(pd.isShowing())
		pd.dismiss();
		fxdialog.dismiss();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onCreate does not run again for a new intent, so storing it here lets later getIntent
		// calls, such as the JSON fallback in onResume, see the newest one.
		this.setIntent(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
