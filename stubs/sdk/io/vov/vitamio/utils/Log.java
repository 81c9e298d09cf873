package io.vov.vitamio.utils;

/** Stand-in for Vitamio's Log: hands on to android.util.Log. */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
