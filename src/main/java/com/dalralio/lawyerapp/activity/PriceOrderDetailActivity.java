/*
 * Shows a consultation order to a lawyer and lets them submit a price and a plan for it. onCreate
 * reads the Order extra and finishes if it is missing; otherwise it fills the labels and calls
 * getStatus. getStatus locks the inputs and asks the server (request 235) for an existing quote.
 * If one exists, its values are shown read-only; if the reply is not "success", cannot be parsed
 * or the request fails, canBaojia unlocks editing. Commit runs toBaojia, which validates both
 * fields and sends the quote (request 84); success closes the screen.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private TextView tv_zixunType;
	private TextView tv_info;
	private TextView tv_commit;
	EditText et_baojia,et_content;
	private Order info = null;

	/**
	 * Unlocks editing. It is called when the server reports no quote, the reply cannot be parsed,
	 * or the lookup request fails.
	 */
	final void canBaojia() {

		tv_commit.setVisibility(View.VISIBLE);
		et_baojia.setEnabled(true);
		et_content.setEnabled(true);
	}

	/**
	 * The inputs are locked before the request, so nothing can be submitted until the server
	 * answers. The order name serves as the id.
	 */
	private void getStatus(){ 
		tv_commit.setVisibility(View.INVISIBLE);
		et_baojia.setEnabled(false);
		et_content.setEnabled(false);
		CommonUtils.showLoadingDialog(this,"请稍后...");
		RequestParams params = ApiClient.createParams("getBaoJiaInfo");

		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("id", info.getOrderName());
		ApiClient.sendRequest("https://api.example/service/index.php", 235, params, httpListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.price_order_detail);

		// The order arrives serialized under the extra "info".
		info = (Order) getIntent().getSerializableExtra("info");
		if (info == null) {

			CommonUtils.showShortToast(this, "订单信息有误");
			this.finish();
		} else {

			initView();
			initListenter();
			getStatus();
			
		}
		
	}

	private void initListenter() {

		back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.iv_back);
		tv_zixunType = (TextView) findViewById(R.id.tv_zixunType);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		et_baojia = (EditText) findViewById(R.id.et_baojia);
		et_content = (EditText) findViewById(R.id.et_content);
		// The order's progress value is mapped to a service name and shown in parentheses.
		tv_zixunType.setText("(" + LabelUtils.getServiceName(info.getProgress()) + ")");
		List list = info.getItems();
		// Joins the items with newlines and no trailing separator; for example, ["A","B"] becomes
		// "A\nB". Each item is cast to String.
		String info_msg = "";
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (!info_msg.equals("")) {
					info_msg = info_msg + "\n"; 
				}
				info_msg = info_msg + (String) list.get(i);
			}

		}
		tv_info.setText(info_msg);
	}

	private void toBaojia() {

		String baojia = et_baojia.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		// Returns after a toast, without sending anything, if either field is empty after
		// trimming; the price is checked first.
		if (StringUtils.isEmpty(baojia)) {
			CommonUtils.showShortToast(this, "请先填写报价");
			return;
		}
		if (StringUtils.isEmpty(content)) {

			CommonUtils.showShortToast(this, "请先填写您的方案");

			return;
		}

		CommonUtils.showLoadingDialog(this,"请稍后...");

		RequestParams params = ApiClient.createParams("lawyerBaojia");

		params.put("token", MyApplication.getInstance().getUser().getToken());
		// advice_type is always "2", and id is the same order name used by getStatus.
		params.put("advice_type","2");
		params.put("id", info.getOrderName());
		params.put("money", baojia);
		params.put("plan", content);
		ApiClient.sendRequest("https://api.example/service/index.php", 84, params, httpListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_commit:
			toBaojia();
			break;
		default:
			break;
		}
	}
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {

			if (requestCode == 84) {

				CommonUtils.dismissLoadingDialog();
				// The parsed item's checked flag marks success and its text holds the server
				// message. An empty message falls back to a generic failure toast.
				SelectItem six = JsonParser.parseResult(result);
				if (six.isChecked()) {

					CommonUtils.showShortToast(PriceOrderDetailActivity.this, "报价成功");
					finishActivity();
				} else {

					String message = six.getText();
					
					if (!StringUtils.isEmpty(message)) {

						CommonUtils.showShortToast(PriceOrderDetailActivity.this, message);
					} else {

						CommonUtils.showShortToast(PriceOrderDetailActivity.this, "报价失败");
					}
				}
			}
			
			if (requestCode == 235) {

				CommonUtils.dismissLoadingDialog();
				JSONObject json;
				// This flag is true only when the server returns an existing quote. Then the
				// fields are filled and stay locked; otherwise canBaojia unlocks them.
				boolean fastmall = false;
				try {
					json = new JSONObject(result);
					if (json.optString("result").equals("success")) {
						fastmall = true;
						et_baojia.setText(json.optString("money"));
						et_content.setText(json.optString("plan"));
					} else {
						fastmall = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!fastmall) {
					canBaojia();
				}
				
				
				
			}

		}

		@Override
		public void onError(Exception error, int requestCode) {

			CommonUtils.dismissLoadingDialog();
			if (requestCode == 84) {

				CommonUtils.dismissLoadingDialog();
			}
			// A failed lookup still unlocks editing, so the lawyer can enter a quote.
			if (requestCode == 235) {

				canBaojia();
			}

			if (error instanceof ApiUnknownException) { 
				DialogUtils.showErrorDialog(PriceOrderDetailActivity.this, error.getMessage());
			}

			// Every error ends in a toast: a no-network message for ApiErrorException and a
			// connection-failure message for any other type.
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(PriceOrderDetailActivity.this, getString(R.string.not_network));
			} else {

				CommonUtils.showShortToast(PriceOrderDetailActivity.this, getString(R.string.link_fall));
			}

		}

		public void onCancel() {

		}
	};

}
