/*
 * Shows one quoting lawyer's details. When the user chooses that lawyer, the choice is confirmed
 * with the server and only then is the payment screen opened. The path runs from onClick to
 * toSelectLawyer, then to httpListener, which calls toPay on a successful SELECT_LAWYER reply. A
 * loading dialog covers the request and is dismissed in both callback paths. The lawyer, order id
 * and order number come from the launching intent, and a 100 from payment ends this screen with
 * 100 as well.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.HashMap;

/**
 * 服务模块2：一位报价律师（"info"）的详情。选定 TA 后按报价去付款（委托支付），
 * 付款并绑定律师后付款界面返回 100，本界面也以 100 结束交回服务模块1。
 */
public class ServeTemplet2Activity extends BaseActivity implements View.OnClickListener {

	/** 付款不足界面（startWeiTouLawyerPayLack）的请求码 */
	private static final int REQUEST_PAY = 26;
	/**
	 * Tags the select request; onComplete ignores replies under any other code.
	 */
	private static final int SELECT_LAWYER = 73;

	LawyerInfo info;
	private String orderId;
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serve_templet2);
		info = (LawyerInfo) getIntent().getSerializableExtra("info");
		orderId = getIntent().getStringExtra("OrderId");
		orderNo = getIntent().getStringExtra("order_no");
		// The lawyer is required because every view in setData reads from it.
		if (info == null) {
			CommonUtils.showShortToast(this, getString(R.string.lawyer_info_error));
			finish();
			return;
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_choose).setOnClickListener(this);
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_title), getIntent().getStringExtra("title"), "");
		setData();
	}

	private void setData() {
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_name), info.getName(), "---");
		((TextView) findViewById(R.id.tv_grade)).setText("LV" + info.getGrade());
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_company), info.getCompany(), "");
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_good_number), info.getGoodRate(), getString(R.string.comment_empty));
		((TextView) findViewById(R.id.tv_details)).setText(getString(R.string.templet_details,
				info.getPatientStar(), info.getCarefulStar(), info.getAttitudeStar()));
		((TextView) findViewById(R.id.tv_price)).setText(getString(R.string.templet_price, info.getPrice()));
		// The avatar URL is built for the head's pixel size in both directions, and half that size
		// is passed to the rounded display options.
		int size = getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh);
		DisplayImageOptions options = ImageOptions.createRoundedOptions(size / 2, R.drawable.header);
		ImageLoader.getInstance().displayImage(ImageOptions.buildImageUrl(info.getAvatar(), size, size, 2), (ImageView) findViewById(R.id.iv_image), options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_choose:
			toSelectLawyer();
			break;
		default:
			break;
		}
	}

	/** 选定这份报价，订单转为待付款 */
	final void toSelectLawyer() {
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("SelectLawyer");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		// Sends the quote's own id, not the lawyer's uid, so the server knows which quote was
		// picked.
		params.put("id", info.getId());
		ApiClient.sendRequest("https://api.example/service/index.php", SELECT_LAWYER, params, httpListener);
	}

	/** 按报价付款，付款后由付款界面绑定这位律师 */
	final void toPay() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Amount and real amount are both the quoted price and the discount is "0", so a quote of
		// 500 gives 500, 500 and 0.
		map.put("amount", info.getPrice());
		map.put("real_amount", info.getPrice());
		map.put("youhuiprice", "0");
		map.put("pay_orderno", orderNo);
		map.put("orderid", orderId);
		ActivityLauncher.startWeiTouLawyerPayLack(this, info, WeiTouLawyerPayLackActivity.FROM_WEITUO, map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 100 from payment is passed on so module 1 also closes with 100.
		if (requestCode == REQUEST_PAY && resultCode == 100) {
			setResult(100);
			finishActivity();
		}
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {
			// Dismissed before anything else so no reply leaves the dialog open.
			CommonUtils.dismissLoadingDialog();
			if (requestCode == SELECT_LAWYER) {
				SelectItem item = JsonParser.parseResult(result);
				// Payment starts only after the server accepts the choice; on refusal the server's
				// text is shown, or a generic failure when that text is empty.
				if (item.isChecked()) {
					toPay();
				} else {
					CommonUtils.showShortToast(ServeTemplet2Activity.this,
							StringUtils.isEmpty(item.getText()) ? getString(R.string.templet_select_fail) : item.getText());
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			// Unknown API errors get a dialog with their message; network errors and anything else
			// get a short toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(ServeTemplet2Activity.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(ServeTemplet2Activity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(ServeTemplet2Activity.this, getString(R.string.link_fall));
			}
		}
	};
}
