/*
 * Provides an SSLSocketFactory backed by a TLS SSLContext whose only trust manager is
 * LoggingTrustManager, with no key managers and the default SecureRandom. Every override forwards
 * to that context's own socket factory. If context setup failed, delegate stays null: the
 * cipher-suite methods then return empty arrays and every createSocket returns null.
 * HttpClientHolder installs the single instance into its OkHttpClient.
 */
package com.minofen.appbasemodule.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext;

	private SSLSocketFactory delegate;

	private static TlsSocketFactory instance = null;
	
	/**
	 * Lazily creates the shared instance on the first call; later calls return the same object.
	 */
	public static TlsSocketFactory getInstance() {
		if(instance == null) {
			instance = new TlsSocketFactory();
		}
		return instance;
	}
	private TlsSocketFactory() {
		super();
		try {
			sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered; a null SecureRandom selects
			// the default source.
			sslContext.init(null, new TrustManager[]{LoggingTrustManager.getInstance()}, null);
			// delegate is set only when both calls above succeed, so a null delegate marks failed
			// setup.
			delegate = sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String[] getDefaultCipherSuites() {
		if (delegate != null) {
			return delegate.getDefaultCipherSuites();
		} else {
			return new String[0];
		}
	}

	@Override
	public String[] getSupportedCipherSuites() {
		if (delegate != null) {
			return delegate.getSupportedCipherSuites();
		}
		return new String[0];
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		if (delegate != null) {
			return delegate.createSocket(s, host, port, autoClose);
		} else {
			return null;
		}
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		if (delegate != null) {
			return delegate.createSocket(host, port);
		} else {
			return null;
		}
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException, UnknownHostException {
		if (delegate != null) {
			return delegate.createSocket(host, port, localHost, localPort);
		} else {
			return null;
		}
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		if (delegate != null) {
			return delegate.createSocket(host, port);
		} else {
			return null;
		}
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		if (delegate != null) {
			return delegate.createSocket(address, port, localAddress, localPort);
		} else {
			return null;
		}
	}
}
