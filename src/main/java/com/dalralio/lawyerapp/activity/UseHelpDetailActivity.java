/*
 * Loads one agreement text from the server and shows it as HTML under a title. onCreate binds the
 * views and then calls getData, which subclasses override to choose the title and which agreement
 * to request. loadAgreement sends the request with code 120, and the response comes back through
 * httpListener to showAgreement. layoutId is the other hook that subclasses can override.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONObject;

/**
 * 协议详情：注册协议、服务协议、委托协议等，按编号（"number"）取协议内容显示
 */
public class UseHelpDetailActivity extends BaseActivity {

	/**
	 * Package-visible so subclasses can set it in getData.
	 */
	TextView tv_title;
	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// getData runs last, after both views are bound, because overrides write to tv_title.
		getData();
	}

	protected int layoutId() {
		return R.layout.use_help;
	}

	protected void getData() {
		// The intent's title is shown first; an empty one lets showAgreement fill in the server's
		// title.
		CommonUtils.setTextOrDefault(tv_title, getIntent().getStringExtra("title"), "");
		loadAgreement("Extras_agreement_help", "id", getIntent().getStringExtra("number"));
	}

	/** name 是 ApiClient 里的接口名，key/value 指定取哪一份协议 */
	final void loadAgreement(String name, String key, String value) {
		// The dialog is dismissed in both callbacks.
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams(name);
		params.put(key, value);
		ApiClient.sendRequest("https://api.example/index.php", 120, params, httpListener);
	}

	/** 标题以界面给的为准，没有时用协议自己的标题 */
	final void showAgreement(String result) {
		SelectItem item = JsonParser.parseResult(result);
		if (!item.isChecked()) {
			// A failed result puts the server message, or a generic failure text, in the content
			// area and leaves the title unchanged.
			tv_content.setText(StringUtils.isEmpty(item.getText()) ? getString(R.string.get_data_fail) : item.getText());
			return;
		}
		JSONObject data = null;
		try {
			data = new JSONObject(result).optJSONObject("data");
		} catch (Exception e) {
		}
		if (data == null) {
			tv_content.setText(getString(R.string.agreement_empty));
			return;
		}
		if (StringUtils.isEmpty(tv_title.getText())) {
			tv_title.setText(data.optString("title"));
		}
		String content = data.optString("content");
		if (StringUtils.isEmpty(content)) {
			tv_content.setText(getString(R.string.agreement_empty));
		} else {
			// The content is HTML and is rendered as styled text.
			tv_content.setText(Html.fromHtml(content));
		}
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			if (requestCode == 120) {
				showAgreement(result);
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(UseHelpDetailActivity.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(UseHelpDetailActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(UseHelpDetailActivity.this, getString(R.string.link_fall));
			}
		}
	};
}
