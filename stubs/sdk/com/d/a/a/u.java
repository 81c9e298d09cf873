package com.d.a.a;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/** Short name of android-async-http's RequestParams; each letter-method hands on to the real one. */
public class u extends RequestParams {

	/** put */
	public void a(String key, String value) {
		put(key, value);
	}

	/** put */
	public void a(String key, int value) {
		put(key, value);
	}

	/** put */
	public void a(String key, long value) {
		put(key, value);
	}

	/** put */
	public void a(String key, Object value) {
		put(key, value);
	}

	/** put of a file to upload */
	public void a(String key, File file) throws FileNotFoundException {
		put(key, file);
	}

	/** has */
	public boolean a(String key) {
		return has(key);
	}
}
