/*
 * Hosts two order pages in a ViewPager with tab headers and finishes with a slide-out animation.
 * The pages are OrderFragmentIntegral instances built with 1 and 2. Tapping a tab header moves the
 * pager, and the page-change listener records the page in num and recolours the headers and
 * underlines. The clear-all button opens a confirmation dialog whose confirm action acts on num.
 * shou_ok, from OrderReceiveCallback, forwards an order sn to the first page, and the static
 * change flag makes the second tab reload its page once.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.adapter.OrderReceiveCallback;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseFragmentActivity implements OrderReceiveCallback{
    private OrderFragmentIntegral orderHadPay;
    OrderFragmentIntegral orderOver;
    /**
     * Headers and underlines share their indexes with the pager positions.
     */
    TextView[] tables = new TextView[3];
    View[] lines = new View[3];
    ViewPager computer_viewpager;
    private FragmentListPagerAdapter mViewPagerFragmentAdapter;
    private List fragments = new ArrayList();
    ImageView iv_back;
    TextView tv_qingkong;
    Dialog myDialog;
    /**
     * Index of the selected page, updated only by onPageSelected; it is 0 until the user changes
     * page.
     */
    int num = 0;
    LinearLayout view_table_1;
    LinearLayout view_table_2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        initView();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs finishActivity for the exit animation and still passes the key on to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private View.OnClickListener viewClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == iv_back.getId()){
                finishActivity();
            }
            if (v.getId() == tv_qingkong.getId()){
                showDialogDelete();
            }
        }
    };
    
    /**
     * The dialog is kept in myDialog so that the confirm listener can dismiss it.
     */
    final void showDialogDelete(){
        View view = View.inflate(this, R.layout.dialog_tv, null);
        TextView confirm_tv = (TextView)view.findViewById(R.id.tv_tishi);
        confirm_tv.setText("确定删除全部订单？");
        myDialog = DialogUtils.showConfirmDialog(view, this, true, "提示", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                CommonUtils.logDebug("aaa", num+"");
                // Only the finished-orders page supports clearing all orders
                switch (num) {
                case 1:
                    orderOver.clean_all();
                    break;
                }
            }
        });
        myDialog.show();
    }
    
    private void initView(){
        tv_qingkong = (TextView)findViewById(R.id.tv_qingkong);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(viewClick);
        tv_qingkong.setOnClickListener(viewClick);
        
        view_table_1 = (LinearLayout)findViewById(R.id.view_table_1);
        view_table_2 = (LinearLayout)findViewById(R.id.view_table_2);
        view_table_1.setOnClickListener(tableOnClickListener);
        view_table_2.setOnClickListener(tableOnClickListener);
        
        tables[0] = (TextView)findViewById(R.id.table_1);
        tables[1] = (TextView)findViewById(R.id.table_2);
        tables[2] = (TextView)findViewById(R.id.table_3);
        
        lines[0] = findViewById(R.id.table_line_1);
        lines[1] = findViewById(R.id.table_line_2);
        lines[2] = findViewById(R.id.table_line_3);
                
        // Page 0 is built with 1 and page 1 with 2; the order of the fragment list is the pager
        // order.
        orderHadPay = new OrderFragmentIntegral(1);
        orderOver = new OrderFragmentIntegral(2);
                
        fragments.add(orderHadPay);
        fragments.add(orderOver);
        
        computer_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
        mViewPagerFragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
        // num and the header colours change only through this listener.
        computer_viewpager.setOnPageChangeListener(pageChangeListener);
    }
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            num = position;
            // Positions outside the header arrays are ignored. Example: selecting page 1 colours
            // header 1 and its underline in the main colour, and the others black with white
            // underlines.
            if (position >= 0 && position < tables.length) {
                for (int i = 0; i < tables.length; i++) {
                    if (i == position) {
                        tables[i]
                                .setTextColor(getResources()
                                        .getColor(R.color.app_maincolor));
                        lines[i].setBackgroundColor(getResources().getColor(R.color.app_maincolor));
                    } else {
                        tables[i].setTextColor(getResources().getColor(
                                R.color.law_black));
                        lines[i].setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            } else {
                return;
            }
        }
        
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    
    private View.OnClickListener tableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == view_table_1.getId()) {
                computer_viewpager.setCurrentItem(0);
            } else if (v.getId() == view_table_2.getId()) {
                computer_viewpager.setCurrentItem(1);
                // change is public and static, so any code can set it. The finished-orders page is
                // updated only on the first tap after the flag is set, and the flag is then reset.
                if(change) {
                    change = false;
                    orderOver.update();
                }
            }
        }
    };
    
    public static boolean change = false;
    
    public void finishActivity() {
        finish();
        // Applies the in-from-left and out-to-right transition to the finish that was just
        // requested.
        overridePendingTransition(R.anim.in_from_left,
 R.anim.out_to_right);
    }
    
    @Override
    public void shou_ok(String sn) {
        CommonUtils.logDebug("aaa", sn);
        // Receipt confirmation for an order sn is handed to the first page's fragment.
        orderHadPay.shou_ok(sn);
    }
}
