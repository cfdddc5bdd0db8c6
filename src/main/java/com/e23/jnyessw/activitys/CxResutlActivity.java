/*
 * Shows the result of a lookup by the number and query code passed in the launching intent, and
 * lets the user rate the answer. onCreate builds the Volley queue and then calls getdata, which
 * posts number and pass. If the reply has a non-empty id, that id is kept in qid and the result
 * page is loaded into the WebView. A missing or empty id, or any failure, shows a tappable error
 * layout that retries getdata. The rating area appears only for answered, unrated records, and
 * dopostreason sends the choice and reason with qid; loaderror is shared between loadweb and the
 * WebView callbacks.
 */
package com.e23.jnyessw.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.e23.jnyessw.MyConstants;
import com.e23.jnyessw.R;
import com.e23.jnyessw.tools.MaxLengthWatcher;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询详情
 */
public class CxResutlActivity extends Activity {
	private ImageView backbtn;
	private TextView cname;

	/**
	 * Query number from the intent extra "bianhao"; it is sent as number in the search post and is
	 * also put into the result page URL.
	 */
	private String bianhao;
	/**
	 * Query code from the "chaxunma" extra; it is sent as pass alongside bianhao in both the
	 * search post and the page URL.
	 */
	private String chaxunma;
	/**
	 * Record id from the search reply; it stays empty until a reply with a non-empty id arrives,
	 * and is posted as id when a rating is submitted.
	 */
	private String qid = "";

	private ImageView shareimg;
	private ImageView tijiao;

	private LinearLayout errlayout;
	private ProgressBar loading;
	private TextView reload;

	private ScrollView cslayout;
	private WebView webview;

	private WebSettings webSettings;

	private LinearLayout huifulayout;
	private RadioGroup manyirg;
	private EditText content;
	private RelativeLayout rglayout;

	// 是否满意
	private String manyistr = "";

	/**
	 * Reason text saved when the user switches away from the not-satisfied choice, so it can be
	 * put back if they switch to it again.
	 */
	private String inputtext = "";

	/**
	 * Single Volley queue shared by the search and rating requests; it is created in onCreate
	 * before getdata queues its first request, and is passed to Util.stopQueue in onDestroy.
	 */
	private RequestQueue queue;
	// 页面加载出错，onPageFinished不再隐藏错误布局
	private boolean loaderror = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cxresult);

		bianhao = getIntent().getStringExtra("bianhao");
		chaxunma = getIntent().getStringExtra("chaxunma");

		queue = Volley.newRequestQueue(this, new OkHttpStack());

		initview();

		getdata();
	}

	private void initview() {
		backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cname = (TextView) findViewById(R.id.cname);
		cname.setText("查询结果");

		shareimg = (ImageView) findViewById(R.id.shareimg);
		shareimg.setVisibility(View.GONE);

		tijiao = (ImageView) findViewById(R.id.tijiao);
		tijiao.setVisibility(View.GONE);
		tijiao.setOnClickListener(tjlistener);

		errlayout = (LinearLayout) findViewById(R.id.errlayout);
		loading = (ProgressBar) findViewById(R.id.loading);
		reload = (TextView) findViewById(R.id.reload);

		cslayout = (ScrollView) findViewById(R.id.cslayout);
		webview = (WebView) findViewById(R.id.webview);

		initwebsetting();

		huifulayout = (LinearLayout) findViewById(R.id.huifulayout);
		manyirg = (RadioGroup) findViewById(R.id.manyirg);
		content = (EditText) findViewById(R.id.content);
		// The reason field starts unfocusable, so nothing can be typed until the not-satisfied
		// choice enables it.
		content.setFocusable(false);
		content.addTextChangedListener(new MaxLengthWatcher(200, content));

		rglayout = (RelativeLayout) findViewById(R.id.rglayout);

		manyirg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the bumanyi button counts as not satisfied ("2"); any other checked id
				// counts as satisfied ("1"). Example: typing "slow" under bumanyi and then picking
				// the other button saves "slow" in inputtext and clears the field. Picking bumanyi
				// again restores "slow" with the cursor at its end.
				if (checkedId == R.id.bumanyi) {
					content.setFocusable(true);
					content.setFocusableInTouchMode(true);
					content.requestFocus();
					content.requestFocusFromTouch();
					manyistr = "2";

					if (!inputtext.equals("")) {
						content.setText(inputtext);
					}

					content.setSelection(content.getText().length());
				} else {
					content.setFocusable(false);
					manyistr = "1";
					inputtext = content.getText().toString();
					content.setText("");
				}
			}
		});
	}

	/**
	 * Submit handler: nothing is sent until a choice is made. A satisfied choice always sends the
	 * fixed reason 满意 and ignores the field, while not satisfied requires a reason that is
	 * non-blank after trimming.
	 */
	OnClickListener tjlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String reason = content.getText().toString().trim();

			if (manyistr.equals("")) {
				Toast.makeText(CxResutlActivity.this, "请选择是否满意", Toast.LENGTH_LONG).show();
			} else if (manyistr.equals("1")) {
				reason = "满意";
				dopostreason(reason);
			} else {
				if (reason.equals("")) {
					Toast.makeText(CxResutlActivity.this, "请填写原因", Toast.LENGTH_LONG).show();
				} else {
					dopostreason(reason);
				}
			}
		}
	};

	/**
	 * Posts the rating with the configured key, qid, manyistr and the given reason. The progress
	 * dialog is dismissed on every outcome: success, a msg other than "1", unparsable JSON or a
	 * missing msg key, and network errors.
	 */
	private void dopostreason(final String reason) {
		final ProgressDialog pd = ProgressDialog.show(CxResutlActivity.this,
				"", getString(R.string.submiting));

		String posturl = MyConstants.Config.baseurl
				+ "index.php?m=content&c=index&a=reason_mobile";

		StringRequest sr = new StringRequest(Method.POST, posturl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();

						try {
							JSONObject jsdata = new JSONObject(response);
							String msg = jsdata.getString("msg");

							if (msg.equals("1")) {
								Toast.makeText(CxResutlActivity.this, "提交成功", Toast.LENGTH_LONG)
										.show();

								// On success the choice and the submit button are hidden and the
								// field is locked showing the success text, so the form cannot be
								// sent again from this screen.
								rglayout.setVisibility(View.GONE);

								content.setText("提交成功");
								content.setTextColor(Color.RED);
								content.setFocusable(false);

								tijiao.setVisibility(View.GONE);

								pd.dismiss();
							} else {
								Toast.makeText(CxResutlActivity.this, "提交失败", Toast.LENGTH_LONG)
										.show();
								pd.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CxResutlActivity.this, "提交失败", Toast.LENGTH_LONG)
									.show();
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CxResutlActivity.this, "提交失败", Toast.LENGTH_LONG).show();
						pd.dismiss();
					}
				}) {
			// Volley reads these form fields when it builds the request body, so qid and manyistr
			// are taken at send time, while reason is the value captured when dopostreason was
			// called.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("key", MyConstants.Config.httpkey);
				params.put("id", qid);
				params.put("attitude", manyistr);
				params.put("reason", reason);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");

				return params;
			}
		};

		queue.add(sr);

	}
	
	/**
	 * Searches for the record with bianhao and chaxunma. Example: the reply
	 * {"id":"15","attitude":"0","isreply":"1"} stores qid 15, loads the result page and reveals
	 * the rating area. The reply {"id":""}, a reply without id, non-JSON text, or a network error
	 * all lead to showerrorlayout.
	 */
	private void getdata() {
		String posturl = MyConstants.Config.baseurl
				+ "index.php?m=content&c=index&a=search_mobile";

		StringRequest sr = new StringRequest(Method.POST, posturl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsdata = new JSONObject(response);
							if (jsdata.has("id")) {
								if (!jsdata.getString("id").equals("")) {
									qid = jsdata.getString("id");
									loadweb(jsdata.getString("id"));

									// 已回复且尚未评价时显示评价区
									if (jsdata.getString("attitude").equals("0")
											&& jsdata.getString("isreply")
													.equals("1")) {

										huifulayout.setVisibility(View.VISIBLE);
										tijiao.setVisibility(View.VISIBLE);
									}
								} else {
									showerrorlayout();
								}
							} else {
								showerrorlayout();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showerrorlayout();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showerrorlayout();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("number", bianhao);
				params.put("pass", chaxunma);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");

				return params;
			}
		};

		queue.add(sr);
	}

	/**
	 * Hides the result scroll view and shows the error layout with the reload text. Each call sets
	 * a fresh click listener that swaps the text for the spinner and runs getdata again, so the
	 * user can retry any number of times.
	 */
	private void showerrorlayout() {
		errlayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
		cslayout.setVisibility(View.GONE);

		errlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				reload.setVisibility(View.GONE);

				getdata();
			}
		});
	}

	/**
	 * Clears loaderror before each load, so an error from an earlier attempt does not keep the
	 * result hidden once a new page finishes. The URL is built from bianhao and chaxunma.
	 */
	private void loadweb(String id) {
		String showurl = MyConstants.Config.baseurl
				+ "index.php?m=content&c=index&a=search_mobile_get&number="
				+ bianhao + "&pass=" + chaxunma;

		loaderror = false;
		webview.loadUrl(showurl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initwebsetting() {
		// Fits wide pages to the screen, allows zoom and JavaScript, and skips the cache, so each
		// load fetches the current result rather than a stored copy.
		webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps followed links inside this WebView
			// instead of handing them to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The result area, including the rating form, is shown only after the page has
				// loaded without an error.
				if (loaderror) {
					return;
				}
				errlayout.setVisibility(View.GONE);
				cslayout.setVisibility(View.VISIBLE);
			}

			// WebView can still call onPageFinished after an error. Setting the flag here, before
			// that callback runs, keeps it from replacing the error layout that is shown next with
			// the result area.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				loaderror = true;
				showerrorlayout();
			}
		});
	}
	
	/**
	 * Pause and resume are reported to StatService as a pair, so each visible period of this
	 * screen is counted.
	 */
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

	/**
	 * Passes the shared request queue to Util.stopQueue as the screen is destroyed, after the
	 * superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.stopQueue(queue);
	}
}
