/*
 * Hosts a two-tab discussion screen: a ViewPager holds DiscussionFragment2 at index 0 and
 * DiscussionFragment1 at index 1, under two tab headers, with a back button and the current user's
 * round avatar. Tapping a header moves the pager to the index stored in the header's tag, and the
 * page-change listener then recolours the headers, so header state follows the pager. Tapping the
 * avatar opens the user's own discussions. Activity results with request code 50 are passed on to
 * the first fragment.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class LawyerDiscussActivity extends FragmentActivity implements View.OnClickListener {
	public static String TAG = "LawyerDiscussActivity";
	ViewPager computer_viewpager;

	private List fragments = new ArrayList();
	private FragmentListPagerAdapter mViewPagerFragmentAdapter;
	private RelativeLayout view_user_heard;
	private ImageView iv_user_heard;// 用户头像
	/**
	 * Kept apart from the fragments list so onActivityResult can forward results straight to the
	 * first page.
	 */
	private DiscussionFragment2 fragment1 = null;
	private ImageView iv_back;

	/**
	 * Parallel arrays indexed by page: entry i holds the header, label and highlight image for
	 * pager page i.
	 */
	private RelativeLayout[] viewTops = new RelativeLayout[2];
	TextView[] tv_tips = new TextView[2];
	ImageView[] iv_bgs = new ImageView[2];


	private void initListener() {
		view_user_heard.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void initView() {
		viewTops[0] = (RelativeLayout) findViewById(R.id.view_top1);
		viewTops[1] = (RelativeLayout) findViewById(R.id.view_top2);


		tv_tips[0] = (TextView) findViewById(R.id.tv_top1);
		tv_tips[1] = (TextView) findViewById(R.id.tv_top2);
		iv_bgs[0] = (ImageView) findViewById(R.id.iv_top1);
		iv_bgs[1] = (ImageView) findViewById(R.id.iv_top2);

		for (int i = 0; i < viewTops.length; i++) {
			// The tag holds the page index so one listener shape serves both headers; the Integer
			// cast in onClick relies on it.
			viewTops[i].setTag(i);
			viewTops[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					computer_viewpager.setCurrentItem((Integer) v.getTag());
				}
			});
		}

		// The order of the adds fixes the page indices the headers point to: DiscussionFragment2
		// is page 0 and DiscussionFragment1 is page 1.
		fragment1 = new DiscussionFragment2();
		fragments.add(fragment1);
		fragments.add(new DiscussionFragment1());

		computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);

		mViewPagerFragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		computer_viewpager.setAdapter(mViewPagerFragmentAdapter);

		computer_viewpager.setOnPageChangeListener(pageChangeListener);
		view_user_heard = (RelativeLayout) findViewById(R.id.view_user_heard);
		iv_user_heard = (ImageView) findViewById(R.id.iv_user_heard);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		updateUserHead();
	}

	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.in_from_left, // 要启动的Activity进入时的动画
				R.anim.out_to_right); // 结束的Activity退出时的动画
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 50 is forwarded, and only to the first page's fragment; other codes
		// stop after the super call.
		if (requestCode == 50) {
			if (fragment1 != null) {
				fragment1.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int currentPagerIndex) {
			// The selected page's label turns white and its highlight image shows; the other label
			// turns dark grey and its image hides, keeping its layout space because INVISIBLE is
			// used.
			for (int i = 0; i < tv_tips.length; i++) {
				if (currentPagerIndex == i) {
					tv_tips[i].setTextColor(getResources().getColor(R.color.white));
					iv_bgs[i].setVisibility(View.VISIBLE);
				} else {
					tv_tips[i].setTextColor(Color.parseColor("#3A3A3A"));
					iv_bgs[i].setVisibility(View.INVISIBLE);
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.view_user_heard:
			ActivityLauncher.startMyDiscussion(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.index_discussion2);
		// initView must run first because it assigns the views that initListener attaches
		// listeners to; in the reverse order they would still be null.
		this.initView();
		this.initListener();

	}

	/**
	 * 更新用户头像
	 */
	public void updateUserHead() {
		// The avatar is requested at the discussion avatar size, with a radius of half that size
		// so it is drawn as a circle.
		int widthHeight = getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		DisplayImageOptions option = ImageOptions.createRoundedOptions(widthHeight / 2, R.drawable.discusslon_touxiang);
		String imgUrl = ImageOptions.buildImageUrl(MyApplication.getInstance().getUser().getHeadImage(), widthHeight,
				widthHeight, 2);
		ImageLoader.getInstance().displayImage(imgUrl, iv_user_heard, option);
	}

}
