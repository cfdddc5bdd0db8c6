/*
 * Shares picked-image state across screens through static fields, and loads a picture file scaled
 * down by a power of two.
 */
package com.e23.jnyessw.imgstool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 受理页选中的图片：drr是路径，bmp是已载入的图，max是drr中已载入的个数
 */
public class Bimp {
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按比例缩小读取图片，长宽都不超过1000
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// The file is opened twice: the first pass, with inJustDecodeBounds, reads only the size;
		// the second decodes the pixels.
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Keeps halving until both sides fit. A 3000x2000 picture stops at i=2 (750x500), so
		// inSampleSize becomes 4.
		int i = 0;
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
