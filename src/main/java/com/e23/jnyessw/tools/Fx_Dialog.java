/*
 * A bottom-anchored dialog whose layout is inflated in the constructor, so callers can fetch
 * getCustomView and wire its buttons before showing it.
 */
package com.e23.jnyessw.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.e23.jnyessw.R;

/**
 * 分享对话框：微信好友、朋友圈、取消
 */
public class Fx_Dialog extends Dialog {
	private View customView;

	public Fx_Dialog(Context context) {
		super(context);
		// Inflated without a parent; it gets one only when onCreate sets it as the content.
		customView = LayoutInflater.from(context).inflate(R.layout.fx_dialog, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 调用者在show()之前设置窗口特性，所以在这里才设置布局
		setContentView(customView);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public View getCustomView() {
		return customView;
	}
}
