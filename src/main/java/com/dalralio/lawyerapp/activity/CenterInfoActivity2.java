/*
 * Hosts two message fragments in a ViewPager, with two tab labels above it that act as page
 * switches. The intent's "type" extra picks the starting page: the user type opens page 1 and the
 * lawyer type opens page 0. Tapping a label moves the pager to the index stored in the label's
 * tag. onPageSelected then restyles the labels: the selected one becomes white with a drawable
 * background, and the other becomes grey with none.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CenterInfoActivity2 extends BaseFragmentActivity implements
		View.OnClickListener {
	public static String TAG = "CenterInfoActivity2";
	private ImageView iv_back;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	private FragmentListPagerAdapter mViewPagerFragmentAdapter;
	ViewPager computer_viewpager;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Label indices match the fragment positions: 0 is CenterInfoFragment and 1 is
	 * CenterInfoNewFragment, in the order they are added to fragments.
	 */
	TextView[] tv_tips = new TextView[2];
	private CenterInfoFragment myFragment = null;
	private CenterInfoNewFragment newFragment = null;
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_info2);
		initView();
		initListener();
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
	}

	private void initView() {
		type = getIntent().getStringExtra("type");
		set_tip();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		myFragment = new CenterInfoFragment();
		newFragment = new CenterInfoNewFragment();
		fragments.add(myFragment);
		fragments.add(newFragment);
		computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
		mViewPagerFragmentAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);
		computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
		computer_viewpager
				.setOnPageChangeListener(pageChangeListener);
		// With only two pages, a limit of 2 keeps both fragments retained while switching between
		// them.
		computer_viewpager.setOffscreenPageLimit(2);
		// A type that matches neither constant leaves the pager on its default page.
		if (type.equals(CenterInfoActivity.FROM_USER_TYPE))
			computer_viewpager.setCurrentItem(1);
		else if (type.equals(CenterInfoActivity.FROM_LAWYER_TYPE))
			computer_viewpager.setCurrentItem(0);
	}

	private void set_tip() {
		tv_tips[0] = (TextView) findViewById(R.id.tv_top1);
		tv_tips[1] = (TextView) findViewById(R.id.tv_top2);
		for (int i = 0; i < tv_tips.length; i++) {
			// Storing the index as the tag lets each label's listener find its page without a
			// separate lookup.
			tv_tips[i].setTag(i);
			tv_tips[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					computer_viewpager.setCurrentItem(index);
				}
			});
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Each pass highlights exactly the label at position and resets every other label.
			for (int i = 0; i < tv_tips.length; i++) {
				if (position == i) {
					tv_tips[position].setTextColor(getResources().getColor(
							R.color.white));
					tv_tips[position]
							.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.bingdan_guaeli));
				} else {
					tv_tips[i].setTextColor(Color.parseColor("#3A3A3A"));
					tv_tips[i].setBackgroundDrawable(null);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
