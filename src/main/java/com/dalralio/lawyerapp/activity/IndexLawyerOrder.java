/*
 * Hosts three order-list pages in a pager under three tab labels. Tapping a label selects its
 * page, and a page change restyles the labels. Each page is an OrderFragment built with an order
 * type number and kept in its own field, so updateListInfo can route an Intent to the page whose
 * type equals the Intent's orderType extra. toweituo selects the third page through a delayed
 * message on updateHandle.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexLawyerOrder extends Fragment {
	public static String TAG = IndexLawyerOrder.class.getSimpleName();

	private List fragments = new ArrayList<>();

	ViewPager computer_viewpager;

	TextView[] tv_tips = new TextView[3];

	private FragmentListPagerAdapter mViewPagerFragmentAdapter;

	/**
	 * Pager order is phoneFragment (type 1), representativeFragment (type 3), weituoFragment (type
	 * 2), so page index and type number differ for pages 1 and 2.
	 */
	private OrderFragment phoneFragment = null;
	private OrderFragment representativeFragment = null;
	private OrderFragment weituoFragment = null;

	private void findview(View inflate) {
		set_tip(inflate);

		// The pages are made once, so a re-created view gets back the same instances that the
		// activity's manager already holds under the pager tags.
		if (fragments.isEmpty()) {
			phoneFragment = new OrderFragment(1);
			representativeFragment = new OrderFragment(3);
			weituoFragment = new OrderFragment(2);
			fragments.add(phoneFragment);
			fragments.add(representativeFragment);
			fragments.add(weituoFragment);
		}

		computer_viewpager = (ViewPager) inflate.findViewById(R.id.computer_viewpager);

		mViewPagerFragmentAdapter = new FragmentListPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
		computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
		computer_viewpager.setOnPageChangeListener(pageChangeListener);
		// With three pages, a limit of 2 keeps every page alive whichever page is shown.
		computer_viewpager.setOffscreenPageLimit(2);

	}

	private void set_tip(View inflate) {
		tv_tips[0] = (TextView) inflate.findViewById(R.id.tv_top1);
		tv_tips[1] = (TextView) inflate.findViewById(R.id.tv_top2);
		tv_tips[2] = (TextView) inflate.findViewById(R.id.tv_top3);

		// each tab stores its page index as tag
		for (int i = 0; i < tv_tips.length; i++) {
			tv_tips[i].setTag(i);
			tv_tips[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Reads back the boxed index: tapping tv_tips[2] gets tag 2 and selects page
					// 2.
					int position = (Integer) arg0.getTag();
					computer_viewpager.setCurrentItem(position);
				}
			});
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// For arg0 = 2, label 2 gets white text and the highlight drawable, while labels 0 and
			// 1 get gray text and no background.
			for (int i = 0; i < tv_tips.length; i++) {
				if (arg0 == i) {
					tv_tips[arg0].setTextColor(getResources().getColor(R.color.white));
					tv_tips[arg0].setBackgroundDrawable(getResources().getDrawable(R.drawable.bingdan_guaeli));
				} else {
					tv_tips[i].setTextColor(Color.parseColor("#3A3A3A"));
					tv_tips[i].setBackgroundDrawable(null);
				}

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * fragment. Any message selects page 2, which requires computer_viewpager to be set by then.
	 */
	private Handler updateHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			computer_viewpager.setCurrentItem(2);
		}

	};

	// switches to the third page after a short delay
	public void toweituo() {
		// The delay is 500 ms. Calling this several times queues several messages, and they all
		// select the same page.
		updateHandle.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.index_lawyer_order, null);
		findview(inflate);
		return inflate;
	}

	public void updateListInfo(Intent intent) {
		if (intent != null) {
			// A missing extra yields -1, which matches no branch. A type whose field is still
			// null, as before the first view creation, is ignored.
			int typ = intent.getIntExtra("orderType", -1);
			if (typ == 1) {
				if (phoneFragment != null) {
					phoneFragment.updateListInfo(intent);
				}

			}
			if (typ == 3) {
				if (representativeFragment != null) {
					representativeFragment.updateListInfo(intent);
				}

			}
			if (typ == 2) {
				if (weituoFragment != null) {
					weituoFragment.updateListInfo(intent);
				}
			}
		}

	}
}
