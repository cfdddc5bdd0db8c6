/*
 * Static helpers for Volley queues, network state, bitmap decoding, compression and scaling,
 * full-width text and random digits.
 */
package com.e23.jnyessw.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class Util {
	/**
	 * 取消队列中未完成的请求并停止队列，页面销毁时用，之后不再回调
	 */
	public static void stopQueue(RequestQueue queue) {
		// A filter that returns true matches every request, so all pending ones are cancelled
		// before the queue stops.
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null with no network, which reads as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, with no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/**
	 * 图片转PNG字节
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return compress(bmp, Bitmap.CompressFormat.PNG, needRecycle);
	}

	/**
	 * 图片转JPEG字节，缩略图用
	 */
	public static byte[] bmpToByteArray2(Bitmap bmp, boolean needRecycle) {
		return compress(bmp, Bitmap.CompressFormat.JPEG, needRecycle);
	}

	private static byte[] compress(Bitmap bmp, Bitmap.CompressFormat format, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 90 applies to JPEG; PNG is lossless and ignores it. With needRecycle the source
		// bitmap is freed, so the caller must not use it afterwards.
		bmp.compress(format, 90, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		// Each axis has its own factor, so the aspect ratio can change: 200x100 to 100x100 gives
		// 0.5 and 1.0.
		matrix.postScale((float) (newWidth / bgimage.getWidth()), (float) (newHeight / bgimage.getHeight()));
		return Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(), bgimage.getHeight(), matrix, true);
	}

	public static String buildTransaction(String type) {
		// Two calls within the same millisecond give the same string.
		return type + System.currentTimeMillis();
	}

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space and 65281 to 65374 the full-width ASCII block.
			// Subtracting 65248 maps 65281 (full-width !) to 33 (!).
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * n位随机数字
	 */
	public static String getRandomNumber(int n) {
		Random random = new Random();
		String str = "";
		for (int i = 0; i < n; i++) {
			// Each digit is 0 to 9, so leading zeros occur; n of 0 or less gives an empty string.
			str += random.nextInt(10);
		}
		return str;
	}
}
