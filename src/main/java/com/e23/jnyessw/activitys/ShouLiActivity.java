/*
 * Runs a complaint-submission form: title, content, name, phone, a confidentiality choice, a reply
 * choice and a grid of photos, gated by an SMS verification code. getCode makes a random code
 * locally, asks the server to text it to the phone, and submit accepts only input that matches
 * that code. On submit, dotijiao uploads each photo through MyTask, counts the callbacks, and when
 * the last one arrives fatie posts the form with the returned image URLs joined by "|". A success
 * response swaps the form for a result panel showing a number and query code. Photos live in
 * Bimp's static drr paths, bmp bitmaps and max counter, which the grid adapter and the picker
 * activities share.
 */
package com.e23.jnyessw.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.e23.jnyessw.MyConstants;
import com.e23.jnyessw.R;
import com.e23.jnyessw.imgstool.Bimp;
import com.e23.jnyessw.imgstool.FileUtils;
import com.e23.jnyessw.imgstool.PhotoActivity;
import com.e23.jnyessw.imgstool.PicActivity;
import com.e23.jnyessw.tools.MyGridView;
import com.e23.jnyessw.tools.MyTask;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要受理
 */
public class ShouLiActivity extends Activity {
	private TextView getCode;
	private ImageView backbtn, shareimg, tijiao;
	private TextView cname;
	private ScrollView myscview;
	private EditText title, content, truename, tel;
	/**
	 * Kept as fields rather than locals because the POST request's getParams reads them later,
	 * when Volley builds the body.
	 */
	private String titlestr = "", contentstr = "", truenamestr = "", telstr = "";
	private RadioGroup baomirg, huifurg;
	private RadioButton baomi, bubaomi, huifu, buhuifu;
	/**
	 * baomistr becomes "1" or "0" and huifustr "0" or "3" on submit; each stays at its last value
	 * if no button in its group is checked.
	 */
	private String baomistr = "", huifustr = "";
	private MyGridView imgsgv;
	private ImgGridAdapter adapter; // 适配器
	private PopupWindow popWindow;
	private View popview;
	private Button bt1, bt2, bt3;
	private String path = "";// 图片路径
	private ProgressDialog pd = null;
	/**
	 * Local JPEG paths rebuilt on every submit tap; its size is the count of upload callbacks that
	 * fatie waits for.
	 */
	private List<String> list = new ArrayList<String>();
	private String upimgurl = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=upimg_mobile";
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Image URLs returned by the uploads, appended in callback order and joined with "|" in fatie.
	 */
	private ArrayList<String> imgarray = new ArrayList<String>();
	private InputMethodManager imm;// 隐藏软键盘
	private MyTask mTask;
	private LinearLayout resultlayout;
	private EditText bianhao, chaxunma, code;
	private Button fuzhi;
	private RequestQueue queue;
	/**
	 * The code the typed code must equal; null until the first request, and replaced by each new
	 * request, so only the latest one matches.
	 */
	private String codeStr;
	// 载图任务依次执行，onCreate和onResume各调一次update时不会同时改Bimp
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shouli);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initview();
	}

	@SuppressLint("UseValueOf")
	private void initview() {
		backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cname = (TextView) findViewById(R.id.cname);
		cname.setText("受理");
		shareimg = (ImageView) findViewById(R.id.shareimg);
		shareimg.setVisibility(View.GONE);
		tijiao = (ImageView) findViewById(R.id.tijiao);
		tijiao.setVisibility(View.VISIBLE);
		tijiao.setOnClickListener(tjlistener);
		myscview = (ScrollView) findViewById(R.id.myscview);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		truename = (EditText) findViewById(R.id.truename);
		tel = (EditText) findViewById(R.id.tel);
		baomirg = (RadioGroup) findViewById(R.id.baomirg);
		huifurg = (RadioGroup) findViewById(R.id.huifurg);
		baomi = (RadioButton) findViewById(R.id.baomi);
		bubaomi = (RadioButton) findViewById(R.id.bubaomi);
		huifu = (RadioButton) findViewById(R.id.huifu);
		// Both reply buttons start disabled; the confidentiality listener enables them only when
		// baomi is not the checked button.
		huifu.setEnabled(false);
		buhuifu = (RadioButton) findViewById(R.id.buhuifu);
		buhuifu.setEnabled(false);
		baomirg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing baomi forces buhuifu on and locks both reply buttons, so huifustr comes
				// out as "3" on submit.
				if (checkedId == R.id.baomi) {
					huifu.setChecked(false);
					buhuifu.setChecked(true);
					huifu.setEnabled(false);
					buhuifu.setEnabled(false);
				} else {
					huifu.setEnabled(true);
					buhuifu.setEnabled(true);
				}
			}
		});
		imgsgv = (MyGridView) findViewById(R.id.imgsgv);
		imgsgv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 列表背景
		adapter = new ImgGridAdapter(this);
		// Starts decoding any paths already in Bimp.drr; onResume calls update again to catch
		// photos added by other screens.
		adapter.update();
		imgsgv.setAdapter(adapter);
		imgsgv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// The cell after the last bitmap is the add tile: with 2 photos, position 2 opens
				// the popup and positions 0 and 1 open PhotoActivity with the index as "ID".
				if (position == Bimp.bmp.size()) {
					showpopwindow();
				} else {
					Intent intent = new Intent(ShouLiActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		// The popup content is inflated once here and reused by every PopupWindow that
		// showpopwindow creates.
		popview = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		bt1 = (Button) popview.findViewById(R.id.item_popupwindows_camera);
		bt2 = (Button) popview.findViewById(R.id.item_popupwindows_Photo);
		bt3 = (Button) popview.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo();
				// popWindow is assigned in showpopwindow, and these buttons only appear once it
				// has been shown.
				popWindow.dismiss();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShouLiActivity.this, PicActivity.class);
				startActivity(intent);
				popWindow.dismiss();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		resultlayout = (LinearLayout) findViewById(R.id.resultlayout);
		bianhao = (EditText) findViewById(R.id.bianhao);
		// TYPE_NULL keeps the keyboard away, so the result fields are for display and copying
		// only.
		bianhao.setInputType(InputType.TYPE_NULL);// 不能输入
		chaxunma = (EditText) findViewById(R.id.chaxunma);
		chaxunma.setInputType(InputType.TYPE_NULL);// 不能输入
		fuzhi = (Button) findViewById(R.id.fuzhi);
		fuzhi.setOnClickListener(fuzhilistener);
		getCode = (TextView) findViewById(R.id.getcode);
		getCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local shadows the telstr field, which is only filled on submit.
				String telstr = tel.getText().toString().trim();
				if ("".equals(telstr)) {
					Toast.makeText(ShouLiActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
				} else {
					getCode(telstr);
				}
			}
		});
		code = (EditText) findViewById(R.id.code);
	}

	/**
	 * 获取验证码
	 * 
	 * @param telstr
	 */
	private void getCode(String telstr) {
		// The button stays disabled until the 60-second timer finishes, whether or not the request
		// succeeds, which stops repeated sends.
		getCode.setEnabled(false);
		timer.start();
		codeStr = Util.getRandomNumber(4);
		// Uri.encode keeps characters such as "+" or spaces in the phone number from breaking the
		// query string; the code travels in the same query.
		String url = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=sendsms&tel=" + Uri.encode(telstr) + "&code=" + codeStr;
		// The queue is created lazily and shared with fatie, so only one queue exists per
		// activity.
		if (queue == null) {
			queue = Volley.newRequestQueue(ShouLiActivity.this, new OkHttpStack());
		}
		StringRequest request = new StringRequest(Request.Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				parsedata(response, codeStr);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ShouLiActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
		});
		queue.add(request);
	}

	/**
	 * @param str
	 */
	private void parsedata(String str, String codestr) {
		try {
			JSONObject jsdata = new JSONObject(str);
			if (jsdata.getString("status").equals("200")) {
				SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				Editor e = preferences.edit();
				e.putString("code", codestr);
				e.commit();
				code.requestFocus();
				Toast.makeText(ShouLiActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ShouLiActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			Toast.makeText(ShouLiActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private OnClickListener fuzhilistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Number and query code are joined with a full-width space before being placed on the
			// clipboard.
			String s = bianhao.getText().toString() + "　" + chaxunma.getText().toString();
			final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(s.trim());
			Toast.makeText(ShouLiActivity.this, "复制成功", Toast.LENGTH_LONG).show();
		}
	};

	private OnClickListener tjlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// list is rebuilt from Bimp.drr on every tap: "/dir/1700.jpg" becomes FileUtils.SDPATH
			// + "1700.JPEG", the base name that loading passes to FileUtils.saveBitmap.
			list.clear();
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// Each path needs a "." after its last "/", or substring gets an end index before
				// its start and throws.
				String name = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
				list.add(FileUtils.SDPATH + name + ".JPEG");
			}
			titlestr = title.getText().toString().trim();
			contentstr = content.getText().toString().trim();
			truenamestr = truename.getText().toString().trim();
			telstr = tel.getText().toString().trim();
			if (baomi.isChecked()) {
				baomistr = "1";
			}
			if (bubaomi.isChecked()) {
				baomistr = "0";
			}
			if (huifu.isChecked()) {
				huifustr = "0";
			}
			if (buhuifu.isChecked()) {
				huifustr = "3";
			}
			// Name is optional; title, content and phone are required before the code is checked.
			if (titlestr.equals("") || contentstr.equals("") || telstr.equals("")) {
				Toast.makeText(ShouLiActivity.this, getString(R.string.sltoast), Toast.LENGTH_LONG).show();
			} else {
				// Fails when no code has been requested yet, since codeStr is then null or empty.
				if (!TextUtils.isEmpty(codeStr) && code.getText().toString().equals(codeStr)) {
					dotijiao();
				} else {
					Toast.makeText(ShouLiActivity.this, "验证码不正确", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Counts finished upload callbacks, successful or not, so fatie runs once the count reaches
	 * list.size().
	 */
	private int imguploaded = 0;

	/**
	 * 上传内容
	 */
	private void dotijiao() {
		// The back key only closes the dialog; uploads and the post keep running, and their
		// responses dismiss it again.
		pd = ProgressDialog.show(this, "", getString(R.string.submiting));
		pd.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
				}
				return false;
			}
		});
		// Reset here so a second submission does not count callbacks or URLs left from the first.
		imguploaded = 0;
		imgarray.clear();
		// With no photos the form is posted at once; otherwise the last upload callback triggers
		// fatie.
		if (list.size() == 0) {
			fatie();
		} else {
			for (int i = 0; i < list.size(); i++) {
				try {
					uploadpic(list.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void fatie() {
		String posturl = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=submit_mobile";
		String attachids = "";
		// Example: ["a", "b"] builds "a|b|" and the substring drops the trailing "|" to give
		// "a|b"; with no URLs the attachment is "".
		if (imgarray.size() > 0) {
			for (int i = 0; i < imgarray.size(); i++) {
				attachids += imgarray.get(i) + "|";
			}
			attachids = attachids.substring(0, attachids.length() - 1);
		}
		// A final copy is needed so the anonymous request's getParams can read it.
		final String imgurls = attachids;
		if (queue == null) {
			queue = Volley.newRequestQueue(ShouLiActivity.this, new OkHttpStack());
		}
		StringRequest sr = new StringRequest(Request.Method.POST, posturl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				try {
					JSONObject jsdata = new JSONObject(response);
					// A "msg" key wins and its text is shown; otherwise "number" means success;
					// anything else is a failure, and unparsable JSON is only logged.
					if (jsdata.has("msg")) {
						Toast.makeText(ShouLiActivity.this, jsdata.getString("msg"), Toast.LENGTH_LONG).show();
					} else if (jsdata.has("number")) {
						Toast.makeText(ShouLiActivity.this, "提交成功", Toast.LENGTH_LONG).show();
						// Resetting the shared Bimp state makes the next form start with an empty
						// grid.
						if (Bimp.bmp.size() > 0) {
							Bimp.bmp.clear();
							Bimp.drr.clear();
							Bimp.max = 0;
							Bimp.act_bool = true;
						}
						bianhao.setText("编号：" + jsdata.getString("number"));
						chaxunma.setText("查询码：" + jsdata.getString("pass"));
						// Hides the submit button and the form so the same content cannot be
						// resent from this screen.
						tijiao.setVisibility(View.GONE);
						myscview.setVisibility(View.GONE);
						resultlayout.setVisibility(View.VISIBLE);

						SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						Editor e = preferences.edit();
						// Clears the stored code once a submission succeeds.
						e.putString("code", "");
						e.commit();
					} else {
						Toast.makeText(ShouLiActivity.this, "提交失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ShouLiActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				pd.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("key", MyConstants.Config.httpkey);
				params.put("title", titlestr);
				params.put("content", contentstr);
				params.put("name", truenamestr);
				params.put("tel", telstr);
				params.put("open", baomistr);
				params.put("isreply", huifustr);
				params.put("attachment", imgurls);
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
	 * Each photo gets its own MyTask; an empty or missing "imgurl" adds no URL, yet imguploaded
	 * still rises, so fatie still fires after the last callback.
	 */
	private void uploadpic(String pic_path) throws Exception {
		mTask = new MyTask();
		mTask.setOnUploadListener(new MyTask.OnUploadListener() {
			@Override
			public void onUploadFinish(String res) {
				try {
					JSONObject jsdata = new JSONObject(res);
					if (!jsdata.getString("imgurl").equals("")) {
						imgarray.add(jsdata.getString("imgurl"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				imguploaded++;
				if (imguploaded == list.size()) {
					fatie();
				}
			}
		});
		mTask.execute(pic_path, upimgurl);
	}

	// 拍照
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named by the current time in milliseconds under the public Pictures
		// directory; path is saved so onActivityResult can record it.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/jn12345/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The path is kept only on RESULT_OK and while fewer than six paths exist; onResume
			// then decodes it through adapter.update.
			if (Bimp.drr.size() < 6 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提示框
	 */
	private void showpopwindow() {
		// A new window is built per tap around the shared popview; focusable plus a background
		// drawable and outside-touchable let touches outside close it.
		popWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popWindow.setFocusable(true);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.setBackgroundDrawable(new PaintDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation(myscview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Grid adapter over Bimp.bmp plus one trailing add tile.
	 */
	public class ImgGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public ImgGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One extra cell for the add tile.
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.del = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);

			// With no bitmaps the single cell is the add tile, without a delete icon.
			if (Bimp.bmp.size() == 0) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				holder.del.setVisibility(View.GONE);
			} else if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));

				// With six bitmaps the add tile sits at index 6 and is hidden, so the grid offers
				// no seventh photo.
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}
				holder.del.setVisibility(View.GONE);
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
				holder.del.setVisibility(View.VISIBLE);
				holder.del.setAlpha(200);
				holder.del.setBackgroundColor(Color.TRANSPARENT);
				holder.del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the same index from both lists and lowers max, keeping max equal
						// to the number of decoded entries before update refreshes.
						Bimp.bmp.remove(position);
						Bimp.drr.remove(position);
						Bimp.max -= 1;
						adapter.update();
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView del;
		}

		/**
		 * Created while the adapter is built in onCreate, so it runs on the UI thread, where
		 * notifyDataSetChanged has to be called.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes paths from index max until max equals drr.size(): with 3 paths and max 1 it
		 * decodes drr[1] and drr[2] and ends at 3. Each success adds a bitmap, saves a JPEG copy,
		 * bumps max and posts a refresh. A path that throws IOException is removed, and the loop
		 * retries the same index.
		 */
		public void loading() {
			loader.execute(new Runnable() {
				@Override
				public void run() {
					while (true) {
						// The final message refreshes the grid even when nothing new was decoded.
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								// 读不出的图片从列表去掉
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Counts down 60 seconds in 1-second ticks, showing the seconds left on the code button, then
	 * re-enables it.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			getCode.setText(millisUntilFinished / 1000 + "秒后可重新获取");
		}

		public void onFinish() {
			getCode.setEnabled(true);
			getCode.setText("获取验证码");
		}
	};

	protected void onResume() {
		// Runs before super so photos added by the camera or the picker are decoded when the
		// screen returns.
		adapter.update();
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

	public void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the code button after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
