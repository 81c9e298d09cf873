/*
 * Builds a title bar by inflating top_bar into this RelativeLayout. Its title, right-hand text and
 * left and right images are reached through getters, and click listeners are attached through
 * setter methods.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;

public class TopBarView extends RelativeLayout{

	private ImageView leftImage,rightImage;//左边图片  右边图片
	private TextView titleView,rightText;  //名称 右边文本
	private Context con;	

	public TopBarView(Context con, AttributeSet attrs){
		super(con, attrs);
		this.con = con;
		LayoutInflater.from(con).inflate(R.layout.top_bar, this, true);
		
		titleView = (TextView) findViewById(R.id.tv_tital);
		leftImage = (ImageView) findViewById(R.id.iv_left);
		rightImage = (ImageView) findViewById(R.id.iv_right);
		rightText = (TextView) findViewById(R.id.tv_right);
		
	}

	public TopBarView(Context context) {
		super(context);
		// Inflates nothing, so every view field stays null until it is set through the setters.
		con = context;
	}

	public ImageView getIv_left() {
		return leftImage;
	}

	public ImageView getIv_right() {
		return rightImage;
	}

	public TextView getTv_right() {
		return rightText;
	}

	public TextView getTv_tital() {
		return titleView;
	}

	/**
	 * Replaces only the stored reference; the inflated view stays in the layout, and later
	 * listener calls go to the new view.
	 */
	public void setIv_left(ImageView iv_left) {
		this.leftImage = iv_left;
	}

	public void setIv_right(ImageView iv_right) {
		this.rightImage = iv_right;
	}
	
	/**
	 * Listener setters act on whatever view the field holds at the time of the call.
	 */
	public void setLeftImgVListener(OnClickListener l){
		leftImage.setOnClickListener(l);
	}
	
	public void setRightImgVListener(OnClickListener l){
		rightImage.setOnClickListener(l);
	}
	
	public void setRightTxtVListener(OnClickListener l){
		rightText.setOnClickListener(l);
	}

	public void setTitle(String tital){
		titleView.setText(tital);
	}
	
	public void setTv_right(TextView tv_right) {
		this.rightText = tv_right;
	}

	public void setTv_tital(TextView tv_tital) {
		this.titleView = tv_tital;
	}

}
