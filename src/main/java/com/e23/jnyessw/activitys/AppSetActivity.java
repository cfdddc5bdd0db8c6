/*
 * Runs the settings screen: a push toggle, cache clearing and a manual version check. The push
 * state lives as "push" in the "appset" preferences, which MainActivity reads on startup, so a
 * change here only affects registration at startup from the next launch. The shared title bar is
 * reused, with its share and submit icons hidden. The version check mirrors MainActivity's, but it
 * reuses one lazily created queue and also reports when no update exists or when the JSON fails to
 * parse.
 */
package com.e23.jnyessw.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.e23.jnyessw.MyConstants;
import com.e23.jnyessw.R;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Update;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetActivity extends Activity{
	private ImageView backbtn,tijiao,shareimg;
	private ToggleButton pushswitch ;
	private RelativeLayout clearcache,banbenlayout;
	private TextView cname,vercheck;
	private String push="";
	private SharedPreferences preferences;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appset);
		preferences = getSharedPreferences("appset", AppSetActivity.MODE_PRIVATE);
		// The same "1" default as in MainActivity, so both screens agree before anything has been
		// stored.
		push=preferences.getString("push", "1");
		initview();
	}

	private void initview() {
		backbtn=(ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		cname=(TextView)findViewById(R.id.cname);
		cname.setText("设置");
		shareimg=(ImageView)findViewById(R.id.shareimg);
		shareimg.setVisibility(View.GONE);
		tijiao=(ImageView)findViewById(R.id.tijiao);
		tijiao.setVisibility(View.GONE);
		pushswitch=(ToggleButton)findViewById(R.id.pushswitch);
		if(push.equals("1")){
			pushswitch.setChecked(true);
		}else{
			pushswitch.setChecked(false);
		}
		// A click listener rather than a checked-change listener, so the setChecked calls above do
		// not trigger registration. At click time isChecked() already holds the new state.
		pushswitch.setOnClickListener(pushswitchlistener);
		clearcache=(RelativeLayout)findViewById(R.id.clearcache);
		clearcache.setOnClickListener(clearlistener);
		banbenlayout=(RelativeLayout)findViewById(R.id.banbenlayout);
		banbenlayout.setOnClickListener(checklistener);
		vercheck=(TextView)findViewById(R.id.vercheck);
		vercheck.setText(getString(R.string.currentversion)+MyConstants.Config.ver);
	}

	private View.OnClickListener checklistener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			checkver();
		}
	};

	private View.OnClickListener pushswitchlistener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Context xgcontext=getApplicationContext();
			if(pushswitch.isChecked()){
				XGPushManager.registerPush(xgcontext);
				// commit() writes synchronously, so the value is stored before the handler
				// returns.
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("push", "1");
				edit.commit();
			}else{
				XGPushManager.unregisterPush(xgcontext);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("push", "0");
				edit.commit();
			}
		}
	};

	private View.OnClickListener clearlistener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The dialog closes and the success toast appears after a fixed two seconds. The
			// deletions below run on the UI thread right after the delayed task is posted.
			final ProgressDialog pd=ProgressDialog.show(AppSetActivity.this,"", getString(R.string.pleasewait));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
					Toast.makeText(AppSetActivity.this, getString(R.string.clearcachesucc), Toast.LENGTH_LONG).show();
				}
			}, 2000);
			deleteFilesByDirectory(view.getContext().getCacheDir());
			deleteFilesByDirectory(view.getContext().getFilesDir());
			// The external cache is cleared only when storage is mounted.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				deleteFilesByDirectory(view.getContext().getExternalCacheDir());
			}
			deleteFilesByDirectory(new File(getAlbumPath()));
		}
	};

	private void checkver(){
		String updateurl=MyConstants.Config.baseurl+"versionCode.html";
		// Created on the first check and reused by later clicks.
		if (queue == null) {
			queue = Volley.newRequestQueue(this, new OkHttpStack());
		}
		StringRequest request = new StringRequest(Request.Method.GET, updateurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject datajson=new JSONObject(response);
					if(MyConstants.Config.versionCode<Integer.parseInt(datajson.getString("vercode"))){
						AlertDialog.Builder alert=new AlertDialog.Builder(AppSetActivity.this);
						alert.setTitle(AppSetActivity.this.getString(R.string.apkupdate)).setMessage(AppSetActivity.this.getString(R.string.updatemessage))
								.setPositiveButton(AppSetActivity.this.getString(R.string.confirmupdate), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new Update().downLoadApk(AppSetActivity.this);
									}
								}).setNegativeButton(AppSetActivity.this.getString(R.string.updatecancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.create().show();
					}else{
						vercheck.setText(AppSetActivity.this.getString(R.string.isnewversion));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AppSetActivity.this, "检测失败", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AppSetActivity.this, "检测失败", Toast.LENGTH_LONG).show();
			}
		});

		queue.add(request);
	}

	/**
	 * The public Pictures directory followed by "/jn12345/". The cache clearing above deletes the
	 * files in this folder.
	 */
	public static String getAlbumPath(){
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/jn12345/";
	}

	/**
	 * Returns the root of external storage when the storage state is mounted.
	 */
	public static String getSDPath(){
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory();//获取根目录
		}
		return sdDir.toString();
	}

	/**
	 * Deletes only the direct children of the directory. File.delete fails on non-empty
	 * subdirectories, so those stay, and failures are ignored. A null, missing or non-directory
	 * argument does nothing.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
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
