/*
 * Shows one CaseInfo record, passed as the serializable extra "orderInfo", as text fields and a
 * thumbnail image. onCreate binds views only when the extra is present; otherwise it shows a toast
 * and finishes, so initView can assume a non-null record. Clicks go to OrderDetailClickListener,
 * which identifies the back button by comparing against the iv_back field.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CaseInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;

public class OrderDetail extends BaseActivity {

    private CaseInfo orderInfo;
    private ImageView iv_img;
    private TextView tv_price_title,tv_price,tv_buy_num,tv_guige,tv_name,tv_usename,tv_tell,tv_address,tv_beizhu;
    /**
     * Package-private so OrderDetailClickListener can read its id.
     */
    ImageView iv_back;
    private View.OnClickListener viewClick = new OrderDetailClickListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        orderInfo = (CaseInfo) getIntent().getSerializableExtra("orderInfo");
        // Without the extra the screen finishes at once and initView is skipped, leaving the views
        // unbound.
        if (orderInfo == null) {
            CommonUtils.showShortToast(this, "");
            finish();
        } else {
            initView();
        }

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(viewClick);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_usename = (TextView) findViewById(R.id.tv_usename);
        tv_tell = (TextView) findViewById(R.id.tv_tell);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_buy_num = (TextView) findViewById(R.id.tv_buy_num);
        tv_guige = (TextView) findViewById(R.id.tv_guige);
        tv_price_title = (TextView) findViewById(R.id.tv_price_title);
        // The price and its title are filled only when the count is 1 or 2; any other count leaves
        // both as the layout defines them.
        if(orderInfo.getCount()==1){
            tv_price_title.setText("");
            // The price is turned into text by string concatenation before it is set.
            CommonUtils.setTextOrDefault(tv_price, orderInfo.getPrice() + "", "");
        } else if (orderInfo.getCount() == 2) {
            tv_price_title.setText("");
            CommonUtils.setTextOrDefault(tv_price, orderInfo.getPrice() + "", "");
        }
        CommonUtils.setTextOrDefault(tv_buy_num, orderInfo.getStatus() + "", "");
        // The name view shows the address when it is not empty and falls back to the avatar URL
        // value otherwise.
        if (!StringUtils.isEmpty(orderInfo.getAddress())) {
            CommonUtils.setTextOrDefault(tv_name, orderInfo.getAddress(), "");

        } else {
            CommonUtils.setTextOrDefault(tv_name, orderInfo.getAvatarUrl(), "");
        }
        DisplayImageOptions options1 = ImageOptions.createOptions(R.drawable.shopping_pic_default);
        // The thumbnail size comes in pixels from dimension resources and goes, with the city
        // value, into the image URL that Universal Image Loader loads asynchronously using options
        // built around a default drawable.
        int width = getResources().getDimensionPixelOffset(R.dimen.goods_item_img_w);
        int height = getResources().getDimensionPixelOffset(R.dimen.goods_item_img_h);
        String thumb = ImageOptions.buildImageUrl(orderInfo.getCity(), width, height, 2);
        ImageLoader.getInstance().displayImage(thumb, iv_img, options1);
        CommonUtils.setTextOrDefault(tv_beizhu, orderInfo.getNote(), "");
        CommonUtils.setTextOrDefault(tv_address, orderInfo.getRemark(), "");
        CommonUtils.setTextOrDefault(tv_usename, orderInfo.getTitle(), "");
        CommonUtils.setTextOrDefault(tv_tell, orderInfo.getDescription(), "");
    }
}
