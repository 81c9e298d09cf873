/*
 * Static helpers used across the app: emoji image spans built from asset bitmaps, dp-to-pixel
 * conversion, m:ss time formatting, Base64 text, page-indicator dots, window dimming, the
 * keyboard, toasts, logging, version lookup and dialing. The only shared state is the loading
 * dialog and its text view, which showLoadingDialog replaces on each call and dismissLoadingDialog
 * closes. A single static flag gates both logging methods.
 */
package com.dalralio.lawyerapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.AccountItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Holds at most one loading dialog at a time. showLoadingDialog dismisses the previous one
     * before replacing this field.
     */
    static Dialog loadingDialog;
    private static TextView loadingText;
    private static boolean debugEnabled;

    static {
        // The flag is always on, so logDebug and logError always write under the AppConfig.appName
        // tag.
        debugEnabled = true;
    }

    /**
     * Covers the whole text s1 with one image span of the asset bitmap named s. Flag 33 is
     * SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not join the span.
     */
    public static SpannableString createEmojiText(Context context, String s, String s1) {
        Bitmap bitmap = MyApplication.getInstance().loadAssetBitmap(s);
        ImageSpan imagespan = new ImageSpan(context, bitmap);
        SpannableString spannablestring = new SpannableString(s1);
        spannablestring.setSpan(imagespan, 0, s1.length(), 33);
        return spannablestring;
    }

    public static int dpToPx(Context context, float f) {
        float f1 = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 13dp at density
        // 1.5 gives 19.5 + 0.5, which is 20.
        return (int) (0.5F + f1 * f);
    }

    /**
     * Walks every match of the pattern and spans exactly the matched characters with the asset
     * bitmap named by the match text, brackets included. Exceptions, such as a failed bitmap load,
     * reach the caller; parseExpressions catches them.
     */
    private static void applyEmojiSpans(Context context, SpannableString spannablestring, Pattern pattern, int i) {
        Matcher matcher = pattern.matcher(spannablestring);
        int j = i;
        do {

            // j holds the end of the last span, starting from i. The loop stops when there are no
            // more matches or a span has reached the end of the text.
            if (!matcher.find() || j >= spannablestring.length())
                return;
            String s = matcher.group();
            if (!s.equals("")) {
                Bitmap bitmap = MyApplication.getInstance().loadAssetBitmap(s);
                ImageSpan imagespan = new ImageSpan(context, bitmap);
                j = matcher.start() + s.length();
                // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE. For "ok[smile]!", the span runs from index
                // 2 to 9.
                spannablestring.setSpan(imagespan, matcher.start(), j, 17);
            }
        } while (true);
    }

    /**
     * Turns milliseconds into minutes:seconds, with minutes not wrapped at an hour. For example,
     * 125000 gives 125 s, then 2 min and 5 s, then "2:05", and 3725000 gives "62:05". Zero,
     * negative and sub-second values such as 999 all give "0:00".
     */
    public static String formatDuration(int i) {
        if (i <= 0) {
            return "0:00";
        }
        int j = i / 1000;
        int k = j / 60;
        int i1 = j % 60;
        if (i1 < 10) {
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(k));
            String s = (new StringBuilder(":0")).append(i1).toString();
            return stringbuilder.append(s).toString();
        }
        StringBuilder stringbuilder1 = new StringBuilder(String.valueOf(k));
        String s1 = (new StringBuilder(":")).append(i1).toString();
        return stringbuilder1.append(s1).toString();
    }

    /**
     * Null or empty input gives null. NO_PADDING drops the trailing "=", so "hi" becomes "aGk".
     * Without NO_WRAP, the encoder inserts a newline every 76 output characters.
     */
    public static String base64Encode(String s) {
        String result;
        if (s == null || s.length() == 0) {
            result = null;
        } else {
            try {
                byte abyte0[] = s.getBytes("UTF-8");
                result = new String(Base64.encode(abyte0, 0, abyte0.length,
                        Base64.NO_PADDING), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                result = null;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Any exception thrown by dismiss is swallowed. The field is kept, and isShowing stops
     * repeated calls from dismissing twice.
     */
    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Writes at error level as "s-->s1". String.valueOf turns a null s into "null".
     */
    public static void logError(String s, String s1) {
        if (debugEnabled) {
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(s));
            String s2 = (new StringBuilder("-->")).append(s1).toString();
            Log.e(AppConfig.appName, stringbuilder.append(s2).toString());
        }
    }

    /**
     * Returns null when the count is 0 or less or the layout or context is null. Otherwise it
     * clears the layout and adds i gray oval dots that all share one LayoutParams. The default
     * params are wrap_content (-2) with 10px margins, in pixels rather than dp.
     */
    public static ImageView[] addIndicatorDots(LinearLayout linearlayout,
                                               int i, Context context, LinearLayout.LayoutParams layoutparams) {
        ImageView aimageview[];
        if (i <= 0 || linearlayout == null || context == null) {
            aimageview = null;
        } else {
            if (layoutparams == null) {
                layoutparams = new LinearLayout.LayoutParams(-2, -2);
                layoutparams.setMargins(10, 10, 10, 10);
            }
            linearlayout.removeAllViews();
            ImageView aimageview1[] = new ImageView[i];
            int j = 0;
            do {
                if (j >= aimageview1.length) {
                    aimageview = aimageview1;
                    break;
                }
                aimageview1[j] = new ImageView(context);
                aimageview1[j].setImageResource(R.drawable.shape_oval_bg_gray);
                aimageview1[j].setLayoutParams(layoutparams);
                linearlayout.addView(aimageview1[j]);
                j++;
            } while (true);
        }
        return aimageview;
    }

    /**
     * Null or empty input gives null. Missing padding is accepted on decode. Malformed Base64
     * makes Base64.decode throw an IllegalArgumentException, which reaches the caller.
     */
    public static String base64Decode(String s) {
        String result;
        if (s == null || s.length() == 0) {
            result = null;
        } else {
            try {
                byte abyte0[] = s.getBytes("UTF-8");
                result = new String(Base64.decode(abyte0, 0,
                        abyte0.length, Base64.NO_PADDING), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                result = null;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the application context, so callers need no Context of their own.
     */
    public static boolean isNetworkConnected() {
        Context context = MyApplication.getInstance().getApplicationContext();
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Reads the asset Bq.txt into one string and parses it as a JSON array of objects. Each
     * object's key and code become one AccountItem, with a missing field read as "". A read error,
     * an empty file or malformed JSON returns null, while an empty array returns an empty list.
     */
    public static List loadExpressionList(Context context) {
        String s;
        InputStream inputstream = null;
        BufferedReader bufferedreader = null;
        ArrayList arraylist;
        JSONArray jsonarray;
        int i;
        try {
            AssetManager assetmanager = context.getResources().getAssets();
            inputstream = assetmanager.open("Bq.txt");
            bufferedreader = new BufferedReader(new InputStreamReader(
                    inputstream));
            s = "";
            do {
                String s1 = bufferedreader.readLine();
                if (s1 == null) {
                    break;
                }
                StringBuilder stringbuilder = new StringBuilder(String
                        .valueOf(s));
                // Lines are joined with no separator, so the JSON must still parse once its line
                // breaks are removed.
                s = stringbuilder.append(s1).toString();
            } while (true);
        } catch (Exception exception) {
            arraylist = null;
            return arraylist;
        } finally {
            try {
                // Closing the reader also closes the stream it wraps, so the stream is closed
                // directly only when the reader was never built.
                if (bufferedreader != null) {
                    bufferedreader.close();
                } else if (inputstream != null) {
                    inputstream.close();
                }
            } catch (Exception closeexception) {
            }
        }
        arraylist = new ArrayList();
        if (s.equals("")) {
            arraylist = null;
            return arraylist;
        }
        try {
            jsonarray = new JSONArray(s);
            i = 0;
            do {
                if (i >= jsonarray.length()) {
                    return arraylist;
                }
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                AccountItem expressionitem = new AccountItem(
                        jsonobject.optString("key"), jsonobject.optString("code"));
                arraylist.add(expressionitem);
                i++;
            } while (true);
        } catch (JSONException e) {
            arraylist = null;
            e.printStackTrace();
            return arraylist;
        }
    }

    /**
     * Replaces every bracketed token, such as "[smile]", with its asset image. Null input gives an
     * empty SpannableString. If a token fails, the error is logged and the text is returned with
     * the spans added before the failure.
     */
    public static SpannableString parseExpressions(Context context, String s) {
        Object obj;
        SpannableString spannablestring;
        if (s == null) {
            obj = new SpannableString("");
        } else {
            SpannableString spannablestring1 = new SpannableString(s);
            Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", 2);
            try {
                applyEmojiSpans(context, spannablestring1, pattern, 0);
                return spannablestring1;
            } catch (Exception exception) {
                spannablestring = spannablestring1;
                Log.e("dealExpression", exception.getMessage());
            }
            obj = spannablestring;
        }
        return (SpannableString) obj;
    }

    /**
     * Marks the dot at position as selected and every other dot as plain. A position out of range
     * leaves all dots plain, and a null or empty array only logs.
     */
    public static void selectFmDot(int position, ImageView[] imageViews) {
        if (imageViews != null && imageViews.length > 0) {
            if (imageViews != null && imageViews.length > 0) {
                for (int i = 0; i < imageViews.length; i++) {
                    if (i == position) {
                        imageViews[i] .setImageResource(R.drawable.fm_icon_tuoyuan);
                    } else {
                        imageViews[i] .setImageResource(R.drawable.fm_icon_tuo);
                    }
                }
            }
        } else {
            Log.e("", "imageViews----kong");
        }
    }

    /**
     * Works like selectFmDot with the focused and gray oval images, the same gray image that
     * addIndicatorDots starts every dot with.
     */
    public static void selectOvalDot(int position, ImageView[] imageViews) {
        if (imageViews != null && imageViews.length > 0) {
            if (imageViews != null && imageViews.length > 0) {
                for (int i = 0; i < imageViews.length; i++) {
                    if (i == position) {
                        imageViews[i] .setImageResource(R.drawable.ic_dot_focused);
                    } else {
                        imageViews[i] .setImageResource(R.drawable.shape_oval_bg_gray);
                    }
                }
            }
        } else {
            Log.e("", "imageViews----kong");
        }
    }

    /**
     * Works like selectFmDot with a different pair of selected and plain images.
     */
    public static void selectTdDot(int position, ImageView[] imageViews) {
        if (imageViews != null && imageViews.length > 0) {
            if (imageViews != null && imageViews.length > 0) {
                for (int i = 0; i < imageViews.length; i++) {
                    if (i == position) {
                        imageViews[i] .setImageResource(R.drawable.tdgaa);
                    } else {
                        imageViews[i] .setImageResource(R.drawable.tdga);
                    }
                }
            }
        } else {
            Log.e("", "imageViews----kong");
        }
    }


    /**
     * The literal string "null" counts as missing in the same way as null or empty, and each case
     * shows the fallback s1.
     */
    public static void setTextOrDefault(TextView textview, String s, String s1) {
        if (s == null || s.equals("null") || s.length() == 0)
            textview.setText(s1);
        else
            textview.setText(s);
    }

    /**
     * The context must be an Activity or the cast throws. Alpha 0.4 makes the whole window
     * translucent until undimBackground sets it back to 1.0.
     */
    public static void dimBackground(Context context) {
        android.view.WindowManager.LayoutParams layoutparams = ((Activity) context).getWindow().getAttributes();
        layoutparams.alpha = 0.4F;
        ((Activity) context).getWindow().setAttributes(layoutparams);
    }

    public static void undimBackground(Context context) {
        android.view.WindowManager.LayoutParams layoutparams = ((Activity) context).getWindow().getAttributes();
        layoutparams.alpha = 1.0F;
        ((Activity) context).getWindow().setAttributes(layoutparams);
    }

    public static void showShortToast(Context context, String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes at debug level in the same "s-->s1" format as logError.
     */
    public static void logDebug(String s, String s1) {
        if (debugEnabled) {
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(s));
            String s2 = (new StringBuilder("-->")).append(s1).toString();
            Log.d(AppConfig.appName, stringbuilder.append(s2).toString());
        }
    }

    /**
     * Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputmethodmanager = (InputMethodManager)context. getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, 2);
    }

    /**
     * Replaces any current loading dialog with a new one, 120dp square and not cancelable. The
     * message is set only when it is non-empty, otherwise the layout's own text stays. If the
     * window cannot be added, the BadTokenException is caught, the field is cleared and nothing is
     * shown.
     */
    public static void showLoadingDialog(Context context, String s) {
        dismissLoadingDialog();
        try {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.loading_dialog, null);
            loadingText = (TextView) view.findViewById(R.id.tv_loading);
            loadingDialog = new Dialog(context, R.style.loading_dialog );
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                    dpToPx(context, 120F), dpToPx(context, 120F)));
            loadingDialog.setOnKeyListener(new DigestUtils());
            if (s != null && !s.equals("") && loadingText != null)
                loadingText.setText(s);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
            return;
        } catch (WindowManager.BadTokenException badtokenexception) {
            loadingDialog = null;
        }
    }

    public static void showLongToast(Context context, String s) {
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns 0 when the app's own package info cannot be found.
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageinfo;
        PackageManager packagemanager = context.getPackageManager();
        try {
            packageinfo = packagemanager.getPackageInfo(context.getPackageName(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            packageinfo = null;
            namenotfoundexception.printStackTrace();
        }
        return packageinfo == null ? 0 : packageinfo.versionCode;
    }

    /**
     * Returns "" when the app's own package info cannot be found.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageinfo;
        PackageManager packagemanager = context.getPackageManager();
        try {
            packageinfo = packagemanager.getPackageInfo(context.getPackageName(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            packageinfo = null;
            namenotfoundexception.printStackTrace();
        }
        return packageinfo == null ? "" : packageinfo.versionName;
    }

    /**
     * ACTION_CALL dials at once, without the dialer's confirmation screen. It needs the CALL_PHONE
     * permission, and without it startActivity throws a SecurityException.
     */
    public static void callPhone(Context context, String s) {
        Intent intent = new Intent("android.intent.action.CALL", Uri
                .parse((new StringBuilder("tel:")).append(s).toString()));
        context.startActivity(intent);
    }

}
