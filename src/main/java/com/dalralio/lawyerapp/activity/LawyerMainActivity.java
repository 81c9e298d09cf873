/*
 * Runs the lawyer's main screen: three bottom tabs (order, user, qiandan) shown as fragments, an
 * app update check, and routing of push messages. onCreate sends a user without a token to login
 * and skips all setup. Otherwise it builds the views, opens the qiandan tab, asks the server for a
 * newer version, registers for push, and handles any push JSON carried by the launching intent.
 * Later intents reach onNewIntent, where the extra "100" switches to the order tab. The static
 * fields curTag, mFlag and fromweituo hold tab and push state outside any one instance, and the
 * tab-switch methods read curTag to skip reselecting the current tab.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.DownloadCallback;
import com.dalralio.lawyerapp.callback.SimpleTextCallback;
import com.dalralio.lawyerapp.model.Region;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.DownloadManager;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.PushRegistrar;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerMainActivity extends BaseFragmentActivity {
    /**
     * Static copy of the last flag given to setSimpleText; toqiangdanFragment reads it to pick the
     * qiandan tab background, and the default true gives btn_lawyer_qiandan_bg.
     */
    public static boolean mFlag = true;
    /**
     * Fragment now shown; showTabData hides it before showing the next one, and it is null until
     * the first tab is shown.
     */
    private Fragment curFragment;
    /**
     * Tag of the selected tab, or "" when none is selected; the to...Fragment methods do nothing
     * when asked for the tab this already names.
     */
    public static String curTag = "";
    /**
     * Set before a msg_type 5 push relaunches this activity with "100"; onNewIntent reads it once,
     * clears it, and calls toweituo on the order fragment.
     */
    public static boolean fromweituo = false;

    private TextView tv_index_order;
    private TextView tv_index_user;
    TextView tv_index_qiandan;
    private LinearLayout view_index_order;
    private LinearLayout view_index_user;
    private LinearLayout view_index_qiandan;

    private ImageView iv_index_order;
    private ImageView iv_index_user;

    private FragmentManager fragmentManager;
    /**
     * Each fragment reference is assigned only when showTabData first creates that tab, so tabs
     * never opened leave it null; hence the null checks before use.
     */
    private IndexLawyerOrder orderFragment = null;
    private IndexLawyerUser userFragment = null;
    private IndexLawyerQiandan qiandangFragment;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; starting at 0 makes
     * the first press always count as more than 2000 ms later.
     */
    private long exitTime = 0;

    Dialog myDialog;
    Dialog myDialog2;

    /**
     * Sends the "update" request with request code 1, the only code httpListener.onComplete acts
     * on.
     */
    private void checkVersionUpdate() {
        com.loopj.android.http.RequestParams params = ApiClient.createParams("update");
        params.put("appid", "com.dalralio.lawyerapp");
        ApiClient.sendRequest("https://app.example/api/chinalawyer/index.php", 1, params, httpListener);
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_index_order:
                    toOrderFragment();
                    break;
                case R.id.view_index_user:
                    toUserFragment();
                    break;
                case R.id.view_index_qiandan:
                    toqiangdanFragment();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before any tab switch, because showTabData and the to...Fragment methods use these
     * views and fragmentManager; onCreate calls it only when a token exists.
     */
    private void initView() {
        view_index_order = (LinearLayout) findViewById(R.id.view_index_order);
        view_index_qiandan = (LinearLayout) findViewById(R.id.view_index_qiandan);
        view_index_user = (LinearLayout) findViewById(R.id.view_index_user);
        tv_index_order = (TextView) findViewById(R.id.tv_index_order);
        tv_index_qiandan = (TextView) findViewById(R.id.tv_index_qiandan);
        tv_index_user = (TextView) findViewById(R.id.tv_index_user);
        iv_index_order = (ImageView) findViewById(R.id.iv_index_order);
        iv_index_user = (ImageView) findViewById(R.id.iv_index_user);
        view_index_order.setOnClickListener(viewClickListener);
        view_index_qiandan.setOnClickListener(viewClickListener);
        view_index_user.setOnClickListener(viewClickListener);
        fragmentManager = getSupportFragmentManager();
    }


    /**
     * The dialog is built once and reused on later calls; confirming it dismisses it and ends the
     * whole process with System.exit(0).
     */
    private void showDialogQuit() {
        if (myDialog2 == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_tv, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
            tv.setText("是否下班，退出应用？");
            myDialog2 = DialogUtils.createDialog(view, this,
                    true, "提示", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog2.dismiss();
                            System.exit(0);
                        }
                    });
        }
        myDialog2.show();
    }

    /**
     * Does nothing when downloadUrl is null or empty; otherwise it builds a new dialog into
     * myDialog on each call. Confirming downloads LawyerApp.apk into AppConfig.externalDir plus
     * "/LawyerApp" and reports the outcome through downloadCallback.
     */
    final void showDialogUpdateVersion(String message,
                                       final String downloadUrl) {
        if (downloadUrl != null && !downloadUrl.equals("")) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_tv, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
            tv.setText(message);
            myDialog = DialogUtils.createDialog(view, this,
                    true, "提示", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String savePath = AppConfig.externalDir + "/"
                                    + "LawyerApp";
                            downLoadUtil = DownloadManager.getInstance();
                            downLoadUtil.download(LawyerMainActivity.this,
                                    downloadUrl, savePath,
                                    "LawyerApp.apk",
                                    downloadCallback);
                            Toast.makeText(LawyerMainActivity.this, "正在下载...",
                                    Toast.LENGTH_SHORT).show();
                            myDialog.dismiss();
                        }
                    });
            myDialog.show();
        }
    }

    /**
     * Looks the tab up by tag, creates and adds it to the container only the first time, then
     * hides the previous fragment and shows the requested one in a single transaction. Example:
     * order, then user, then order again; the third call finds the existing order fragment, adds
     * nothing, hides user and shows order. The qiandan fragment gets the callback so it can change
     * its tab's background.
     */
    private void showTabData(String tag) {
        curTag = tag;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            if (IndexLawyerOrder.TAG.equals(tag)) {
                orderFragment = new IndexLawyerOrder();
                fragment = orderFragment;
            } else if (IndexLawyerQiandan.TAG.equals(tag)) {
                qiandangFragment = new IndexLawyerQiandan(callback);
                fragment = qiandangFragment;
            } else {
                userFragment = new IndexLawyerUser();
                fragment = userFragment;
            }

            transaction.add(R.id.container, fragment, tag);
        }
        if (curFragment != null) {
            transaction.hide(curFragment);
        }

        transaction.show(fragment);
        transaction.commit();

        curFragment = fragment;
    }

    DownloadManager downLoadUtil = null;
    /**
     * On success it unbinds the download service and opens the APK with ACTION_VIEW and the
     * package-archive MIME type, so the system package installer takes over; NEW_TASK lets it
     * start as a separate task. On failure it unbinds and shows the message, and progress updates
     * are ignored.
     */
    DownloadCallback downloadCallback = new DownloadCallback() {

        @Override
        public void downloadSuccess(String apkPath) {
            if (downLoadUtil != null) {
                downLoadUtil.unbindDownloadService();
            }
            Uri uri = Uri.fromFile(new File(apkPath));
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }

        @Override
        public void downloadFail(String errMessage) {
            if (downLoadUtil != null) {
                downLoadUtil.unbindDownloadService();
            }
            Toast.makeText(LawyerMainActivity.this, errMessage,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void updatePro(int pro) {

        }
    };

    /**
     * Errors are ignored, so a failed update check shows nothing to the user.
     */
    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onError(Exception e, int requestCode) {

        }

        @Override
        public void onComplete(String result, int requestCode) {
            if (requestCode == 1) {
                Region region = JsonParser.parseAppInfo(result);
                if (region == null) {
                    return;
                }
                // The region's city field carries the server's version, compared with the
                // installed version code. Example: "12" against installed 11 gives 12 > 11, so the
                // dialog shows district as its message and street as the download URL. If parsing
                // or reading the version code throws, newVersionId becomes 0, and no dialog
                // appears while currentVersionId is 0 or more.
                double newVersionId = 0, currentVersionId = 0;
                try {
                    newVersionId = Double.parseDouble(region.getCity());
                    currentVersionId = CommonUtils.getVersionCode(LawyerMainActivity.this);
                } catch (Exception e) {
                    newVersionId = 0;
                }

                if (newVersionId > currentVersionId) {
                    showDialogUpdateVersion(region.getDistrict(),
                            region.getStreet());
                }
            }
        }

        public void onCancel() {
        }
    };
    /**
     * Stores the flag in the static mFlag and updates the qiandan background at once;
     * toqiangdanFragment later reads mFlag to restore the same look.
     */
    private SimpleTextCallback callback = new SimpleTextCallback() {
        @Override
        public void setSimpleText(boolean flag) {
            mFlag = flag;
            if (flag) {
                tv_index_qiandan.setBackgroundResource(R.drawable.btn_lawyer_qiandan_bg);
            } else {
                tv_index_qiandan.setBackgroundResource(R.drawable.btn_lawyer_qiangdan_bg2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_main_activity);
        // An empty token opens login with request code 6 and skips all setup below, so no tab is
        // shown and fragmentManager stays null; onActivityResult here does not handle code 6.
        if (MyApplication.getInstance().getUser().getToken().equals("")) {
            ActivityLauncher.openLoginForResult(this, 6);
        } else {
            initView();
            // curTag is static and can keep a value from an earlier instance; resetting it keeps
            // toqiangdanFragment from skipping the first tab.
            curTag = "";
            toqiangdanFragment();
            checkVersionUpdate();
            PushRegistrar.register(this);
            MyApplication.getInstance().setTopActivity(this);
            CommonUtils.logDebug("TuiShong", "handleThePushInfo：from OnCreate");
            String pushJsonStr = getIntent().getStringExtra("pushJsonStr");
            // A missing or empty extra only produces log output, because parsing and routing need
            // a non-empty string.
            handleThePushInfo(this, pushJsonStr);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Parses the same push fields as handleThePushInfo but only passes a msg_type 1 notice to the
     * qiandan fragment, with no navigation. Defaults of -1 and "" mean missing keys lead to no
     * action.
     */
    public void handleThePushInfo2(Context context, String pushJsonStr) {
        int whatType = -1;
        int userType = -1;
        String userUid = "";
        String strUrl = "";
        String strTitle = "";
        if (!TextUtils.isEmpty(pushJsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(pushJsonStr);
                // isNull is true for both a missing key and a JSON null, so either keeps the
                // field's default.
                if (!jsonObject.isNull("msg_type")) {
                    whatType = jsonObject.optInt("msg_type");
                    if (whatType == 1) {
                        strUrl = jsonObject.optString("url");
                        strTitle = jsonObject.optString("title");
                    }

                }
                if (!jsonObject.isNull("utype")) {
                    userType = jsonObject.optInt("utype");
                }
                if (!jsonObject.isNull("uid")) {
                    userUid = jsonObject.optString("uid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CommonUtils.logDebug(
                "TuiShong",
                "handleThePushInfo：whatType：" + whatType + " userType:" + userType
                        + " userUid:" + userUid);
        if (whatType == 1 && !StringUtils.isEmpty(strUrl) && !StringUtils.isEmpty(strTitle)) {
            if (qiandangFragment != null) {
                qiandangFragment.setGongGao(strUrl, strTitle);
            }
        }
    }

    /**
     * A msg_type 1 push with both url and title updates the qiandan notice and opens that page.
     * For utype 2, msg_type 2 opens center info, 3 relaunches this screen with "100" so
     * onNewIntent shows the order tab, 4 opens the ask-law page with the user's token, and 5 does
     * the same as 3 after setting fromweituo. Example: {"msg_type":5,"utype":2} sets fromweituo,
     * relaunches, onNewIntent switches to orders and calls toweituo.
     */
    public void handleThePushInfo(Context context, String pushJsonStr) {
        int whatType = -1;
        int userType = -1;
        String userUid = "";
        String strUrl = "";
        String strTitle = "";
        CommonUtils.logDebug("aaa", pushJsonStr);
        if (!TextUtils.isEmpty(pushJsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(pushJsonStr);
                if (!jsonObject.isNull("msg_type")) {
                    whatType = jsonObject.optInt("msg_type");
                    if (whatType == 1) {
                        strUrl = jsonObject.optString("url");
                        strTitle = jsonObject.optString("title");
                    }

                }
                if (!jsonObject.isNull("utype")) {
                    userType = jsonObject.optInt("utype");
                }
                if (!jsonObject.isNull("uid")) {
                    userUid = jsonObject.optString("uid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CommonUtils.logDebug(
                "TuiShong",
                "handleThePushInfo：whatType：" + whatType + " userType:" + userType
                        + " userUid:" + userUid);
        if (whatType == 1 && !StringUtils.isEmpty(strUrl) && !StringUtils.isEmpty(strTitle)) {
            if (qiandangFragment != null) {
                qiandangFragment.setGongGao(strUrl, strTitle);
            }
            ActivityLauncher.startMyWeb(this, strUrl, strTitle, true);
        }
        // utype 1 and any value other than 2 lead to no navigation.
        if (userType == 1) {
        } else if (userType == 2) {
            if (whatType == 2) {
                ActivityLauncher.startCenterInfo(this, "2");
            } else if (whatType == 3) {
                ActivityLauncher.startLawyerMainWithPush(context, "100");
            } else if (whatType == 4) {
                ActivityLauncher.startCommon(this, "https://app.example/api/chinalawyer/lawyer/ask_law.html?token=" + MyApplication
                                .getInstance().getUser().getToken(),
                        "");
            } else if (whatType == 5) {
                fromweituo = true;
                ActivityLauncher.startLawyerMainWithPush(context, "100");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 68 and 27 with result 100 both refresh the order list from the returned
        // data; the result is dropped when the order tab was never created.
        if (requestCode == 68 && resultCode == 100) {
            if (orderFragment != null) {
                orderFragment.updateListInfo(data);
            }
        } else if (requestCode == 27 && resultCode == 100) {
            if (orderFragment != null) {
                orderFragment.updateListInfo(data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bol;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first back press shows a toast and records the time; another within 2000 ms
            // opens the quit dialog. Back is always consumed by returning true, so the key never
            // finishes the activity by itself.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exit,
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                showDialogQuit();
            }
            bol = true;
        } else {
            bol = super.onKeyDown(keyCode, event);
        }
        return bol;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonUtils.logDebug("TuiShong", "handleThePushInfo：from onNewIntent");
        String pushJsonStr = intent.getStringExtra("pushJsonStr");
        // "100" asks for the order tab instead of carrying push data
        if (pushJsonStr != null && pushJsonStr.equals("100")) {
            toOrderFragment();
            // toweituo runs after the switch so it acts on the order tab, and clearing the flag
            // first keeps a later "100" intent from repeating it.
            if (fromweituo) {
                fromweituo = false;
                orderFragment.toweituo();
            }
        } else {
            handleThePushInfo(this, pushJsonStr);
        }
    }

    /**
     * Acts only when the order tab isn't already selected: it highlights the order text and icon,
     * resets the user tab, and sets the qiandan background to bg2 whatever mFlag holds.
     */
    public void toOrderFragment() {
        CommonUtils.logDebug("aaa", "---toOrderFragment");
        int colorDef = getResources().getColor(R.color.law_black2);
        int colorTab = getResources().getColor(R.color.app_maincolor);
        if (!curTag.equals(IndexLawyerOrder.TAG)) {
            showTabData(IndexLawyerOrder.TAG);
            tv_index_order.setTextColor(colorTab);
            tv_index_user.setTextColor(colorDef);
            iv_index_order.setImageResource(R.drawable.course_c);
            iv_index_user.setImageResource(R.drawable.user);
            tv_index_qiandan.setBackgroundResource(R.drawable.btn_lawyer_qiangdan_bg2);
        }
    }

    /**
     * Same pattern as toOrderFragment with the user tab highlighted and the order tab reset.
     */
    public void toUserFragment() {
        int colorDef = getResources().getColor(R.color.law_black2);
        int colorTab = getResources().getColor(R.color.app_maincolor);
        if (!curTag.equals(IndexLawyerUser.TAG)) {
            showTabData(IndexLawyerUser.TAG);
            tv_index_order.setTextColor(colorDef);
            tv_index_user.setTextColor(colorTab);
            iv_index_order.setImageResource(R.drawable.course);
            iv_index_user.setImageResource(R.drawable.user_c);
            tv_index_qiandan.setBackgroundResource(R.drawable.btn_lawyer_qiangdan_bg2);
        }
    }

    /**
     * Grays the order and user tabs and picks the qiandan background from mFlag, which the qiandan
     * fragment sets through callback.
     */
    public void toqiangdanFragment() {
        int colorDef = getResources().getColor(R.color.law_black2);
        if (!curTag.equals(IndexLawyerQiandan.TAG)) {
            showTabData(IndexLawyerQiandan.TAG);
            tv_index_order.setTextColor(colorDef);
            tv_index_user.setTextColor(colorDef);
            iv_index_order.setImageResource(R.drawable.course);
            iv_index_user.setImageResource(R.drawable.user);
            if (mFlag) {
                tv_index_qiandan.setBackgroundResource(R.drawable.btn_lawyer_qiandan_bg);
            } else {
                tv_index_qiandan.setBackgroundResource(R.drawable.btn_lawyer_qiangdan_bg2);
            }
        }
    }
}
