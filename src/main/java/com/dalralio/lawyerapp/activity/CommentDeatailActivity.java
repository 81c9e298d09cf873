/*
 * Shows one comment passed as a serializable "info" extra, and leaves with a toast when it is
 * missing. setData fills in name, time, content and law type, using empty text as the default. It
 * maps the type code to a good, medium or bad label, parses the three star ratings from text, and
 * loads the avatar with rounded options.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CommentInfo;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;

/**
 * 评价详情：一条评价（"info"）的评价人、时间、好中差评、三项星级、内容和所属订单
 */
public class CommentDeatailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail);
		CommentInfo info = (CommentInfo) getIntent().getSerializableExtra("info");
		if (info == null) {
			CommonUtils.showShortToast(this, getString(R.string.comment_info_error));
			finish();
			return;
		}
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		setData(info);
	}

	private void setData(CommentInfo info) {
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_name), info.getUsername(), "");
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_time), info.getCreateTime(), "");
		((TextView) findViewById(R.id.tv_type)).setText(commentTypeText(info.getCommentType()));
		((RatingBar) findViewById(R.id.rb_naixin)).setRating(star(info.getPatientStar()));
		((RatingBar) findViewById(R.id.rb_xixin)).setRating(star(info.getCarefulStar()));
		((RatingBar) findViewById(R.id.rb_taidu)).setRating(star(info.getAttitudeStar()));
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_content), info.getContent(), "");
		// 文书、律师函订单的法律领域是编号（1 民事 2 商事 3 其他），电话咨询的是类型名
		String lawType = info.getLawType();
		// A purely numeric value is mapped through LabelUtils.getCategoryName, e.g. "2" becomes
		// the name for category 2. Anything else, including null, is shown as it is.
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_law_type), lawType != null && lawType.matches("\\d+")
				? LabelUtils.getCategoryName(Integer.parseInt(lawType)) : lawType, "");
		TextView tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		// The order-number row is hidden when the comment has no order number.
		if (StringUtils.isEmpty(info.getOrderNo())) {
			tv_order_no.setVisibility(View.GONE);
		} else {
			tv_order_no.setText(getString(R.string.comment_order_no, info.getOrderNo()));
		}
		int size = getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		// The corner radius is half the avatar size, so the square image is drawn as a circle.
		DisplayImageOptions options = ImageOptions.createRoundedOptions(size / 2, R.drawable.discusslon_touxiang);
		ImageLoader.getInstance().displayImage(ImageOptions.buildImageUrl(info.getAvatar(), size, size, 2), (ImageView) findViewById(R.id.iv_head), options);
	}

	// comment_type：1 好评，2 中评，3 差评
	private String commentTypeText(String type) {
		if ("1".equals(type)) {
			return getString(R.string.comment_good);
		} else if ("2".equals(type)) {
			return getString(R.string.comment_medium);
		} else if ("3".equals(type)) {
			return getString(R.string.comment_bad);
		}
		// Any other code, including null, gives an empty label.
		return "";
	}

	/** 星级是文本，如 "4.0"；空或不是数字时为 0 */
	private static float star(String s) {
		// Float.parseFloat throws on null as well as on non-numeric text, so both fall back to 0
		// stars.
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
