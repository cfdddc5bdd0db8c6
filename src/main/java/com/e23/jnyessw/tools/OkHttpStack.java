/*
 * Plugs OkHttp into Volley. HurlStack asks createConnection for each request, and this returns an
 * OkHttp-backed HttpURLConnection from one client shared by all requests of this stack.
 */
package com.e23.jnyessw.tools;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley的HttpStack，连接由OkHttp打开
 */
public class OkHttpStack extends HurlStack {
	private final OkUrlFactory mFactory = new OkUrlFactory(new OkHttpClient());

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return mFactory.open(url);
	}
}
