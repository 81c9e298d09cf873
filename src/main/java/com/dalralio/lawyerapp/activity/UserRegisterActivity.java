/*
 * Runs phone-number registration: a tap on register validates the inputs, checks the SMS code with
 * the server, sends the registration request, then logs in through the inherited startUserLogin.
 * Every request uses this activity as its callback, and onComplete dispatches on the numeric tag:
 * 10 sends the code, 11 verifies it, 12 registers. The validators store the trimmed inputs in the
 * phone, pwd, enter_pwd and code fields, which later steps read, so validation must run before
 * each request. A 60-second CountDownTimer locks the send-code button between sends.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

/**
 * 用户注册界面
 */
public class UserRegisterActivity extends BaseLoginActivity implements View.OnClickListener,
		ApiCallback
{

	/**
	 * Starts true, so the terms count as accepted until the user taps tv_xieyi to clear them.
	 * Registration is refused while this is false.
	 */
	private boolean xieyi_flag = true;
	/** 返回**/
	private ImageView back;
	/** 同意条款**/
	private TextView tv_xieyi;
	/** 手机号输入框**/
	private EditText et_phones;
	/** 密码输入框**/
	private EditText et_pwd;
	/**确认密码**/
	private EditText et_enter_pwd;
	/**验证码输入框**/
	private EditText et_code;
	/**发送验证码按钮**/
	TextView tv_code;
	/**注册按钮**/
	private TextView tv_register;
	/**律师APP注册协议**/
	private TextView  xieyi;
	/**
	 * Created anew on each send and kept so that onDestroy and a failed send can cancel it.
	 */
	private CountDownTimer myCountDownTime;
	
	/**
	 * Trimmed inputs, written by checkPhone and checkInputPwd and read later by the request
	 * methods and by the login after registration.
	 */
	private String phone;
	private String pwd;
	private  String enter_pwd;
	private String code;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.user_register );
		initView();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops pending ticks from updating tv_code after the activity is gone.
		if (myCountDownTime != null)
		{
			myCountDownTime.cancel();
		}
		super.onDestroy();
	}

	private void initView()
	{

		back = (ImageView) findViewById( R.id.iv_back );
		tv_xieyi = (TextView) findViewById( R.id.tv_xieyi );
		et_phones = (EditText) findViewById( R.id.et_phones );
		et_pwd = (EditText) findViewById( R.id.et_pwd );
		et_enter_pwd = (EditText) findViewById( R.id.et_enter_pwd );
		et_code = (EditText) findViewById( R.id.et_code );
		tv_code = (TextView) findViewById( R.id.tv_code );
		tv_register = (TextView) findViewById( R.id.tv_register );
		xieyi = (TextView) findViewById( R.id.xieyi );

		
		back.setOnClickListener( this );
		tv_xieyi.setOnClickListener( this );
		tv_code.setOnClickListener( this );
		tv_register.setOnClickListener( this );
		xieyi.setOnClickListener( this );
		
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		case R.id.iv_back:
			finishActivity();
			break;
			
		// Flips xieyi_flag and swaps the left icon so the picture matches the state.
		case R.id.tv_xieyi:
			
			if (xieyi_flag)
			{
				drawableLeft( tv_xieyi, R.drawable.lushi_ixon_wu );
				xieyi_flag = false;
			}else
			{
				drawableLeft( tv_xieyi, R.drawable.lushi_ixon_gou );
				xieyi_flag = true;
			}
			
			break;
			
		case R.id.xieyi:
		    ActivityLauncher.startUseHelpDetail( this, "律师APP注册协议", "5" );
			break;
			
		case R.id.tv_code://获取验证码的点击事件
			
			// checkPhone also refreshes the phone field that SendCode receives.
			boolean b1 = checkPhone();
			if (b1)
				SendCode(phone);
			break;
			
		case R.id.tv_register:
			
			// Order matters: checkPhone validates the format, then checkInputPwd refreshes all
			// four fields and checks presence, length and match. Only after both pass is the code
			// sent for verification.
			if (xieyi_flag)
			{
				boolean b = checkPhone();
				if (b&&checkInputPwd())
					CodeVerify(code,phone);//注册前的短信验证码校验
			}else
				CommonUtils.showShortToast( getApplicationContext(), "请同意上面《律师APP注册协议》" );
			
			break;
		default:
			break;
		}

	}
	/**
	 * 验证码校验
	 */
	private void CodeVerify(String code2,String phone2)
	{
		// Returns with a toast before the loading dialog is shown, so no dialog is left open.
		if (StringUtils.isEmpty( code2 ))
		{
			CommonUtils.showShortToast( this, getString( R.string.input_verification_code ) );
			return;
		}
		
		CommonUtils.showLoadingDialog( this, getResources().getString( R.string.wait ) );

        RequestParams params = ApiClient.createParams( "codeverify" );
        params.put( "contact", phone2 );
        params.put( "code", code2 );
        // Tag 11 equals REQ_CODE, so onComplete routes the reply to the verification branch.
        ApiClient.sendRequest( "https://api.example/service/index.php", 11, params, this );
		
	}

	/**
	 * 发送验证码
	 */
	private void SendCode(String contant)
	{
		// The timer starts before the request is sent; if the server reports failure, GetData
		// cancels it and re-enables the button.
		setCountDownTimer();//设置发送验证码的按钮状态
        CommonUtils.showLoadingDialog( this, getResources().getString( R.string.wait ) );

        RequestParams params = ApiClient.createParams( "sendcode" );
        params.put( "contact", contant );
        params.put( "type", 0 );
        ApiClient.sendRequest( "https://api.example/service/index.php", 10, params, this );
		
	}

	//设置发送验证码按钮状态的对象，一分钟之后可以继续点击
	private void setCountDownTimer()
	{
		tv_code.setEnabled( false );//让按钮不可点击
		 myCountDownTime = new CountDownTimer(60000, 1000)
		 {
			 @Override
			 public void onTick( long millisUntilFinished )
			 {
				 // Whole seconds left, e.g. 45300 ms gives 45. A last tick under one second yields
				 // 0 and leaves the label unchanged until onFinish resets it.
				 long s =  millisUntilFinished / 1000;
				 if (s > 0)
				 {
					 s = s%61;
					 tv_code.setText( s+getString( R.string.milliseond ) );
				}
			 }
			@Override
			public void onFinish() 
			{
				
				// Runs only when the full minute passes without a cancel.
				tv_code.setEnabled( true );
				tv_code.setText( getString( R.string.send_again ) );
			}
		 };
		
		 myCountDownTime.start();
		
	}

	private final static int REQ_SENDCODE = 10;
	private final static int REQ_CODE = 11;
	private final static int REQ_REGISTER =12;
	/**检查手机号，密码，验证码是否符合规则**/
	public boolean checkInputPwd()
	{
		// Kept in fields because ToRegistered and startUserLogin use them after the asynchronous
		// verification reply.
		phone = et_phones.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		enter_pwd = et_enter_pwd.getText().toString().trim();
		code = et_code.getText().toString().trim();
		
		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// empty phone, empty password, password shorter than 6 (e.g. "12345" fails), mismatched
		// confirmation, empty code. Phone format is not checked here; checkPhone covers that.
		if (phone.equals( "" ))
		{
			CommonUtils.showShortToast( getApplicationContext(), "请输入手机号" );
			return false;
		}else if (pwd.equals( "" ))
		{
			CommonUtils.showShortToast( getApplicationContext(), "请输入密码" );
			return false;
		}else if (pwd.length()<6)
		{
			CommonUtils.showShortToast( getApplicationContext(), "密码请输入至少6位" );
			return false;
		}else if (!enter_pwd.equals( pwd ))
		{
			CommonUtils.showShortToast( getApplicationContext(), "两次输入的密码不一致" );
			return false;
		}else if (code.equals( "" ))
		{
			CommonUtils.showShortToast( getApplicationContext(), "请输入验证码" );
			return false;
		}
		
		return true;
	}
	/**检查手机号码格式是否符合规则**/
	public boolean checkPhone()
	{
		// Empty input and a bad format get separate toasts; only a value accepted by
		// StringUtils.isMobile returns true.
		phone = et_phones.getText().toString().trim();
		if (phone.equals( "" ))
		{
			CommonUtils.showShortToast( getApplicationContext(), "输入手机账号不能为空" );
			return false;
		}else if (StringUtils.isMobile( phone ))
		{
			return true;
		}else 
		{
			CommonUtils.showShortToast( getApplicationContext(), "请输入正确的手机账号" );
			return false;
		}
	}
	
	/**
     * 设置TextView左侧的图标
     */
	public void drawableLeft( TextView view, int dwid )
	{

		Drawable drawable = getResources().getDrawable( dwid );
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable is first sized
		// to its minimum width and height.
		drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
		view.setCompoundDrawables( drawable, null, null, null );
	}

	@Override
	public void onComplete( String content, int tag )
	{
		switch ( tag )
		{
		case REQ_SENDCODE://点击发送验证码成功后的回调
			CommonUtils.dismissLoadingDialog();
			GetData(content);
			break;
		case REQ_CODE://注册前的验证码验证接口回调
			CommonUtils.dismissLoadingDialog();
			// Success is detected by a substring match on the raw body, in all upper or all lower
			// case, without parsing JSON.
			if (content.contains( "SUCCESS" )||content.contains( "success" ))
				ToRegistered();
			else
			    CommonUtils.showShortToast( this, getString( R.string.verification_error ) );
			break;
		// Unlike the other branches, this one leaves the dialog to RegisterData to close.
		case REQ_REGISTER:
			RegisterData(content);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 注册请求
	 */
	private void ToRegistered()
	{

        CommonUtils.showLoadingDialog( this, getResources().getString( R.string.wait ) );

        RequestParams params = ApiClient.createParams( "userregister" );
        params.put( "password", pwd );
        // The confirmation already matched pwd in checkInputPwd, so pwd is sent for both.
        params.put( "check_password", pwd );
        params.put( "type", 2 );
        params.put( "mobile", phone );
        params.put( "devicetype", "android" );
        params.put( "deviceid", MyApplication.deviceId );
        params.put( "nickname", "新用户" );

        ApiClient.sendRequest( "https://api.example/service/index.php", 12, params, this );
	}

	private void RegisterData(String content)
	{
		CommonUtils.dismissLoadingDialog();
		SelectItem bean = JsonParser.parseResult(content);
		// On success a login starts with the same phone and password, and loginSuccess or
		// loginFail later closes the loading dialog.
		if (bean.isChecked())
		{
			CommonUtils.showShortToast( this, "注册成功" );
			super.setIsShowProgress( true );
			startUserLogin( phone, pwd );
		}else
		{
			CommonUtils.showShortToast( this, bean.getText() );
		}
		
	}



	/**
     * 获取发送验证码的网络请求的回调，是否发送成功
     */
	private void GetData(String content)
	{
		CommonUtils.logError( "", "验证码是---"+content );
		SelectItem xinXiBean = JsonParser.parseResult( content );
		if (xinXiBean.isChecked())
		{
			CommonUtils.showShortToast( this , getString( R.string.code_ok ) );
		}else
		{
			// Cancelling prevents onFinish from running, so the button is re-enabled and
			// relabelled here by hand.
			if (myCountDownTime != null)
			{
				myCountDownTime.cancel();
				tv_code.setEnabled( true );
				tv_code.setText( getString( R.string.send_again ) );
				tv_code.setOnClickListener( this );
			}
			CommonUtils.showShortToast( this, getString( R.string.sendcode_error ) );
			
		}
		
	}

	@Override
	public void onError( Exception e, int tag )
	{
		CommonUtils.dismissLoadingDialog();
		// ApiErrorException maps to the not_network message and every other exception to
		// link_fall. The dialog is dismissed first in both cases.
		if (e instanceof ApiErrorException)
        {
			CommonUtils.showShortToast( this, getString( R.string.not_network ));
        }else
        {
        	CommonUtils.showShortToast( this, getString( R.string.link_fall ) );
        } 
		
	}

	public void onCancel()
	{
		
	}

	
	@Override
	public void loginFail( String result )
	{
		super.loginFail( result );
		CommonUtils.dismissLoadingDialog();
	}
	
	@Override
	public void loginSuccess( int uid )
	{
		super.loginSuccess( uid );
		CommonUtils.showShortToast( this, "登录成功" );
		CommonUtils.dismissLoadingDialog();
		// Closes the registration screen once the login succeeds.
		finish();
	}
}
