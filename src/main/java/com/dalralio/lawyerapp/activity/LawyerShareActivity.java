/*
 * Share page offering four share targets and a QR code. onCreate looks up the views, then
 * registers this activity as their click listener, builds a single ListItem share model and
 * renders the QR bitmap into iv_code. onClick hands that same model to the ShareHelper method for
 * the tapped target, or finishes on back.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.ListItem;
import com.dalralio.lawyerapp.utils.QrCodeGenerator;
import com.dalralio.lawyerapp.utils.ShareHelper;

public class LawyerShareActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout wechat, wechat_friends, QQ, sina;
	private ImageView back;
	private ShareHelper shareUtil;
	private ImageView iv_code;// 二维码

	private ListItem shareModel;// 分享模型数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_share);
		initView();
		// Listeners are attached after initView because the fields it fills are null until then.
		initListener();
		initShare();
		initcode();
	}

	private void initcode() {
		// The encoded address is a fixed constant, so the QR image is the same on every launch.
		String urlStr = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dalralio.lawyerapp";
		Bitmap mbitmapcode = QrCodeGenerator.createQrBitmap(urlStr);
		iv_code.setImageBitmap(mbitmapcode);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		wechat = (LinearLayout) findViewById(R.id.wechat);
		wechat_friends = (LinearLayout) findViewById(R.id.wechat_friends);
		QQ = (LinearLayout) findViewById(R.id.QQ);
		sina = (LinearLayout) findViewById(R.id.sina);

		iv_code = (ImageView) findViewById(R.id.iv_code);
	}

	private void initListener() {
		back.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechat_friends.setOnClickListener(this);
		QQ.setOnClickListener(this);
		sina.setOnClickListener(this);
	}

	/**
	 * shareUtil is created only while still null, so repeated calls reuse one helper while the
	 * model is rebuilt each time.
	 */
	public void initShare() {
		if (shareUtil == null) {
			shareUtil = new ShareHelper(LawyerShareActivity.this);
		}
		shareModel = new ListItem();
		shareModel.setTitle(getString(R.string.app_name));
		shareModel
				.setDetail("http://dev.example/api/lawyer/download.html");
		shareModel.setSummary(getString(R.string.lawyer_share_content));
		// The subtitle appends the download page address to the share text, whereas detail holds
		// the address alone.
		shareModel.setSubtitle(getString(R.string.lawyer_share_content)
				+ "http://dev.example/api/lawyer/download.html");
		shareModel.setEnabled(true);
		shareModel.setSelected(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		// The wechat button maps to shareToWeChatFriends and the wechat_friends button to
		// shareToWeChatMoments.
		case R.id.wechat:
			shareUtil.shareToWeChatFriends(shareModel);
			break;
		case R.id.wechat_friends:
			shareUtil.shareToWeChatMoments(shareModel);
			break;
		case R.id.QQ:
			shareUtil.shareToQQ(shareModel);
			break;
		case R.id.sina:
			shareUtil.shareToSinaWeibo(shareModel);
			break;
		default:
			break;

		}

	}

}
