/*
 * Implements an X509 trust manager that passes every check to the platform's default trust
 * manager. That manager is found by initialising the default TrustManagerFactory with a null
 * keystore, which selects the system CA store. Despite the name, chains are accepted only when the
 * system manager accepts them.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

	final TrustAllSocketFactory	outer;

	// 系统默认的证书校验
	private final X509TrustManager	systemTrustManager;

	TrustAllManager(final TrustAllSocketFactory outer) throws NoSuchAlgorithmException, KeyStoreException {
		this.outer = outer;
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		// Takes the first X509TrustManager the factory offers; if there is none, construction
		// fails with KeyStoreException instead of leaving the delegate null.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		systemTrustManager = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Throws CertificateException for a server chain the system rejects, which aborts the TLS
		// handshake.
		systemTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return systemTrustManager.getAcceptedIssuers();
	}

}
