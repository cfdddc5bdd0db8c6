/*
 * Writes a Bitmap as a JPEG at quality 90 into a fixed folder on external storage, named picName
 * plus ".JPEG".
 */
package com.e23.jnyessw.imgstool;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把压缩后的图片存到SDPATH，上传时用
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/jn12345/formats/";

	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			// mkdirs creates any missing parent folders; errors below are printed and not
			// rethrown.
			new File(SDPATH).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
