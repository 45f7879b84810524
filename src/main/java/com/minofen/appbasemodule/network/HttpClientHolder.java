package com.minofen.appbasemodule.network;

import com.squareup.okhttp.s;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {

	public static final HttpClientHolder instance = new HttpClientHolder();

	boolean enabled = true;

	private s client = null;

	private HttpClientHolder() {
	}

	/**
	 * Built on the first call only; synchronized so concurrent callers all get the same instance.
	 */
	public synchronized s getClient() {
		if (client == null) {
			client = new s();
			client.a(TlsSocketFactory.getInstance());
			client.a(30000L, TimeUnit.MILLISECONDS);
			client.b(30000L, TimeUnit.MILLISECONDS);
		}
		return client;
	}
}
