/*
 * Turns the async HTTP library's byte responses into ApiCallback calls, passing along the request
 * code fixed at construction.
 */
package com.dalralio.lawyerapp.net;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class TextResponseHandler extends AsyncHttpResponseHandler {
	
	private final ApiCallback callback;
	private final int requestCode;
	
	TextResponseHandler(ApiCallback callback, int requestCode) {
		this.callback = callback;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String m = null;
		// A null body reaches onComplete as null; otherwise the bytes are decoded with the
		// platform default charset.
		if(responseBody!= null) {
			m = new String(responseBody);
		}
		// A leading byte order mark is stripped, so the text begins at its first real character.
		if(m != null && m.startsWith("\ufeff")) {
			m = m.substring(1);
		}
		if(callback!=null) {
			callback.onComplete(m, requestCode);
		}
    }
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		String message = "";
		if(responseBody != null) {
			message = new String(responseBody);
		}
		if(callback!=null) {
			// The body text, empty when there is none, becomes the message, and the library's
			// error becomes the cause.
			callback.onError(new Exception(message, error), requestCode);
		}
	}
}
