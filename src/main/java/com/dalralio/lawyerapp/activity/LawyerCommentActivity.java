/*
 * Lets a user rate a lawyer after an order. It reads the lawyer passed in the launching intent and
 * shows the lawyer's name, level, order count, good rate, star summaries and round avatar. It then
 * collects a good/middle/bad choice, three star ratings and free text. The click listener stores
 * the choice in the comment field, and tijiaoInfo reads it, opens a loading dialog and posts every
 * value with request type 80. The callback closes that dialog; on success it opens the reward
 * screen for the same order and lawyer and closes this screen, and on failure it shows a toast.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LawyerInfo;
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

/***
 * 评价界面
 *
 */
public class LawyerCommentActivity extends BaseActivity {

    private ImageView back, img;
    private TextView name, grade;
    private TextView order_number, good_number, patient_number, careful_number, attitude_number;
    private RatingBar rb_naixin, rb_xixin, rb_taidu;
    private EditText et_content;
    private TextView tv_confirm_pay;
    TextView good, middle, bad;
    /**
     * Selected verdict: 0 is good (also the value when nothing is tapped), 1 is middle, 2 is bad.
     * Only the click listener sets it, and tijiaoInfo maps it to comment_type.
     */
    int comment = 0;

    /**
     * Set once in onCreate from the "lawyerInfo" extra; every later method reads it and assumes it
     * is non-null.
     */
    LawyerInfo lawyerInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_comment);
        lawyerInfo = (LawyerInfo) getIntent().getSerializableExtra("lawyerInfo");
        // Without a lawyer there is nothing to show or submit, so the screen closes before any
        // view is bound; initView and setData run only on the else path.
        if (lawyerInfo == null) {
            CommonUtils.showShortToast(this, "律师信息有误");
            finish();
        } else {
            initView();
            setData();
        }

    }

    private void initView() {
        good = (TextView) findViewById(R.id.good);
        middle = (TextView) findViewById(R.id.middle);
        bad = (TextView) findViewById(R.id.bad);
        back = (ImageView) findViewById(R.id.iv_back);
        tv_confirm_pay = (TextView) findViewById(R.id.tv_confirm_pay);

        img = (ImageView) findViewById(R.id.iv_image);
        name = (TextView) findViewById(R.id.tv_name);
        grade = (TextView) findViewById(R.id.tv_grade);
        order_number = (TextView) findViewById(R.id.tv_order_number);
        good_number = (TextView) findViewById(R.id.tv_good_number);
        patient_number = (TextView) findViewById(R.id.tv_patient_number);
        careful_number = (TextView) findViewById(R.id.tv_careful_number);
        attitude_number = (TextView) findViewById(R.id.tv_attitude_number);

        et_content = (EditText) findViewById(R.id.et_content);

        rb_naixin = (RatingBar) findViewById(R.id.rb_naixin);
        rb_xixin = (RatingBar) findViewById(R.id.rb_xixin);
        rb_taidu = (RatingBar) findViewById(R.id.rb_taidu);

        back.setOnClickListener(click);
        good.setOnClickListener(click);
        middle.setOnClickListener(click);
        bad.setOnClickListener(click);
        tv_confirm_pay.setOnClickListener(click);

    }

    private void setData() {
        CommonUtils.setTextOrDefault(name, lawyerInfo.getName(), "---");
        order_number.setText(lawyerInfo.getOrderNumber());
        // The good rate is shown unchanged when it is the no-reviews text or already contains a
        // percent sign; otherwise a sign is appended, so "95" becomes "95%".
        if (lawyerInfo.getGoodRate().equals("暂无评价")) {
            good_number.setText(lawyerInfo.getGoodRate());
        } else {
            if (lawyerInfo.getGoodRate().contains("%")) {
                good_number.setText(lawyerInfo.getGoodRate());
            } else {
                good_number.setText(lawyerInfo.getGoodRate() + "%");
            }
        }
        patient_number.setText("够耐心" + lawyerInfo.getPatientStar());
        careful_number.setText("够仔细" + lawyerInfo.getCarefulStar());
        attitude_number.setText("态度好" + lawyerInfo.getAttitudeStar());
        grade.setText("LV" + lawyerInfo.getGrade());
        int widthHeight = getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh);
        // The corner radius is half the side length, so the square avatar is drawn as a circle;
        // the same side length is requested in the image URL.
        DisplayImageOptions option = ImageOptions.createRoundedOptions(widthHeight / 2, R.drawable.header);
        String imgUrl = ImageOptions.buildImageUrl(lawyerInfo.getHeadImage(), widthHeight, widthHeight, 2);
        ImageLoader.getInstance().displayImage(imgUrl, img, option);
    }

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finishActivity();
                    break;
                case R.id.tv_confirm_pay:
                    tijiaoInfo();
                    break;
                // Each verdict case shows the coloured icon for the tapped option and the plain
                // icons for the other two, so exactly one option looks selected, then stores its
                // code in comment.
                case R.id.good:
                    drawableLeft(good, R.drawable.evalueate_ixon_haopingclolour);
                    drawableLeft(middle, R.drawable.evalueate_ixon_zhongping);
                    drawableLeft(bad, R.drawable.evalueate_ixon_chaping);
                    comment = 0;
                    break;
                case R.id.middle:
                    drawableLeft(good, R.drawable.evalueate_ixon_haoping);
                    drawableLeft(middle, R.drawable.evalueate_ixon_zhongpingcolour);
                    drawableLeft(bad, R.drawable.evalueate_ixon_chaping);
                    comment = 1;
                    break;
                case R.id.bad:
                    drawableLeft(good, R.drawable.evalueate_ixon_haoping);
                    drawableLeft(middle, R.drawable.evalueate_ixon_zhongping);
                    drawableLeft(bad, R.drawable.evalueate_ixon_chapingcolour);

                    comment = 2;
                    break;
            }
        }
    };

    /**
     * 提交评价
     */
    final void tijiaoInfo() {
        CommonUtils.logDebug("TestAA", "auid:" + lawyerInfo.getAuid());
        String content = et_content.getText().toString().trim();

        // The loading dialog opened here is closed only by httpListener, in either onComplete or
        // onError.
        CommonUtils.showLoadingDialog(this, "请稍后...");
        RequestParams params = ApiClient.createParams("tijiaoUserPingjia");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("order_id", lawyerInfo.getOrderId());
        params.put("auid", lawyerInfo.getAuid());
        // Local codes 0/1/2 map to comment_type 1/2/3, so middle (1) sends "2"; any other value
        // falls back to "1".
        if (comment == 1) {
            params.put("comment_type", "2");
        } else if (comment == 2) {
            params.put("comment_type", "3");
        } else {
            params.put("comment_type", "1");
        }
        // Ratings are floats turned into text, so four stars is sent as "4.0".
        params.put("patient_star", rb_naixin.getRating() + "");
        params.put("careful_star", rb_xixin.getRating() + "");
        params.put("attitude_star", rb_taidu.getRating() + "");
        params.put("content", content);

        // 80 is the request type echoed back to the callback, which ignores completions carrying
        // any other type.
        ApiClient.sendRequest("https://service.example/api/index.php", 80, params,
                httpListener);
    }

    /**
     * 请求返回监听
     */
    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onComplete(String result, int requestType) {
            CommonUtils.dismissLoadingDialog();
            if (requestType == 80) {
                SelectItem selectItem = JsonParser.parseResult(result);
                // isChecked on the parsed result marks success; on failure the result's text, if
                // present, replaces the default failure message.
                if (selectItem.isChecked()) {
                    CommonUtils.showShortToast(LawyerCommentActivity.this, "评价成功");
                    // The reward screen gets the same order id and lawyer id that were just
                    // submitted, and finish removes this screen so back does not return to it.
                    ActivityLauncher.startLawyerReward(LawyerCommentActivity.this, lawyerInfo.getOrderId(),
                            lawyerInfo.getAuid());
                    finish();
                } else {
                    String msg = selectItem.getText();
                    if (StringUtils.isEmpty(msg)) {
                        CommonUtils.showShortToast(LawyerCommentActivity.this, "评价失败");
                    } else {
                        CommonUtils.showShortToast(LawyerCommentActivity.this, msg);
                    }
                }
            }
        }

        @Override
        public void onError(Exception exception, int requestCode) {
            CommonUtils.dismissLoadingDialog();
            // An ApiUnknownException also gets an error dialog with its message, and the toast
            // below is still shown for every error: not_network for ApiErrorException, link_fall
            // for anything else.
            if (exception instanceof ApiUnknownException) {
                DialogUtils.showErrorDialog(LawyerCommentActivity.this, exception.getMessage());
            }
            if (exception instanceof ApiErrorException) {
                CommonUtils.showShortToast(LawyerCommentActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(LawyerCommentActivity.this, getString(R.string.link_fall));
            }

        }

        public void onCancel() {

        }

    };

    public void drawableLeft(TextView tv, int resDrawable) {
        Drawable nav_up = getResources().getDrawable(resDrawable);
        // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to
        // its minimum size first.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tv.setCompoundDrawables(nav_up, null, null, null);
    }
}
