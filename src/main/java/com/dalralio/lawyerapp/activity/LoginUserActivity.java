/*
 * Lets a person pick the user or lawyer side, then shows one shared full-screen login popup whose
 * labels and actions follow that choice. Tapping tv_user or tv_lawyer sets type and opens the
 * popup. Its login button passes the trimmed phone and password to the base class's start methods,
 * and the success callback routes to the matching main screen. User logins go there directly,
 * while lawyer logins first start an IM login and wait for the SDK-connect broadcast caught by the
 * inner receiver. A downward fling closes the popup, and onStart skips the screen for a user who
 * is already logged in with a token.
 */
package com.dalralio.lawyerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.im.login.ImLoginHelper;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.PrefsHelper;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.FullScreenPopup;

/**
 * 登录界面
 *
 */
public class LoginUserActivity extends BaseLoginActivity implements OnClickListener {

    /**
     * Built once, on the first call to loginDialog(), then reused for both sides; the click
     * handlers and the fling listener assume it already exists.
     */
    FullScreenPopup loginDialog;
    /**
     * Kept from the last login attempt so loginSuccess can read them after the base class reports
     * success.
     */
    String loginPhone;
    String loginPassword;
    private TextView tv_lawyer;
    private TextView tv_user;
    private TextView tv_login_type;
    private TextView tv_register;
    private boolean isRemberpaw = true;
    /**
     * Stays -1 until a side button is tapped; the popup handlers treat any value other than 0 as
     * the lawyer side.
     */
    int type = -1; //0 用户端 ，1是律师端
    Context mContext;
    private YunLoginReceiver yunLoginReceiver;
    /**
     * Forwarded to whichever main screen toMainAc opens; it is null if the launching intent had no
     * such extra.
     */
    private String pushJsonStr = "";
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Consumes and forwards touches to the gesture detector only until a downward fling has
        // closed the popup; after that, touches pass through until loginDialog() clears isHandle
        // on the next show.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isResume = false;
            if (mGD != null && isHandle == false) {
                isResume = true;
                mGD.onTouchEvent(event);
            }
            return isResume;
        }
    };
    /**
     * Minimum vertical travel, in pixels, a fling needs before it counts as a swipe.
     */
    private final int MAJOR_MOVE = 150;
    /**
     * Set by the first qualifying downward fling so a single swipe calls dismiss once; reset each
     * time the popup is shown.
     */
    boolean isHandle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.login_new);
        // Read before the views are set up so both toMainAc paths can pass it on.
        pushJsonStr = getIntent().getStringExtra("pushJsonStr");
        initView();
        initListener();
        initGD();
        // The receiver must be registered here and unregistered in onDestroy; a lawyer login only
        // leaves this screen when that broadcast arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yuntongxun.Intent_Action_SDK_CONNECT");
        yunLoginReceiver = new YunLoginReceiver();
        registerReceiver(yunLoginReceiver, filter);
    }

    // 初始化手势检测器
    private void initGD() {
        SimpleOnGestureListener listener = new SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                boolean flag = false;
                // Despite its name, this holds vertical distance; for example, touch-down at y=100
                // and release at y=300 gives 200, which passes the 150 threshold.
                int gestureX = (int) (e2.getY() - e1.getY());
                // The vertical speed must also dominate: with velocityY 1200 and velocityX 300 the
                // fling counts as vertical, but an upward one returns true without dismissing.
                if (Math.abs(gestureX) > MAJOR_MOVE
                        && Math.abs(velocityY) > Math.abs(velocityX)) {
                    flag = true;
                    // 纵向速度大于0,并且纵向速度的绝对值大于横向速度,说明手势向下
                    if (velocityY > 0 && !isHandle) {
                        isHandle = true;
                        loginDialog.dismiss();
                    }
                }
                return flag;
            }
        };
        if (listener != null) {
            mGD = new GestureDetector(this, listener);
        }
    }

    GestureDetector mGD = null;

    private void initListener() {
        tv_user.setOnClickListener(this);
        tv_lawyer.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_lawyer = (TextView) findViewById(R.id.tv_lawyer);

    }

    /**
     * 根据类型进行跳转
     */
    final void toMainAc(String userType) {
        // userType must not be null; a value other than "0" or "1" opens nothing and leaves this
        // screen showing.
        if (userType.equals("0")) {//用户端
            ActivityLauncher.startMainWithPush(LoginUserActivity.this, pushJsonStr);
            finish();
        } else if (userType.equals("1")) {//律师端
            ActivityLauncher.startLawyerMainWithPush(LoginUserActivity.this, pushJsonStr);
            finish();
        }
    }


    @Override
    public void finishByBroadcase() {

    }


    /**
     * Builds the popup view and its listeners only on the first call; every call then relabels it
     * for the current type and shows it anchored to tv_user.
     */
    protected void loginDialog() {
        if (loginDialog == null) {
            View view = LayoutInflater.from(LoginUserActivity.this).inflate(R.layout.login_new_dialog, null);
            view.setOnTouchListener(touchListener);
            ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
            tv_login_type = (TextView) view.findViewById(R.id.tv_login_type);
            tv_register = (TextView) view.findViewById(R.id.tv_register);
            TextView tv_forget_pwd = (TextView) view.findViewById(R.id.tv_forget_pwd);
            TextView tv_register = (TextView) view.findViewById(R.id.tv_register);
            tv_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            final EditText et_phone = (EditText) view.findViewById(R.id.et_phones);
            final EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
            TextView tv_login = (TextView) view.findViewById(R.id.tv_login);
            //返回
            iv_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                }
            });
            //忘记密码
            tv_forget_pwd.setOnClickListener(new OnClickListener() {
                // Type 0 opens password recovery with "1"; any other type uses "2".
                @Override
                public void onClick(View v) {
                    //跳转
                    if (type == 0) {
                        ActivityLauncher.startFindPwd(LoginUserActivity.this, "1");
                    } else {
                        ActivityLauncher.startFindPwd(LoginUserActivity.this, "2");
                    }
                    loginDialog.dismiss();
                }
            });
            //注册
            tv_register.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        ActivityLauncher.startUserRegister(LoginUserActivity.this);
                    } else {
                        ActivityLauncher.startLawyerRegisterAlter(LoginUserActivity.this);
                    }

                    loginDialog.dismiss();
                }
            });
            //登录
            tv_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String et_phoneS = et_phone.getText().toString().trim();
                    String et_pwdS = et_pwd.getText().toString().trim();
                    // Fields containing only spaces count as empty because the text is trimmed
                    // first.
                    if (et_phoneS.equals("") || et_pwdS.equals("")) {
                        Toast.makeText(getApplicationContext(), "手机账号或密码不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both branches hide the keyboard and show progress before the
                        // asynchronous-style start call; only the start method differs by type.
                        if (type == 0) {
                            CommonUtils.hideKeyboard(mContext, et_pwd);
                            setIsShowProgress(true);
                            startUserLogin(et_phoneS, et_pwdS);
                        } else {
                            CommonUtils.hideKeyboard(mContext, et_pwd);
                            setIsShowProgress(true);
                            startLawyerLogin(et_phoneS, et_pwdS);
                        }
                        loginPhone = et_phoneS;
                        loginPassword = et_pwdS;
                    }
                }
            });
            loginDialog = new FullScreenPopup(LoginUserActivity.this, tv_user, view);
        }
        // Relabeled on every show because one popup instance serves both sides; type -1 leaves the
        // previous labels.
        if (type == 0) {
            tv_login_type.setText("用户端");
            tv_register.setText("新用户注册");
        } else if (type == 1) {
            tv_login_type.setText("律师端");
            tv_register.setText("新律师注册");
        }
        loginDialog.showPopup();
        // Re-arms the swipe-to-dismiss gesture for this showing.
        isHandle = false;
    }

    @Override
    public void loginFail(String errorInfo) {
        super.loginFail(errorInfo);
    }

    @Override
    public void loginSuccess(int number) {
        super.loginSuccess(number);
        // Only when the base class passes 0 are the remember preferences written.
        if (number == 0) {
            if (isRemberpaw) {
                PrefsHelper pref = PrefsHelper.getInstance(mContext);
                String s = "true";
                pref.put("rember", s);
                String valuePhone = CommonUtils.base64Encode(loginPhone);
                String valuePaw = CommonUtils.base64Encode(loginPassword);
                pref.put("Phone_num", valuePhone);
                pref.put("Phone_Paw", valuePaw);
            } else {
                PrefsHelper pref = PrefsHelper.getInstance(mContext);
                String s = "false";
                pref.put("rember", s);
            }

        }
        CommonUtils.showShortToast(mContext, getString(R.string.login_success));
        // Result code 100 is set before any navigation, so a caller waiting for a result sees it
        // even on the lawyer path.
        setResult(100);
        if (type == 0) {
            toMainAc(MyApplication.getInstance().getUser().getUserType());
        } else if (type == 1) {
            // The lawyer path does not navigate here; the loading dialog stays until
            // YunLoginReceiver gets the connect result.
            ImLoginHelper.login(MyApplication.getInstance().getUser().getImAccount());
            CommonUtils.showLoadingDialog(LoginUserActivity.this, "正在登录初始化，请稍后...");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 用户端
            case R.id.tv_user:
                type = 0;
                loginDialog();
                break;
            case R.id.tv_lawyer:
                type = 1;
                loginDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (yunLoginReceiver != null) {
            unregisterReceiver(yunLoginReceiver);
            yunLoginReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final UserInfo user = MyApplication.getInstance().getUser();
        // All three checks must pass, so a stored user without a token still sees the login
        // screen.
        if (user != null && MyApplication.getInstance().isLoggedIn() && !StringUtils.isEmpty(user.getToken())) {
            toMainAc(user.getUserType());
        }
    }

    class YunLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yuntongxun.Intent_Action_SDK_CONNECT")) {
                // 取消进度对话框
                CommonUtils.dismissLoadingDialog();
                // A missing "error" extra defaults to 0, which falls into the failure branch.
                int cord = intent.getIntExtra("error", 0);
                // 判断SDK初始化是否成功
                if (cord == 200) {
                    // Only a code of 200 counts as a successful IM start and continues to the main
                    // screen.
                    toMainAc(MyApplication.getInstance().getUser().getUserType());
                } else {
                    // Any other code marks the app as logged out, so the next onStart will not
                    // skip this screen.
                    MyApplication.getInstance().setLoggedIn(false);
                    CommonUtils.logDebug("YunLoginReceiver", "cord:" + cord);
                    CommonUtils.showShortToast(mContext, "云通讯登录初始化失败");
                }
            }
        }
    }
}
