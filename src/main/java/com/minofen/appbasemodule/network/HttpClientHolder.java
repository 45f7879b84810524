/*
 * Lazily builds one shared OkHttpClient on the first getClient call, with TlsSocketFactory for TLS
 * and 30-second connect and read timeouts. The method is synchronized, so concurrent first calls
 * create only one client.
 */
package com.minofen.appbasemodule.network;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

	public static final HttpClientHolder instance = new HttpClientHolder();

	boolean enabled = true;

	private OkHttpClient client = null;

	private HttpClientHolder() {
	}

	public synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
			client.setSslSocketFactory(TlsSocketFactory.getInstance());
			client.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
			client.setReadTimeout(30000L, TimeUnit.MILLISECONDS);
		}
		return client;
	}
}
