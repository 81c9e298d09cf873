/*
 * Shows a two-page detail screen: a ViewPager holds two GoodsDetailFragment pages (tab 1 and tab
 * 2), with a clickable header tab for each page above it. onCreate sets the layout, reads the
 * "type" extra and calls initView, which finds the views, builds the fragment list and adapter,
 * and attaches the listeners. A header tap only calls setCurrentItem; the page-change callback
 * then recolors the header text and underline, so the highlight follows both taps and swipes. The
 * back button and the back key both leave through finishActivity, and the order icon opens the
 * order screen through ActivityLauncher.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity2 extends BaseFragmentActivity {
	private TextView iv_new_msg;
	private ImageView iv_back;
	private ImageView dingdan;
	ViewPager computer_viewpager;
	LinearLayout view_table_1, view_table_2;
	/**
	 * Both arrays are indexed by page position: index i holds the header text and underline for
	 * page i, so their length has to match the number of fragments added below.
	 */
	TextView tables[] = new TextView[2];
	View lines[] = new View[2];
	private int type;

	private GoodsDetailFragment tuwenFragment;
	private GoodsDetailFragment canshuFragment;

	private FragmentListPagerAdapter mViewPagerFragmentAdapter;
	/**
	 * The order of the adds sets the page order: position 0 is the tab-1 fragment and position 1
	 * is the tab-2 fragment.
	 */
	private List fragments = new ArrayList();

	/**
	 * Must run after setContentView, because every lookup here searches the goods_detail_2 layout.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(viewClick);

		iv_new_msg = (TextView) findViewById(R.id.iv_new_msg2);

		view_table_1 = (LinearLayout) findViewById(R.id.view_table_1);
		view_table_2 = (LinearLayout) findViewById(R.id.view_table_2);

		view_table_1.setOnClickListener(tableOnClickListener);
		view_table_2.setOnClickListener(tableOnClickListener);
		tables[0] = (TextView) findViewById(R.id.table_1);
		tables[1] = (TextView) findViewById(R.id.table_2);
		lines[0] = findViewById(R.id.table_line_1);
		lines[1] = findViewById(R.id.table_line_2);

		// The number picks which static URL the fragment loads in its onCreateView: 1 for the
		// image-and-text URL, 2 for the spec URL.
		tuwenFragment = new GoodsDetailFragment(1);
		canshuFragment = new GoodsDetailFragment(2);

		fragments.add(tuwenFragment);
		fragments.add(canshuFragment);

		computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
		mViewPagerFragmentAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);
		computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
		computer_viewpager.setOnPageChangeListener(pageChangeListener);

		dingdan = (ImageView) findViewById(R.id.dingdan);
		dingdan.setOnClickListener(viewClick);
	}

	private void update_num() {
	}

	public void finishActivity() {
		this.finish();
		// Called right after finish, so the close uses the slide-to-right animation instead of the
		// default one.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private OnClickListener viewClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finishActivity();
				break;
			case R.id.dingdan:
				ActivityLauncher.startMyOrder(GoodsDetailActivity2.this);
				break;

			default:
				break;
			}
		}
	};

	private OnClickListener tableOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Matches the clicked view against the two container layouts, so a tap anywhere inside
			// a tab's layout selects that page.
			if (v.getId() == view_table_1.getId()) {
				computer_viewpager.setCurrentItem(0);
			} else if (v.getId() == view_table_2.getId()) {
				computer_viewpager.setCurrentItem(1);
			}
		}
	};

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			// Positions outside the header arrays change nothing. For example, position 1 paints
			// tables[1] and lines[1] in app_maincolor, and sets tables[0] to law_black with a
			// white underline.
			if (arg0 >= 0 && arg0 < tables.length) {
				for (int i = 0; i < tables.length; i++) {
					if (i == arg0) {
						tables[i].setTextColor(getResources().getColor(
								R.color.app_maincolor));
						lines[i].setBackgroundColor(getResources().getColor(
								R.color.app_maincolor));
					} else {
						tables[i].setTextColor(getResources().getColor(
								R.color.law_black));
						lines[i].setBackgroundColor(getResources().getColor(
								R.color.white));
					}
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goods_detail_2);
		// Defaults to 2 when the launching intent has no "type" extra.
		type = this.getIntent().getIntExtra("type", 2);
		initView();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key event is still passed to super.onKeyDown after the activity starts
			// finishing.
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		update_num();
	}
}
