package com.d.a.a;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/** Short name of android-async-http's AsyncHttpResponseHandler: a(3 args) is success, a(4 args) failure. */
public abstract class g extends AsyncHttpResponseHandler {

	public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		a(statusCode, headers, responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		a(statusCode, headers, responseBody, error);
	}
}
