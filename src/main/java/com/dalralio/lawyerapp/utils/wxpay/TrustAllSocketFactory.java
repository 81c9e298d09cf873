/*
 * Adapts a TLS SSLContext backed by TrustAllManager to the Apache HttpClient SSLSocketFactory
 * type, so HttpClient connections get their sockets from that context. Both createSocket overloads
 * delegate to the context's socket factory. The layered one also runs the inherited hostname
 * verifier, which throws when the certificate does not match the host.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 基于 TLS 的 SSL 套接字工厂，证书按系统默认方式校验
 */
class TrustAllSocketFactory extends SSLSocketFactory {

	SSLContext	sslContext;

	public TrustAllSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException,
			UnrecoverableKeyException, NoSuchAlgorithmException {

		super(keyStore);

		sslContext = SSLContext.getInstance("TLS");
		TrustAllManager tm = new TrustAllManager(this);
		// Null key managers mean no client certificate is offered, and a null SecureRandom uses
		// the default source.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// 校验证书中的主机名
		getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}
}
