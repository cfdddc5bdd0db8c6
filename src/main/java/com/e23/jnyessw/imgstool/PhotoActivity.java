/*
 * Shows one selected picture full screen by its index in Bimp and lets the user remove it from the
 * shared selection.
 */
package com.e23.jnyessw.imgstool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.e23.jnyessw.R;

/**
 * 预览extra "ID"指定的已选图片，可删除
 */
public class PhotoActivity extends Activity {
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// The index defaults to 0 when the extra is absent.
		id = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.photo)).setImageBitmap(Bimp.bmp.get(id));
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bmp、drr和max一起减
				Bimp.bmp.remove(id);
				// It is used as the position in both Bimp.bmp and Bimp.drr, so the two lists stay
				// aligned.
				Bimp.drr.remove(id);
				Bimp.max -= 1;
				finish();
			}
		});
		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
