package com.d.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/** Short name of android-async-http's AsyncHttpClient; each letter-method hands on to the real one. */
public class a_2 extends AsyncHttpClient {

	/** setTimeout */
	public void a(int timeout) {
		setTimeout(timeout);
	}

	/** post */
	public void a(String url, RequestParams params, ResponseHandlerInterface handler) {
		post(url, params, handler);
	}

	/**
	 * Each request gets its own context over the shared one: the served httpclient 4.5 reads the request's
	 * connection back from the context, so requests running at once must not share it.
	 */
	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}
}
