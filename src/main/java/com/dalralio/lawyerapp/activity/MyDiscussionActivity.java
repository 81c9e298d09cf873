/*
 * Shows a header with the user's avatar and name above three tabs in a ViewPager: a
 * MyDiscussionFragment, a MyDisCommendFragment and a MyDisCollectionFragment. Each tab text view
 * holds its index as a tag, so tapping it selects that page. MyDiscussionPageChangeListener
 * recolours the tabs whenever the page changes. MyDiscussionTopBarClickListener calls
 * finishActivity from the top bar's left icon. onCreate must set the content view before findview
 * looks up views, and findview fills tv_tips before the pager can report page changes.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class MyDiscussionActivity extends BaseFragmentActivity {
    TopBarView top_view;
    ViewPager computer_viewpager;
    private ImageView iv_head;
    private TextView tv_name;
    private UserInfo userinfo = null;
    private FragmentListPagerAdapter mViewPagerFragmentAdapter;
    private List fragments = new ArrayList();
    /**
     * Indexes 0 to 2 match the pager's page order, which the page listener relies on when it
     * colours tv_tips[position].
     */
    TextView[] tv_tips = new TextView[3];
    /**
     * These listeners are created during field initialisation and read the activity's fields only
     * when invoked.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new MyDiscussionPageChangeListener(MyDiscussionActivity.this);
    private View.OnClickListener viewOnClickListener = new MyDiscussionTopBarClickListener(MyDiscussionActivity.this);

    private void findview() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("讨论中心");
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.setLeftImgVListener(viewOnClickListener);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // The tab click handlers read computer_viewpager only when tapped, and by then the
        // assignment below has run.
        set_tip();
        // The order of adds sets the page indexes 0, 1 and 2. The empty uid makes
        // MyDisCommendFragment load the logged-in user's own posts.
        fragments.add(new MyDiscussionFragment(""));
        fragments.add(new MyDisCommendFragment(""));
        fragments.add(new MyDisCollectionFragment());
        computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
        mViewPagerFragmentAdapter = new FragmentListPagerAdapter(
                getSupportFragmentManager(), fragments);
        computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
        computer_viewpager.setOnPageChangeListener(pageChangeListener);
    }

    private void setData() {
        // With no current user, the avatar and name views keep their layout contents.
        userinfo = MyApplication.getInstance().getUser();
        if (userinfo != null) {
            // The avatar is requested at the header's square size, wh by wh pixels.
            int wh = getResources().getDimensionPixelOffset(
                    R.dimen.my_headimg_wh);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.my_sequ)
                    .showImageForEmptyUri(R.drawable.my_sequ).showImageOnFail(R.drawable.my_sequ).cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(360))
                    .build();
            String logox = ImageOptions.buildImageUrl(userinfo.getHeadImg(), wh, wh, 2);
            ImageLoader.getInstance().displayImage(logox,
                    iv_head, options);
            tv_name.setText(userinfo.getName());
        }
    }

    private void set_tip() {
        tv_tips[0] = (TextView) findViewById(R.id.tv_tip1);
        tv_tips[1] = (TextView) findViewById(R.id.tv_tip2);
        tv_tips[2] = (TextView) findViewById(R.id.tv_tip3);
        for (int i = 0; i < tv_tips.length; i++) {
            tv_tips[i].setTextColor(Color.parseColor("#4E4E52"));
            // The index tag lets each click handler find its page without capturing the loop
            // variable.
            tv_tips[i].setTag(i);
            tv_tips[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    computer_viewpager.setCurrentItem(((Integer) v
                            .getTag()));
                }
            });
        }
        // Tab 0 starts highlighted to match the pager's initial page 0.
        tv_tips[0].setTextColor(Color.parseColor("#13A7E5"));
    }

    public void finishActivity() {
        finish();
        // The slide-out animation is set immediately after finish so that it applies to this
        // activity's exit.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydiscussion_activity);
        findview();
        setData();
    }
}
