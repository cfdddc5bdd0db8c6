/*
 * Runs the app's main screen: a left drawer holds a radio group of six tabs, and
 * FragmentTabAdapter swaps the matching fragment into the content frame, with a home fragment
 * first and five F_LeftUrl pages built from MyConstants.Config.baseurl. onCreate first reads the
 * "push" flag from the "appset" preferences, which AppSetActivity writes, and registers for push
 * if it is on. It then fills the fragment list, finds the views and wires the adapter, in that
 * order, because the adapter needs rgs. Finally it starts a version check against the server. The
 * action bar's left button and the menu key toggle the drawer, the right button opens
 * AppSetActivity, and the back key asks for a second press within two seconds before the process
 * ends.
 */
package com.e23.jnyessw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.e23.jnyessw.activitys.AppSetActivity;
import com.e23.jnyessw.adapter.FragmentTabAdapter;
import com.e23.jnyessw.fragments.F_LeftUrl;
import com.e23.jnyessw.fragments.F_ShowYe;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Update;
import com.e23.jnyessw.tools.Util;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity{
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;
	private ArrayList<RadioButton> ra=new ArrayList<RadioButton>(); 
	private DrawerLayout mDrawerLayout;
	private LinearLayout mLeftDrawerList;
	private ImageView leftimbt,Rightbtn;
	/**
	 * Set by the first back press and cleared by mHandler two seconds later. Because it is static,
	 * every instance of the activity shares it.
	 */
	private static Boolean isExit = false;
	private Context context;
	private Drawable arrow,arrow_un;
	private RequestQueue queue;

	/**
	 * Any message it receives clears the pending-exit flag. exit() is the only code here that
	 * sends it one.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context=this;
		// Stays empty if the package lookup throws, so the channel is still passed to StatService.
		String channel="";
        try {
			ApplicationInfo appInfo=getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channel=appInfo.metaData.getString("BaiduMobAd_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        StatService.setAppChannel(MainActivity.this,  channel, true);
        Context xgcontext=getApplicationContext();
        SharedPreferences preferences = getSharedPreferences("appset", MODE_PRIVATE);
		// Defaults to "1", so push registration happens on first launch until the settings screen
		// stores "0".
		String push=preferences.getString("push", "1");
		if(push.equals("1")){
			XGPushManager.registerPush(xgcontext);
		}
		// The order of these six fragments must match the order of the radio buttons added to ra,
		// because the listener's index picks ra.get(index).
		fragments.add(new F_ShowYe());
		fragments.add(F_LeftUrl.newInstance("热线简介",MyConstants.Config.baseurl+"index.php?m=content&c=index&a=show_mobile&catid=65&id=63"));
		fragments.add(F_LeftUrl.newInstance("组织架构",MyConstants.Config.baseurl+"index.php?m=content&c=index&a=show_mobile&catid=62&id=127"));
		fragments.add(F_LeftUrl.newInstance("办理流程",MyConstants.Config.baseurl+"index.php?m=content&c=index&a=show_mobile&catid=64&id=64"));
		fragments.add(F_LeftUrl.newInstance("受理范围",MyConstants.Config.baseurl+"index.php?m=content&c=index&a=show_mobile&catid=63&id=65"));
		fragments.add(F_LeftUrl.newInstance("标准化建设",MyConstants.Config.baseurl+"index.php?m=content&c=index&a=show_mobile&catid=66&id=141"));
		// Must run before the adapter is built, since it assigns rgs and fills ra and the arrow
		// drawables.
		findviewbyid();
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.content_frame, rgs);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {

				// Each tab change gives the arrow drawable to the checked button and arrow_un to
				// all others. For example, index 2 marks only the third button.
				for(int i=0;i<ra.size();i++){
					if (index == i) {
						ra.get(i).setCompoundDrawables(null, null, arrow, null);
					}else {
						ra.get(i).setCompoundDrawables(null, null, arrow_un, null);
					}
				}
				mDrawerLayout.closeDrawer(mLeftDrawerList);
			}
		});

		checkver();
	}

	private void findviewbyid() {
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mLeftDrawerList = (LinearLayout)findViewById(R.id.left_drawer); 
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// Returning true consumes touches that reach the drawer container itself, so they do not
		// fall through to the content behind it.
		mLeftDrawerList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Home and title are hidden so that the custom view set in initActionBar fills the bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		initActionBar();
		rgs = (RadioGroup)findViewById(R.id.tabs_rg);
		ra.add((RadioButton)findViewById(R.id.tab_rb_home));
		ra.add((RadioButton)findViewById(R.id.tab_rb_rxjj));
		ra.add((RadioButton)findViewById(R.id.tab_rb_zzjg));
		ra.add((RadioButton)findViewById(R.id.tab_rb_bllc));
		ra.add((RadioButton)findViewById(R.id.tab_rb_slfw));
		ra.add((RadioButton)findViewById(R.id.tab_rb_bzhjs));
		// Bounds are required because setCompoundDrawables draws with the drawable's own bounds.
		// Without them the arrow would have zero size.
		arrow = getResources().getDrawable(R.drawable.rb_select_arrow);
		arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
		arrow_un= getResources().getDrawable(R.drawable.rb_select_arrow_trans);
		arrow_un.setBounds(0, 0, arrow_un.getMinimumWidth(), arrow_un.getMinimumHeight());
	}

	private void initActionBar(){
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topnav_bg));
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
		getSupportActionBar().setCustomView(actionbarLayout);
		leftimbt = (ImageView) actionbarLayout.findViewById(R.id.left_imbt);
		Rightbtn = (ImageView) actionbarLayout.findViewById(R.id.right_imbt);
		leftimbt.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View view) {
				if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
					mDrawerLayout.closeDrawer(GravityCompat.START);
				} else {
					mDrawerLayout.openDrawer(GravityCompat.START);
				}
			}
		});

		Rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent();
				i.setClass(MainActivity.this, AppSetActivity.class);
				startActivity(i);
			}
		});
	}
	@SuppressLint("InlinedApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
		// super is not called for back, so the default back handling never finishes the activity.
		// The drawer closes first, and only a back press with the drawer closed goes to exit().
		case KeyEvent.KEYCODE_BACK:
			if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				exit();
			}
			return false;

		// Toggles the drawer, then falls through to the default key handling.
		case KeyEvent.KEYCODE_MENU:
			if (mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * First press sets isExit, shows a toast and schedules the reset after 2000 ms. A second press
	 * at 1.5 s ends the process. A press at 2.5 s finds the flag cleared and starts the cycle
	 * again.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), context.getString(R.string.clictwicequit),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			System.exit(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls see the newest one.
		setIntent(intent);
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue that checkver() created.
		Util.stopQueue(queue);
	}

	/**
	 * Fetches versionCode.html as JSON and compares its "vercode" string, parsed as an int, with
	 * MyConstants.Config.versionCode. With a local value of 3, a server value of "4" shows the
	 * update dialog and "3" does nothing. A JSON error is only logged, and a network error shows a
	 * toast.
	 */
	private void checkver(){
		String updateurl=MyConstants.Config.baseurl+"versionCode.html";
		// Kept in a field so that onDestroy can stop it. Requests go through OkHttpStack.
		queue = Volley.newRequestQueue(this, new OkHttpStack());
		StringRequest request = new StringRequest(Request.Method.GET, updateurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject datajson=new JSONObject(response);
					if(MyConstants.Config.versionCode<Integer.parseInt(datajson.getString("vercode"))){
						AlertDialog.Builder alert=new AlertDialog.Builder(MainActivity.this);
						alert.setTitle(MainActivity.this.getString(R.string.apkupdate)).setMessage(MainActivity.this.getString(R.string.updatemessage))
								.setPositiveButton(MainActivity.this.getString(R.string.confirmupdate), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new Update().downLoadApk(MainActivity.this);
									}
								}).setNegativeButton(MainActivity.this.getString(R.string.updatecancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MainActivity.this, "检测失败", Toast.LENGTH_LONG).show();
			}
		});

		queue.add(request);
	}

}
