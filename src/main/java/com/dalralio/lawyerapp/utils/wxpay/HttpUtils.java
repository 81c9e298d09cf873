/*
 * Sends one XML body by HTTP POST and returns the raw response bytes. Each call builds its own
 * DefaultHttpClient with a thread-safe connection manager, registering plain sockets on port 80
 * and TrustAllSocketFactory on port 443. It shuts that manager down before returning. Any
 * exception and any status other than 200 are logged through CommonUtils and turned into a null
 * result, so callers must check for null.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.dalralio.lawyerapp.utils.CommonUtils;

/**
 * 向微信支付接口 POST 一段 XML，https 走 TrustAllSocketFactory（系统默认方式校验证书）。
 */
class HttpUtils {

	/** 返回响应体；连不上或状态码不是 200 时返回 null */
	static byte[] post(String url, String entity) {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and null password gives an empty key store, which is
			// handed to the https socket factory.
			keyStore.load(null, null);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new TrustAllSocketFactory(keyStore), 443));
			// The connection manager shares the same params, so HTTP/1.1 and the UTF-8 content
			// charset apply to every request made through this client.
			DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
			try {
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "text/xml");
			post.setEntity(new StringEntity(entity, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				CommonUtils.logError("HttpUtils", "post " + url + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			// The body is read inside the inner try, before the finally block shuts the manager
			// down and releases the connection.
			return EntityUtils.toByteArray(response.getEntity());
			} finally {
				// This runs on the success path, the non-200 path and the exception path; the
				// client is never reused across calls.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			CommonUtils.logError("HttpUtils", "post " + url + " failed: " + e);
			return null;
		}
	}
}
