/*
 * Downloads the APK named APKNAME from baseurl on a worker thread into the app's external cache
 * folder. Meanwhile a non-cancellable progress dialog shows the bytes received. On the main thread
 * it then dismisses the dialog and either opens the system installer or shows a failure toast.
 */
package com.e23.jnyessw.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.e23.jnyessw.MyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK，完成后交给系统安装
 */
public class Update {
	// 与versionCode.html在同一目录
	public static final String APKNAME = "jn12345.apk";

	public void downLoadApk(final Context context) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.show();
		// Bound to the main looper, so the dialog and the install intent run on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		final File file = new File(context.getExternalCacheDir(), APKNAME);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(MyConstants.Config.baseurl + APKNAME).openConnection();
					// Content length is -1 when the server does not send it.
					pd.setMax(conn.getContentLength());
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len, total = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						pd.setProgress(total);
					}
					fos.close();
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							// 安装APK
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// NEW_TASK lets the install start from a non-Activity context.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The system package installer handles this MIME type.
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
