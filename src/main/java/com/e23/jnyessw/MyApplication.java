/*
 * Runs once at process start, before any activity: stores the screen width in pixels for later
 * layout use and gives ImageLoader its default setup, which it needs before any displayImage call.
 */
package com.e23.jnyessw;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 启动时记下屏幕宽度并初始化ImageLoader
 */
public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		MyConstants.Config.EquipmentWidth = getResources().getDisplayMetrics().widthPixels;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
