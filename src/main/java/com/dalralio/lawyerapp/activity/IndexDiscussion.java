/*
 * Shows a two-page pager with tab headers, the user's round avatar and a button whose state
 * follows the sign status stored on MyApplication's user. findview wires everything together. Tab
 * clicks set the pager page and pageChangeListener recolors the tabs. The button sends getSign's
 * request, whose reply comes back through httpListener, replaces the stored status and reruns
 * initSign to redraw the button. The two pages are built only once into the fragments list, and
 * fragment1 keeps page 0 so onActivityResult can hand it results.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class IndexDiscussion extends android.support.v4.app.Fragment {
	public static String TAG = IndexDiscussion.class.getSimpleName();

	public static boolean formMain = false;

	/**
	 * Page fragments in pager order: index 0 is fragment1 and index 1 is the DiscussionFragment1.
	 * Filled once and reused each time the view is re-created.
	 */
	private List fragments = new ArrayList<>();

	private FragmentListPagerAdapter mViewPagerFragmentAdapter;

	private DiscussionFragment2 fragment1 = null;

	private RelativeLayout view_user_heard;

	/**
	 * The header, tip and background arrays share indexes 0 and 1, which match the pager
	 * positions.
	 */
	private RelativeLayout[] viewTops = new RelativeLayout[2];

	private ImageView iv_user_heard;

	TextView[] tv_tips = new TextView[2];

	ImageView[] iv_bgs = new ImageView[2];

	private TextView tv_qiandao;

	private void findview(View inflate) {
		viewTops[0] = (RelativeLayout) inflate.findViewById(R.id.view_top1);
		viewTops[1] = (RelativeLayout) inflate.findViewById(R.id.view_top2);
		tv_tips[0] = (TextView) inflate.findViewById(R.id.tv_top1);
		tv_tips[1] = (TextView) inflate.findViewById(R.id.tv_top2);
		iv_bgs[0] = (ImageView) inflate.findViewById(R.id.iv_top1);
		iv_bgs[1] = (ImageView) inflate.findViewById(R.id.iv_top2);

		tv_qiandao = (TextView) inflate.findViewById(R.id.tv_qiandao);

		// A header click only selects the matching page; the recoloring then happens in
		// pageChangeListener when the page changes.
		viewTops[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				computer_viewpager.setCurrentItem(0);
			}
		});
		viewTops[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				computer_viewpager.setCurrentItem(1);
			}
		});

		// Kept in a field so onActivityResult can forward results to the page-0 fragment. The pages
		// are made once, so a re-created view gets back the instances the manager already holds.
		if (fragments.isEmpty()) {
			fragment1 = new DiscussionFragment2();
			fragments.add(fragment1);
			DiscussionFragment1 fragment2 = new DiscussionFragment1();
			fragments.add(fragment2);
		}

		computer_viewpager = (ViewPager) inflate.findViewById(R.id.computer_viewpager);

		// A new adapter is built on each view creation over the same list, using the activity's
		// fragment manager rather than this fragment's child manager.
		mViewPagerFragmentAdapter = new FragmentListPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
		computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
		computer_viewpager.setOnPageChangeListener(pageChangeListener);

		view_user_heard = (RelativeLayout) inflate.findViewById(R.id.view_user_heard);
		view_user_heard.setOnClickListener(viewOnClick);
		tv_qiandao.setOnClickListener(viewOnClick);

		iv_user_heard = (ImageView) inflate.findViewById(R.id.iv_user_heard);

		// Both calls need the views found above, so they run last: the avatar loads into
		// iv_user_heard and initSign reads tv_qiandao.
		updateUserHead();

		initSign();
	}

	private View.OnClickListener viewOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id: the avatar area opens the discussion screen and the button
			// sends the request; other ids do nothing.
			switch (v.getId()) {

			case R.id.view_user_heard: {
				ActivityLauncher.startMyDiscussion(getActivity());
			}
				break;
			case R.id.tv_qiandao:
				getSign();
				break;
			}
		}
	};

	ViewPager computer_viewpager;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Highlights only the selected tab. For arg0 = 1, tab 1 turns white with its
			// background shown, and tab 0 turns gray with its background hidden but still taking
			// up space.
			for (int i = 0; i < tv_tips.length; i++) {
				if (arg0 == i) {
					tv_tips[i].setTextColor(getResources().getColor(R.color.white));
					iv_bgs[i].setVisibility(View.VISIBLE);
				} else {
					tv_tips[i].setTextColor(Color.parseColor("#3A3A3A"));
					iv_bgs[i].setVisibility(View.INVISIBLE);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 50 is forwarded to the page-0 fragment; every other result stops at
		// super.
		if (requestCode == 50) {
			if (fragment1 != null) {
				fragment1.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the fragment manager attaches the returned view to the
		// container.
		View inflate = inflater.inflate(R.layout.index_discussion, null);
		findview(inflate);
		return inflate;
	}

	public void toCurrentItem() {
		if (computer_viewpager != null) {
			computer_viewpager.setCurrentItem(0);
		}
	}

	/**
	 * Must run after findview has set iv_user_heard. The corner radius is half the pixel size, so
	 * the square image is drawn as a circle. The head URL is built for that same width and height.
	 */
	public void updateUserHead() {
		int imgSize = this.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		DisplayImageOptions mDIOptions = ImageOptions.createRoundedOptions(imgSize / 2, R.drawable.discusslon_touxiang);
		String url = ImageOptions.buildImageUrl(MyApplication.getInstance().getUser().getHeadUrl(), imgSize, imgSize,
				2);
		ImageLoader.getInstance().displayImage(url, iv_user_heard, mDIOptions);
	}

	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {

		}

		@Override
		public void onError(Exception e, int what) {
			// Unknown errors show the exception's message in a dialog. ApiErrorException and any
			// other exception each get a fixed toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(getActivity(), e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String response, int what) {
			// 115 is the id getSign passes to sendRequest, so only that request's reply is handled
			// here.
			if (what == 115) {
				SelectItem item = JsonParser.parseResult(response);
				// On success the stored status is replaced with the value set here. That value
				// differs from the one initSign tests, so the button ends up disabled.
				if (item.isChecked()) {
					CommonUtils.showShortToast(getActivity(), "签到成功");
					MyApplication.getInstance().getUser().setSignStatus("已签到");
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							initSign();

						}
					});
					initSign();
				} else {
					// fall back to a generic message when the server gives none
					String string = item.getText();
					if (StringUtils.isEmpty(string)) {
						CommonUtils.showShortToast(getActivity(), "签到失败");
					} else {
						CommonUtils.showShortToast(getActivity(), string);
					}
				}
			}
		}
	};

	final void getSign() {
		// Action name plus type and token. The reply comes back to httpListener under id 115.
		RequestParams params = ApiClient.createParams("getMySign");
		// user type "0" is sent as type 1, every other type as 2
		if (MyApplication.getInstance().getUser().getUserType().equals("0")) {
			params.put("type", "1");
		} else {
			params.put("type", "2");
		}
		params.put("token", MyApplication.getInstance().getUser().getToken());
		ApiClient.sendRequest("https://app-server.example/api/index.php", 115, params, httpListener);
	}

	final void initSign() {
		// The button is enabled with the main color only on an exact match with this status
		// string. Any other stored status shows the alternate text, disabled, with the text color
		// as background.
		if (MyApplication.getInstance().getUser().getSignStatus().equals("未签到")) {
			CommonUtils.setTextOrDefault(tv_qiandao, "签到", "");
			tv_qiandao.setEnabled(true);
			tv_qiandao.setBackgroundResource(R.color.app_maincolor);
		} else {
			CommonUtils.setTextOrDefault(tv_qiandao, "已签", "");
			tv_qiandao.setEnabled(false);
			tv_qiandao.setBackgroundResource(R.color.text_color);
		}
	}
}
