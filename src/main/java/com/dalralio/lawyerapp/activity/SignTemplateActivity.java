/*
 * Renders the signed-in user's name as four signature templates, lets the user pick one template
 * and an ink colour, and then uploads a picture of the chosen signature. Pressing the right
 * top-bar button removes that button's listener, captures layout_sign as a PNG, and uploads it
 * with request code 21. The image id in the reply is then sent in a GetSign request with code 40.
 * httpListener tells the two replies apart by that code. Each failure path puts the listener back,
 * while a successful GetSign sets result 100 and finishes the activity.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class SignTemplateActivity extends BaseActivity implements View.OnClickListener {

	private TopBarView top_view;
	TextView tv_right;
	private RelativeLayout layout_sign;
	/**
	 * tvSigns and tvSelectedFlags are parallel arrays: the same index identifies one template's
	 * text and its selection marker.
	 */
	private TextView tvSigns[]=new TextView[4];
	private TextView tvSelectedFlags[]=new TextView[4];
	private RelativeLayout rl_ttf1,rl_ttf2,rl_ttf3,rl_ttf4;
	private TextView red,black,bluk;
	
	/**
	 * Starts at 0, so the first template counts as selected, and showText(0) does nothing until
	 * another template has been chosen.
	 */
	private int currentShowText=0;
	/**
	 * Colour codes used by setColor and onClick: 0 is red, 1 is black, 2 is blue.
	 */
	private int currentColor=0;
	private String name="";
	
	private final String photo_dir= AppConfig.externalDir+"/"+"LawyerApp"+"/qianming";
    String imgId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_template);
		initView();
		name = MyApplication.getInstance().getUser().getName();
		initSignText();
  
	}
	
	private void initSignText(){
		// first template arranges the name's characters as a four-cell seal
		if(name.length()==2){	
			tvSigns[0].setText("之"+name.charAt(0)+"印"+name.charAt(1));		
		}else if(name.length()==3){			
			tvSigns[0].setText(""+name.charAt(2)+name.charAt(0)+"印"+name.charAt(1));
		}else if(name.length()>=4){			
			tvSigns[0].setText(""+name.charAt(2)+name.charAt(0)+name.charAt(3)+name.charAt(1));			
		}
		tvSigns[1].setText(name);
		tvSigns[2].setText(name);
		// Fonts are loaded from the app assets for the third and fourth templates, while the
		// second template keeps the default typeface.
		Typeface t = Typeface.createFromAsset(getAssets(),"fonts/fangsong.ttf");
		tvSigns[2].setTypeface(t);
		tvSigns[3].setText(name);
		Typeface t1 = Typeface.createFromAsset(getAssets(),"fonts/hangkai.ttf");
		tvSigns[3].setTypeface(t1);
	}

	private void initView(){
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.template_title));
		tv_right=top_view.getTv_right();
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("采用");
		tv_right.setOnClickListener(this);

		layout_sign=(RelativeLayout) findViewById(R.id.layout_sign);
		tvSigns[0]=(TextView) findViewById(R.id.tv_sign1);
		tvSigns[1]=(TextView) findViewById(R.id.tv_sign2);
		tvSigns[2]=(TextView) findViewById(R.id.tv_sign3);
		tvSigns[3]=(TextView) findViewById(R.id.tv_sign4);
		
		rl_ttf1=(RelativeLayout) findViewById(R.id.rl_ttf1);
		rl_ttf2=(RelativeLayout) findViewById(R.id.rl_ttf2);
		rl_ttf3=(RelativeLayout) findViewById(R.id.rl_ttf3);
		rl_ttf4=(RelativeLayout) findViewById(R.id.rl_ttf4);

		tvSelectedFlags[0]=(TextView) findViewById(R.id.tv_ttf1);
		tvSelectedFlags[1]=(TextView) findViewById(R.id.tv_ttf2);
		tvSelectedFlags[2]=(TextView) findViewById(R.id.tv_ttf3);
		tvSelectedFlags[3]=(TextView) findViewById(R.id.tv_ttf4);

		red=(TextView) findViewById(R.id.tv_red_color);
		black=(TextView) findViewById(R.id.tv_black_color);
		bluk=(TextView) findViewById(R.id.tv_bluk_color);

		top_view.getIv_left().setOnClickListener(this);
		rl_ttf1.setOnClickListener(this);
		rl_ttf2.setOnClickListener(this);
		rl_ttf3.setOnClickListener(this);
		rl_ttf4.setOnClickListener(this);
		red.setOnClickListener(this);
		black.setOnClickListener(this);
		bluk.setOnClickListener(this);
	}
	
	
	/**
	 * Always sets the text colour, but swaps the background drawable only for templates 0 and 1,
	 * so templates 2 and 3 keep their backgrounds. Any colour code other than 0–2 leaves the view
	 * unchanged.
	 */
	private void setColor(int currentColor,TextView v){
		switch (currentColor) {
		case 0:
			v.setTextColor(Color.RED);
			if(currentShowText==0){
				v.setBackgroundResource(R.drawable.red_bg1);
			}else if(currentShowText==1){
				v.setBackgroundResource(R.drawable.reb_bg2);
			}
			
			break;

    	case 1:
    		v.setTextColor(Color.BLACK);
			if(currentShowText==0){
				v.setBackgroundResource(R.drawable.black_bg1);
			}else if(currentShowText==1){
				v.setBackgroundResource(R.drawable.black_bg2);
			}
			break;
			
	    case 2:
		    v.setTextColor(Color.BLUE);
			if(currentShowText==0){
				v.setBackgroundResource(R.drawable.blue_bg1);
			}else if(currentShowText==1){
				v.setBackgroundResource(R.drawable.blue_bg2);
			}
		    break;
		default:
			break;
		}
	}
	
	/**
	 * Makes only the chosen template VISIBLE and hides the others with GONE, so the later capture
	 * of layout_sign contains one signature. Colour changes apply only to the visible template, so
	 * the current colour is reapplied here. The markers use INVISIBLE rather than GONE, so they
	 * keep their space.
	 */
	private void showText(int index){
		if(currentShowText!=index){
			currentShowText=index;
		}else{
			return;
		}
		for(int i=0;i<tvSigns.length;i++){
			if(i==currentShowText){
				tvSigns[i].setVisibility(View.VISIBLE);
				setColor(currentColor, tvSigns[i]);
				tvSelectedFlags[i].setVisibility(View.VISIBLE);
			}else{
				tvSigns[i].setVisibility(View.GONE);
				tvSelectedFlags[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int code) {
			// Code 21 is the upload reply. It fails on a literal "FAIL", on a result other than
			// "success", or on an empty image id, and in each case the button listener is
			// restored.
			if (code == 21) {
				if (!result.equalsIgnoreCase("FAIL")) {
					JSONObject rootjj = null;
					try {
						rootjj = new JSONObject(result);
						if (!rootjj.optString("result").equals("success"))
						{
							tv_right.setOnClickListener(SignTemplateActivity.this);
							CommonUtils.showShortToast(SignTemplateActivity.this, "图片上传失败");
							CommonUtils.dismissLoadingDialog();
							return;
						}
						JSONObject jObject = rootjj.optJSONObject("data");
						imgId = jObject.optString("imageid");
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSON parse error clears imgId, so the check below takes the failure
						// branch.
						imgId = "";
					}
					if(!imgId.equals("")&&imgId!=null){
						getSign();
					}else{
						tv_right.setOnClickListener(SignTemplateActivity.this);
						CommonUtils.showShortToast(SignTemplateActivity.this, "图片上传失败");
					}
					// getSign only sends the request, so the loading dialog closes before the
					// GetSign reply arrives.
					CommonUtils.dismissLoadingDialog();

				}else{
					tv_right.setOnClickListener(SignTemplateActivity.this);
					CommonUtils.showShortToast(SignTemplateActivity.this, "图片上传失败");
					CommonUtils.dismissLoadingDialog();
				}
			}else if (code == 40) {
				SelectItem result2 = JsonParser.parseResult(result);
				boolean b = result2.isChecked();
				if (b) {
					CommonUtils.showShortToast(SignTemplateActivity.this, "保存成功");
					SignTemplateActivity.this.setResult(100);
					SignTemplateActivity.this.finish();
				} else {
					String message = result2.getText();
					tv_right.setOnClickListener(SignTemplateActivity.this);
					if(StringUtils.isEmptyString(message)){
						CommonUtils.showShortToast(SignTemplateActivity.this, "保存失败");
					}else{
						CommonUtils.showShortToast(SignTemplateActivity.this, message);
					}
				}
			}
		}

		@Override
		public void onError(Exception error, int code) {
			CommonUtils.dismissLoadingDialog();
			tv_right.setOnClickListener(SignTemplateActivity.this);
			// An ApiUnknownException shows a dialog and then also falls through to the final
			// toast. ApiErrorException returns after its own toast.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(SignTemplateActivity.this,
						error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(SignTemplateActivity.this,
						getString(R.string.not_network));
				return;
			}
			CommonUtils.showShortToast(SignTemplateActivity.this,
					getString(R.string.link_fall));
		}

		public void onCancel() {
		}
	};

	/**
	 * Request code 40 routes the reply to the GetSign branch of httpListener. imgId must already
	 * hold the id returned by the upload.
	 */
	final void getSign() {
		RequestParams entity = ApiClient.createParams("GetSign");
		entity.put("token", MyApplication.getInstance().getUser().getToken());
		entity.put("do_type", "1");
		entity.put("type", "1");
		entity.put("img_id", imgId);
		ApiClient.sendRequest("https://api.example/service/index.php", 40, entity,
				httpListener);
	}
	/**
	 * Sends the image file under the "image" key with request code 21. If adding the file throws,
	 * the request is still sent without it.
	 */
	private void uplaodImageFile(File file){
		RequestParams entity=null;
		entity=ApiClient.createParams("Upload_img");
		entity.put("token", MyApplication.getInstance().getUser().getToken());
		entity.put("type", "image");
		entity.put("filename", "image");
		try {
			entity.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ApiClient.sendRequest("https://api.example/service/index.php", 21, entity, httpListener);
	}

	/**
	 * The selected colour swatch is shown at 50 by 50 and the other swatches at 40. checkBlue and
	 * checkRed follow the same scheme.
	 */
	public void checkBlack(){
		LinearLayout.LayoutParams blackLp =
				(LinearLayout.LayoutParams) black.getLayoutParams();
		blackLp.height=50;
		blackLp.width=50;
		black.setLayoutParams(blackLp);

		LinearLayout.LayoutParams blukLp =
				(LinearLayout.LayoutParams) bluk.getLayoutParams();
		blukLp.height=40;
		blukLp.width=40;

		bluk.setLayoutParams(blukLp);


		LinearLayout.LayoutParams radLp =
				(LinearLayout.LayoutParams) red.getLayoutParams();
		radLp.height=40;
		radLp.width=40;
	}

	public void checkBlue(){
		LinearLayout.LayoutParams blukLp1 =
				(LinearLayout.LayoutParams) bluk.getLayoutParams();
		blukLp1.height=50;
		blukLp1.width=50;
		bluk.setLayoutParams(blukLp1);


		LinearLayout.LayoutParams blackLp =
				(LinearLayout.LayoutParams) black.getLayoutParams();
		blackLp.height=40;
		blackLp.width=40;
		black.setLayoutParams(blackLp);


		LinearLayout.LayoutParams radLp =
				(LinearLayout.LayoutParams) red.getLayoutParams();
		radLp.height=40;
		radLp.width=40;
	}

	public void checkRed(){

		LinearLayout.LayoutParams blukLp =
				(LinearLayout.LayoutParams) bluk.getLayoutParams();
		blukLp.height=40;
		blukLp.width=40;
		bluk.setLayoutParams(blukLp);

		LinearLayout.LayoutParams blackLp =
				(LinearLayout.LayoutParams) black.getLayoutParams();
		blackLp.height=40;
		blackLp.width=40;
		black.setLayoutParams(blackLp);

		LinearLayout.LayoutParams radLp =
				(LinearLayout.LayoutParams) red.getLayoutParams();
		radLp.height=50;
		radLp.width=50;
		red.setLayoutParams(radLp);

	}


	@Override
	public void onClick(View v) {
		// These two checks and the switch below are not exclusive. The top-bar clicks fall through
		// to the switch's default branch.
		if(v.getId() == top_view.getIv_left().getId())
		{
			finishActivity();
		}

		if (v.getId() == tv_right.getId()) {
			// The listener is removed before saving so repeated taps cannot start a second upload.
			// Every failure path sets it back.
			tv_right.setOnClickListener(null);
			save();
		}

		switch (v.getId()) {
		case R.id.tv_black_color:
			currentColor=1;
			// Recolours only the template currently shown; the hidden ones are recoloured when
			// showText makes them visible.
			setColor(currentColor, tvSigns[currentShowText]);
			checkBlack();
			break;
			
		case R.id.tv_red_color:
			currentColor=0;
			setColor(currentColor, tvSigns[currentShowText]);
			checkRed();
			break;

		case R.id.tv_bluk_color:
			currentColor=2;
			setColor(currentColor, tvSigns[currentShowText]);
			checkBlue();
			break;
			
		case R.id.rl_ttf1:
			showText(0);
			break;
			
		case R.id.rl_ttf2:
			showText(1);
			break;
				
		case R.id.rl_ttf3:
			showText(2);
			break;
				
		case R.id.rl_ttf4:
			showText(3);
			break;
				

		default:
			break;
		}
		
	}
	/**
	 * The capture contains only the visible template because showText hides the others. The PNG is
	 * written under the same file name on every save. A failed capture or write restores the
	 * button without showing any message.
	 */
	public void save(){
		Bitmap bitmap = BitmapUtils.captureView(layout_sign);
		if (bitmap == null)
		{
			tv_right.setOnClickListener(this);
		}else{			
			File file = BitmapUtils.saveBitmapToFile(bitmap, photo_dir, "signTemplate.png");
			if (file != null) {
				CommonUtils.showLoadingDialog(this, getString(R.string.wait));
				uplaodImageFile(file);
			} else {
				tv_right.setOnClickListener(this);
			}
		}
	}
	
}
