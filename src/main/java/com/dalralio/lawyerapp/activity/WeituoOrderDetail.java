/*
 * Shows one entrusted order, fetched by the id passed in the intent, and lets the user read or
 * submit written feedback on it. One ApiCallback handles both server calls and tells them apart by
 * request code: 82 for the order detail and 79 for the feedback submission. The detail reply picks
 * a label and summary text by service_type and sets the price. It also decides whether the
 * feedback box is read-only, showing the stored feedback, or editable with a submit button. Audio
 * paths in the reply become rows that share a single AudioPlayer, which is created after the first
 * detail reply and released in onDestroy. A successful submission opens a dialog whose button
 * closes the activity.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.VideoItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AudioPlayer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 委托订单详情与反馈
 *
 */
public class WeituoOrderDetail extends BaseActivity implements OnClickListener {

    private ImageView back;

    TextView tv_title;
    TextView tv_commit;
    TextView tv_type;
    TextView tv_detail;
    TextView baojia;
    EditText content;
    TextView tv_vedio_tip;
    /**
     * Container that each inflated audio row is appended to.
     */
    private LinearLayout layout_vedios;
    /**
     * Holds one VideoItem per audio row, in the order the rows were added; it is used to skip
     * duplicate paths and to reset every row when playback switches.
     */
    List vedioViews = new ArrayList();

    private ScrollView parent;
    LoadTipView loadView;

    /**
     * Set from the "orderId" intent extra in onCreate and sent as "id" in the detail request and
     * as "order_id" in the feedback submission.
     */
    private String orderId = "";//订单ID
    /**
     * Filled from the detail reply; shown as the price and reused in the success dialog text.
     */
    String real_amount = "";

    /**
     * Shared by both requests, so every branch checks reqCode before touching views that belong to
     * one request.
     */
    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onError(Exception e, int reqCode) {
            // Only the submission shows the loading dialog, so only its failure dismisses it.
            if (reqCode == 79) {
                CommonUtils.dismissLoadingDialog();
            }

            // Only the detail load drives loadView; a failed submission leaves the loaded page as
            // it is.
            if (reqCode == 82) {
                loadView.showLoadFailed();
            }

            // The failure is classified by exception type: ApiUnknownException shows its message
            // in a dialog, ApiErrorException shows the no-network toast, and anything else shows
            // the generic link failure toast.
            if (e instanceof ApiUnknownException) {
                DialogUtils.showErrorDialog(WeituoOrderDetail.this,
                        e.getMessage());
            } else if (e instanceof ApiErrorException)// 网络不给力
            CommonUtils.showShortToast(WeituoOrderDetail.this,
                        getString(R.string.not_network));
            else {
                CommonUtils.showShortToast(WeituoOrderDetail.this,
                        getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(String data, int reqCode) {
            if (reqCode == 79) {//提交反馈内容
                CommonUtils.dismissLoadingDialog();
                // The parsed item's checked flag is treated as success, and its text as the
                // server's failure message.
                SelectItem tmp = JsonParser.parseResult(data);
                if (tmp.isChecked()) {
                    showCertificationDailog();
                } else {
                    String msg = tmp.getText();
                    if (StringUtils.isEmpty(msg)) {
                        CommonUtils.showShortToast(WeituoOrderDetail.this, "提交失败");
                    } else {
                        CommonUtils.showShortToast(WeituoOrderDetail.this, msg);
                    }
                }

            }

            if (reqCode == 82) {//订单详情
                // Stays null if parsing throws before the audio list is read; initVedioViews and
                // the tip check below both handle null.
                List<String> vedios = null;

                // True means the order already has feedback and the page is read-only; it is
                // cleared only when the feedback field is empty or one of the two placeholder
                // texts.
                boolean commitNotEnable = true;
                // The -1 defaults stay if "detail" is missing or parsing fails, so no service_type
                // branch below matches and the type label and summary keep their layout text.
                int service_type = -1, side = -1, law_type = -1, is_price = -1, entrust_type = -1, aims = -1, ser_cont = -1;
                String dedicated_qulification_man = "",timephone = "",event_body = "",
                        feedback = "",transfer = "",uses = "",company = "",industry = "",talks_area = "",talks_time
                        = "",service_time = "",risk_label = "";
                JSONObject result = null;
                try {
                    result = new JSONObject(data);
                    String type = result.optString("result");
                    // Any result other than "success" shows the tip and returns before
                    // loadView.hide(), so the rest of the page is never filled.
                    if (!type.equals("success")) {
                        loadView.showTip("订单信息有误");
                        return;
                    }
                    JSONObject response = result.optJSONObject("data");
                    real_amount = response.optString("real_amount");
                    feedback = response.optString("feedback");
                    vedios = parseVedioJson(response);
                    // optString returns a nested object as its JSON text, so an object-valued
                    // feedback is non-empty. It takes the else branch, where its "proposal" field
                    // replaces the raw text read above.
                    String review = response.optString("feedback");
                    if (review == null || review.equals("") || review.equals("暂无反馈") || review.equals("待反馈")) {
                        commitNotEnable = false;
                    } else {
                        JSONObject sub = response.optJSONObject("feedback");
                        if (sub != null) {
                            feedback = sub.optString("proposal");
                        }
                    }

                    // service_type is read from the top-level response, but only when a "detail"
                    // object exists.
                    JSONObject problem = response.optJSONObject("detail");
                    if (problem != null) {
                        service_type = response.optInt("service_type");
                        law_type = problem.optInt("law_type");
                        entrust_type = problem.optInt("entrust_type");
                        transfer = problem.optString("transfer");
                        side = problem.optInt("side");
                        uses = problem.optString("uses");
                        is_price = problem.optInt("is_price");

                        // The meeting place ("meet_area") is kept in dedicated_qulification_man,
                        // and the meeting time ("meet_time") in timephone.
                        dedicated_qulification_man = problem.optString("meet_area");
                        timephone = problem.optString("meet_time");
                        event_body = problem.optString("outline");

                        company = problem.optString("company");
                        industry = problem.optString("industry");
                        aims = problem.optInt("aims");
                        ser_cont = problem.optInt("ser_cont");
                        talks_area = problem.optString("talks_area");
                        talks_time = problem.optString("talks_time");
                        service_time = problem.optString("service_time");

                        entrust_type = problem.optInt("entrust_type");

                        // The "review" value is later turned into tag names by
                        // LabelUtils.getRiskTagNames for the document-review type.
                        risk_label = problem.optString("review");
                    }
                } catch (Exception e1) {

                }
                // Service types 1 to 5 each choose a label and a summary layout, and the numeric
                // codes are turned into names through LabelUtils. For example, service_type 3
                // shows the client type, legal field, whether a price is involved, delivery time
                // and usage.
                if (service_type == 1) {
                    tv_type.setText("(律师约谈)");
                    tv_detail.setText(
                            "咨询领域：" + LabelUtils.getLegalFieldName(side) + "\n" +
                                    "见面地点：" + dedicated_qulification_man + "\n" +
                                    "见面时间：" + timephone + "\n" +
                                    "预计服务时间：" + service_time + "小时\n" +
                                    "咨询事件概述：" + event_body);
                } else if (service_type == 2) {
                    tv_type.setText("(商务谈判)");
                    tv_detail.setText(
                            "贵公司名称：" +company  + "\n" +
                                    "所在行业：" + industry + "\n" +
                                    "谈判目标：" + LabelUtils.getContractTypeName(aims) + "\n" +
                                    "服务内容：" + LabelUtils.getConsultTypeName(ser_cont) + "\n" +
                                    "谈判地点：" + talks_area + "\n" +
                                    "谈判日期：" + talks_time + "\n" +
                                    "预计时长：" + service_time + "小时"
                                   );
                } else if (service_type == 3) {
                    tv_type.setText("(代写文书)");
                    tv_detail.setText(
                            "委托方信息：" +LabelUtils.getClientTypeName(entrust_type) + "\n" +
                                    "法律领域：" + LabelUtils.getCategoryName(law_type) + "\n" +
                                    "合同是否涉及价款：" + LabelUtils.getYesNoText(is_price) + "\n" +
                                    "文书交付时间：" + transfer + "\n" +
                                    "文书用途：" + uses);
                } else if (service_type == 4) {
                    tv_type.setText("(审核文书)");
                    tv_detail.setText(
                            "法律领域：" + LabelUtils.getCategoryName(law_type) + "\n" +
                                    "当事方信息：" + LabelUtils.getClientTypeName(entrust_type) + "\n" +
                                    "审核目的：" + LabelUtils.getRiskTagNames(risk_label) + "\n" +
                                    "文书交付时间：" + transfer + "\n" +
                                    "文书用途：" + uses);
                } else if (service_type == 5) {
                    tv_type.setText("(代发律师函)");
                    tv_detail.setText(
                            "法律领域：" + LabelUtils.getCategoryName(law_type) + "\n" +
                                    "当事方信息：" + LabelUtils.getClientTypeName(entrust_type) + "\n" +
                                    "律师函交付时间：" + transfer);
                }
                baojia.setText(real_amount);

                // Read-only mode shows the stored feedback with the submit button hidden. Editable
                // mode leaves the box as typed and shows the button that calls tijiaoInfo.
                if (commitNotEnable) {
                    tv_title.setText("订单详情");
                    content.setText(feedback);
                    content.setEnabled(false);
                    tv_commit.setVisibility(View.GONE);
                } else {
                    tv_title.setText("订单反馈");
                    content.setEnabled(true);
                    tv_commit.setVisibility(View.VISIBLE);
                }
                // Rows are added before the player exists, which is safe because the play handler
                // checks for a null player.
                initVedioViews(vedios);
                // Created once, on the first detail reply that reaches this point, and released in
                // onDestroy.
                if (player == null)
                    player = new AudioPlayer(WeituoOrderDetail.this);
                if (vedios == null || vedios.size() == 0) {
                    tv_vedio_tip.setVisibility(View.GONE);
                } else {
                    tv_vedio_tip.setVisibility(View.VISIBLE);
                }
                // Hidden only on this path; the non-success return above keeps the tip visible
                // instead.
                loadView.hide();
            }
        }

        public void onCancel() {

        }

    };


    /** 获取订单详情 */
    private void getOrderData() {
        RequestParams params = ApiClient.createParams("getOrderDetail");
        params.put("token", MyApplication.getInstance().getUser().getToken());
        params.put("utype", "2");
        params.put("id", orderId);//订单ID
        // Request code 82 routes the reply to the detail branch of httpListener.
        ApiClient.sendRequest("https://app-api.example/api/index.php", 82,
                params, httpListener);
    }

    /**
     * Uses equals, so only a path identical to an existing URL counts as present. For
     * example, "a.mp3" does not match "x/a.mp3".
     */
    private boolean haveThisVedio(String path) {
        boolean haveView = false;
        for (int i = 0; i < vedioViews.size(); i++) {
            VideoItem item = (VideoItem) vedioViews.get(i);
            if (item.getUrl().equals(path)) {
                haveView = true;
                break;
            }
        }
        return haveView;
    }

    /**
     * Adds a row for each path not already present, so a repeated detail load does not duplicate
     * rows; a null list adds nothing.
     */
    final void initVedioViews(List<String> datas) {
        if (datas == null)
            return;
        for (int i = 0; i < datas.size(); i++) {
            String s = datas.get(i);
            if (!haveThisVedio(s)) {
                // Inflated without a parent and attached by layout_vedios.addView below.
                View item = LayoutInflater.from(this).inflate(R.layout.vedio_layout, null);
                final VideoItem videoItem = new VideoItem();
                videoItem.setUrl(s);

                videoItem.playButton = (ImageView) item.findViewById(R.id.vedio_play);
                videoItem.playButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (player != null) {
                            // Switching to a different path stops the player, clears its current
                            // item and resets every row's seek bar, icon and time text to the idle
                            // state.
                            if (!player.getCurrentUrl().equals(videoItem.getUrl())) {
                                player.stop();
                                player.setCurrentItem(null);
                                for (int i = 0; i < vedioViews.size(); i++) {
                                    VideoItem e = (VideoItem) vedioViews.get(i);
                                    // The listener is removed before setProgress(0), so the reset
                                    // does not reach a seek listener.
                                    e.seekBar.setOnSeekBarChangeListener(null);
                                    e.seekBar.setProgress(0);
                                    e.playButton.setImageResource(R.drawable.repersentative_icon_paly);
                                    e.timeText.setText("0:00");
                                }
                            }

                            // The same button toggles: it plays this item when the player is not
                            // playing, otherwise it pauses.
                            if (!player.isPlaying()) {
                                player.play(videoItem);
                            } else {
                                player.pause();
                            }
                        }

                    }
                });
                videoItem.seekBar = (SeekBar) item.findViewById(R.id.vedio_seekBar);
                videoItem.timeText = (TextView) item.findViewById(R.id.allTime);
                videoItem.timeText.setText("0:00");
                vedioViews.add(videoItem);
                layout_vedios.addView(item);
            }
        }
    }


    /**
     * The submit button and the feedback box start hidden or disabled, so nothing can be submitted
     * until the detail reply has chosen the mode.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        back = (ImageView) findViewById(R.id.iv_back);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setVisibility(View.GONE);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        baojia = (TextView) findViewById(R.id.baojia);
        content = (EditText) findViewById(R.id.content);
        content.setEnabled(false);
        layout_vedios = (LinearLayout) findViewById(R.id.layout_vedios);
        tv_vedio_tip = (TextView) findViewById(R.id.tv_vedio_tip);
        tv_vedio_tip.setVisibility(View.GONE);


        back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        parent = (ScrollView) findViewById(R.id.parent);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        // The tip view is tied to the scroll view; reloading from the tip is turned off, and only
        // a pull refresh is allowed on empty.
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(parent);
    }

    /**
     * Collects the non-empty "path" strings from the "audio_url" array and returns an empty list
     * when the array is missing or empty.
     */
    final List<String> parseVedioJson(JSONObject json) {
        List<String> vedios = new ArrayList<String>();
        if (json != null) {
            JSONArray array;
            try {
                array = json.optJSONArray("audio_url");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws for a non-object element; the catch ends the loop
                        // and keeps the paths collected before it.
                        JSONObject json1 = array.getJSONObject(i);
                        String path = json1.optString("path");
                        if (path != null && !path.equals("")) {
                            vedios.add(path);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return vedios;
    }


    Dialog myDialog;

    /**
     * 反馈提交成功对话框
     */
    final void showCertificationDailog() {
        // Any dialog already shown is dismissed first, so at most one is open.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
        // The message includes real_amount from the detail reply.
        myDialog = DialogUtils.createCustomDialog(view, this, "您的反馈已提交，后台经对您的订单进行审核，审核通过后您将获得累计" + real_amount + "元的收益", new OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Confirming closes the dialog and leaves the page.
                finishActivity();

            }
        });
        myDialog.show();
    }


    private void tijiaoInfo() {
        // The text is trimmed, so whitespace-only input is rejected by the empty check without
        // sending a request.
        String content_str = content.getText().toString().trim();
        if (StringUtils.isEmpty(content_str)) {
            CommonUtils.showShortToast(this, "请填写反馈内容");
        } else {
            CommonUtils.showLoadingDialog(this, "请稍后...");
            RequestParams params = ApiClient.createParams("tijiaoPhoneZixunFeedBack");
            params.put("token", MyApplication.getInstance().getUser().getToken());
            params.put("advice_type", "2");
            params.put("order_id", orderId);
            params.put("proposal", content_str);

            // Request code 79 routes the reply to the submission branch, which dismisses the
            // loading dialog shown above.
            ApiClient.sendRequest("https://app-api.example/api/index.php", 79,
                    params, httpListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;

            case R.id.tv_commit:
                tijiaoInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weituo_order_detail);

        // A missing or empty extra ends the activity before initView, so the views and
        // mAudioManager stay unset.
        orderId = getIntent().getStringExtra("orderId");
        if (StringUtils.isEmpty(orderId)) {
            CommonUtils.showShortToast(this, "订单信息有误");
            finish();
        } else {
            // Used by onKeyDown so the volume keys adjust the music stream that audio playback
            // uses.
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            initView();
            loadView.showLoading();
            getOrderData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and cleared once, and the null check covers pages that never
        // loaded a detail reply.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        // The volume keys change the music stream with the system volume UI and are consumed,
        // returning true; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mAudioManager != null)
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mAudioManager != null)
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        else
            rtn = super.onKeyDown(keyCode, event);
        return rtn;
    }

    public AudioManager mAudioManager;

    AudioPlayer player;

    @Override
    protected void onStop() {
        super.onStop();
    }
}
