package com.d.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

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
}
