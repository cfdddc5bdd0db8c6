/*
 * Shows a lookup form with two fields, the "bianhao" number and the "chaxunma" query code. On
 * submit it trims both fields and rejects the input with a toast if either is empty. Otherwise it
 * starts CxResutlActivity with the two values as extras under those same keys.
 */
package com.e23.jnyessw.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.e23.jnyessw.R;

public class ChaXunActivity extends Activity{
	private ImageView backbtn,tijiao,shareimg;
	private Button submit;
	private EditText bianhao,chaxunma;
	private TextView cname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is the point where the
		// feature request still takes effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chaxun);
		initview();
	}
	private void initview() {
		backbtn=(ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChaXunActivity.this.finish();
			}
		});
		cname=(TextView)findViewById(R.id.cname);
		cname.setText("查询");
		shareimg=(ImageView)findViewById(R.id.shareimg);
		shareimg.setVisibility(View.GONE);
		tijiao=(ImageView)findViewById(R.id.tijiao);
		tijiao.setVisibility(View.GONE);
		bianhao=(EditText)findViewById(R.id.bianhao);
		chaxunma=(EditText)findViewById(R.id.chaxunma);
		submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(cxlistener);
	}

	private View.OnClickListener cxlistener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String bianhaostr=bianhao.getText().toString().trim();
			String chaxunmastr=chaxunma.getText().toString().trim();
			// Because both values were trimmed, input made only of spaces also counts as empty.
			if(bianhaostr.equals("")||chaxunmastr.equals("")){
				Toast.makeText(ChaXunActivity.this, "请填写编号和查询码", Toast.LENGTH_LONG).show();
			}else{
				Intent i=new Intent();
				i.setClass(ChaXunActivity.this, CxResutlActivity.class);
				i.putExtra("bianhao",bianhaostr);
				i.putExtra("chaxunma",chaxunmastr);
				ChaXunActivity.this.startActivity(i);
			}
		}
	};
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
