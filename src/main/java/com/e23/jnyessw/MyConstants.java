/*
 * Holds app-wide settings as static fields in the nested Config class, which other classes read
 * directly.
 */
package com.e23.jnyessw;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 全局常量
 */
public class MyConstants {
	/**
	 * These are mutable statics. baseurl needs its trailing slash because Update appends the APK
	 * name straight onto it. EquipmentWidth reads 0 until MyApplication.onCreate runs.
	 */
	public static class Config {
		// 网站根地址，以"/"结尾；启动和测试把它指向本机的服务
		public static String baseurl = "http://topics.portal.example/12345new/";
		// 与AndroidManifest.xml中的版本一致
		public static int versionCode = 1;
		public static String ver = "1.0";
		// 提交数据时带的key
		public static String httpkey = "jn12345app";
		// 微信APP_ID
		public static final String APP_ID = "wx12345jnyessw00";
		// 屏幕宽度(px)，由MyApplication在启动时设置
		public static int EquipmentWidth = 0;
		// 列表缩略图的显示配置
		public static DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
