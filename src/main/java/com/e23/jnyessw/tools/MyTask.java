/*
 * Uploads one file on a background thread as a single multipart form part named "file". It hands
 * the server's text reply to a listener on the UI thread. params[0] is the local path and
 * params[1] the upload URL.
 */
package com.e23.jnyessw.tools;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片：execute(文件路径, 上传地址)，以multipart/form-data提交，返回服务器的应答
 */
public class MyTask extends AsyncTask<String, Integer, String> {
	private static final String BOUNDARY = "----jn12345upload";
	private OnUploadListener onUploadListener;

	public void setOnUploadListener(OnUploadListener onUploadListener) {
		this.onUploadListener = onUploadListener;
	}

	@Override
	protected String doInBackground(String... params) {
		File file = new File(params[0]);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[1]).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Body layout: boundary line, part headers, blank line, raw file bytes, then the
			// closing boundary with trailing dashes.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
			FileInputStream fis = new FileInputStream(file);
			copy(fis, out);
			fis.close();
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			// Closing the output finishes the request before the reply is read.
			out.close();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			copy(is, res);
			is.close();
			return res.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and an empty reply is returned, so the listener still runs.
			return "";
		}
	}

	/**
	 * Streams in 4096-byte chunks until read returns -1; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (onUploadListener != null) {
			onUploadListener.onUploadFinish(result);
		}
	}

	public interface OnUploadListener {
		void onUploadFinish(String res);
	}
}
