/*
 * Wraps the platform's default X509 trust manager: each callback logs through ZALog, then hands
 * the real check to that manager. The constructor initializes a TrustManagerFactory of the default
 * algorithm with a null KeyStore, which in JSSE means the system default trust store. It keeps the
 * first X509TrustManager the factory returns. If none is found or setup throws, both check methods
 * throw CertificateException, which rejects every handshake, and getAcceptedIssuers returns an
 * empty array.
 */
package com.minofen.appbasemodule.network;

import com.minofen.appbasemodule.utils.ZALog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LoggingTrustManager implements X509TrustManager {

	private static LoggingTrustManager instance = null;

	// Platform trust manager that performs the actual certificate validation
	private X509TrustManager defaultTrustManager;
	
	public static LoggingTrustManager getInstance() {
		if(instance == null) {
			instance = new LoggingTrustManager();
		}
		return instance;
	}
	private LoggingTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// Factories can return managers of several types; only the first X509 one is kept.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) manager;
					break;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		ZALog.i("ZATrustManager", "checkClientTrusted");
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		// A failed check passes the delegate's CertificateException on unchanged, after the log
		// line.
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		ZALog.i("ZATrustManager", "checkServerTrusted");
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		// Server chains go through the same delegate-or-reject path as client chains.
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		ZALog.i("ZATrustManager", "X509Certificate");
		if (defaultTrustManager != null) {
			return defaultTrustManager.getAcceptedIssuers();
		}
		return new X509Certificate[0];
	}
}
