/*
 * Collects the inputs for a lawyer-letter order and submits them to the server in one request.
 * onCreate sets the layout and initView wires the taps: the two rows with fixed choices open list
 * dialogs, and the time row opens a date picker. Each picker callback writes the chosen title into
 * its TextView, and the list pickers also store the chosen value in selectedFleldId or
 * selectedInfoId. Tapping tv_price runs tijiao, which checks the shown texts, shows a loading
 * dialog and sends the request with code 83. httpListener parses the reply, then either opens the
 * next order screen and finishes, or shows the failure reason.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.DateSelectCallback;
import com.dalralio.lawyerapp.callback.ItemClickCallback;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateTimeDialog;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ListSelectDialog;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LawyerLetterActivity extends BaseActivity implements View.OnClickListener {

    private TopBarView top_view;
    private TextView tv_price, tv_zixun;
    TextView tv_info, tv_field, tv_time;
    private LinearLayout ll_info, ll_field, ll_time;
    private EditText add_content;
    Dialog myDialog;
    ListSelectDialog seletcFieldDilaog;
    ListSelectDialog seletcInfoDilaog;
    DateTimeDialog dateTimeDialog;
    /**
     * Stays "" until fieldItemClick runs, and is then "1" or "2"; tijiao sends it as law_type.
     */
    String selectedFleldId = "";  //法律领域id
    /**
     * Set only by infoItemClick, also to "1" or "2"; tijiao sends it as entrust_type.
     */
    String selectedInfoId = "";  //当事方信息id
    /**
     * One shared callback for every request this screen sends; a reply is matched to its handling
     * by requestCode.
     */
    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onComplete(String jsonString, int requestCode) {
            // Only code 83, the code tijiao sends with, is handled; replies with any other code
            // are ignored.
            switch (requestCode) {
                case 83:
                    // Closes the loading dialog that tijiao opened before any parsing, so it also
                    // closes on a bad reply.
                    CommonUtils.dismissLoadingDialog();
                    JSONObject jsonObject = null;
                    String reason = "";
                    boolean isSuccess = false;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        if (jsonObject != null) {
                            String result = jsonObject.optString("result");
                            // Only the exact spellings "success" and "SUCCESS" count; any other
                            // casing takes the failure branch.
                            if (result.equals("success") || result.equals("SUCCESS")) {
                                JSONObject jsonObject2 = jsonObject.optJSONObject("order_detail");
                                String order_id = jsonObject2 == null ? "" : jsonObject2.optString("order_id");
                                jsonObject2 = jsonObject.optJSONObject("order_data");
                                String order_no = jsonObject2 == null ? "" : jsonObject2.optString("order_no");
                                // Success needs both order_id from order_detail and order_no from
                                // order_data to be non-empty. If either object is missing its id
                                // becomes "", isSuccess stays false, and because reason is still
                                // "" the generic failure toast is shown.
                                if (!StringUtils.isEmpty(order_id) && !StringUtils.isEmpty(order_no)) {
                                    isSuccess = true;
                                    CommonUtils.showShortToast(LawyerLetterActivity.this, "提交成功");
                                    ActivityLauncher.startServeTemplet1(LawyerLetterActivity.this, "代发律师函", order_id, order_no);
                                    finishActivity();
                                }

                            } else {
                                reason = jsonObject.optString("reason");
                                String code = jsonObject.optString("code");
                                // A "0099" code opens the certification dialog; the reason toast
                                // below is still shown as well.
                                if (code.equals("0099")) {
                                    showCertificationDailog();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves isSuccess false and reason empty, so it ends in
                        // the generic failure toast.
                        e.printStackTrace();
                    }
                    // Shows the server's reason when there is one, else the default text, which is
                    // also stored in reason.
                    if (!isSuccess) {
                        if (StringUtils.isEmpty(reason)) {
                            reason = "提交失败";
                            CommonUtils.showShortToast(LawyerLetterActivity.this, reason);
                        } else {
                            CommonUtils.showShortToast(LawyerLetterActivity.this, reason);
                        }
                    }


                    break;
                default:
                    break;
            }

        }

        @Override
        public void onError(Exception error, int requestCode) {
            CommonUtils.dismissLoadingDialog();
            if (error instanceof ApiUnknownException) {
                DialogUtils.showMessageDialog(LawyerLetterActivity.this, error.getMessage());
            }
            if (error instanceof ApiErrorException) {
                CommonUtils.showShortToast(LawyerLetterActivity.this, getString(R.string.not_network));
            } else {
                CommonUtils.showShortToast(LawyerLetterActivity.this, getString(R.string.link_fall));
            }
        }

        public void onCancel() {
        }
    };

    /**
     * Any earlier dialog held in myDialog is dismissed before a new one replaces it, so only one
     * is ever tracked. The first listener closes the dialog and opens the identity screen; the
     * second only closes it.
     */
    final void showCertificationDailog() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
        TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
        tv_tishi.setText("请先进行实名认证");
        myDialog = DialogUtils.createDialog(view, this, true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                ActivityLauncher.startIdentityRenZheng(LawyerLetterActivity.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();

    }

    /**
     * Must run after setContentView, because every findViewById here looks in that layout;
     * onCreate keeps this order.
     */
    private void initView() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        tv_price = (TextView) findViewById(R.id.tv_price);

        top_view.setTitle(getString(R.string.lawyer_letter));
        tv_zixun = (TextView) findViewById(R.id.tv_zixun);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_field = (TextView) findViewById(R.id.tv_field);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        ll_field = (LinearLayout) findViewById(R.id.ll_field);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        add_content = (EditText) findViewById(R.id.add_content);

        // All these views share this activity's onClick, which tells them apart by view or id.
        top_view.getIv_left().setOnClickListener(this);
        tv_price.setOnClickListener(this);
        tv_zixun.setOnClickListener(this);
        ll_info.setOnClickListener(this);
        ll_field.setOnClickListener(this);
        ll_time.setOnClickListener(this);
    }

    /**
     * The dialog is closed before the map is read. A null map leaves the earlier title and id
     * unchanged.
     */
    private ItemClickCallback fieldItemClick = new ItemClickCallback() {
        @Override
        public void itemClick(int position, Map map) {
            seletcFieldDilaog.dismissDialog();
            if (map != null) {
                tv_field.setText((String) map.get("title"));
                selectedFleldId = (String) map.get("value");
            }
        }
    };

    /**
     * The list is built only on the first call and the same dialog is reused after that. Values
     * count from 1, so index 0 gives "1" and index 1 gives "2".
     */
    private void showFieldDialog() {
        if (seletcFieldDilaog == null) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            String[] str = new String[]{"民事", "商事"};
            Map<String, String> map;
            for (int i = 0; i < str.length; i++) {
                map = new HashMap<String, String>();
                map.put("title", str[i]);
                map.put("value", (i + 1) + "");  //这里从1开始
                list.add(map);
            }
            seletcFieldDilaog = new ListSelectDialog(LawyerLetterActivity.this, fieldItemClick, list);
        }

        seletcFieldDilaog.showDialog();
    }

    private ItemClickCallback infoItemClick = new ItemClickCallback() {
        @Override
        public void itemClick(int position, Map map) {
            seletcInfoDilaog.dismissDialog();
            if (map != null) {
                tv_info.setText((String) map.get("title"));
                selectedInfoId = (String) map.get("value");
            }
        }
    };

    /**
     * Built once and reused like the field dialog; index i maps to value i+1, so the two entries
     * give "1" and "2".
     */
    private void showInfoDialog() {
        if (seletcInfoDilaog == null) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            String[] str = new String[]{"个人", "企业"};
            Map<String, String> map;
            for (int i = 0; i < str.length; i++) {
                map = new HashMap<String, String>();
                map.put("title", str[i]);
                map.put("value", (i + 1) + "");  //这里从1开始
                list.add(map);
            }
            seletcInfoDilaog = new ListSelectDialog(LawyerLetterActivity.this, infoItemClick, list);
        }

        seletcInfoDilaog.showDialog();
    }

    /**
     * The date is kept only as text in tv_time, formatted yyyy/MM/dd. tijiao later sends that text
     * as transfer.
     */
    private DateSelectCallback dateTimeCallback = new DateSelectCallback() {
        @Override
        public void selectedOk(Date date) {
            String strTime = DateUtils.format(date, "yyyy/MM/dd");
            tv_time.setText(strTime);
            dateTimeDialog.dismissDialog();
        }
    };

    /**
     * Created on first use, starting at the current time. The time view is hidden so only a date
     * is picked, and later taps reuse the same dialog.
     */
    private void showSelectTimeDialog() {
        if (dateTimeDialog == null) {
            Date date = new Date(System.currentTimeMillis());
            dateTimeDialog = new DateTimeDialog(this, date, dateTimeCallback);
            dateTimeDialog.setTimeViewVisibility(View.GONE);
        }
        dateTimeDialog.showDialog(1);
    }

    /**
     * Checks field, then info, then time, and the first empty one gives its toast and stops. The
     * outline may be empty. The ids sent are the ones the picker callbacks stored, not the shown
     * texts.
     */
    private void tijiao() {
        String str_info = tv_info.getText().toString().trim();
        String str_field = tv_field.getText().toString().trim();
        String str_time = tv_time.getText().toString().trim();
        String outline = add_content.getText().toString().trim();
        if (StringUtils.isEmpty(str_field)) {
            CommonUtils.showShortToast(LawyerLetterActivity.this, "请先选择法律领域");
        } else if (StringUtils.isEmpty(str_info)) {
            CommonUtils.showShortToast(LawyerLetterActivity.this, "请先选择当事方信息");
        } else if (StringUtils.isEmpty(str_time)) {
            CommonUtils.showShortToast(LawyerLetterActivity.this, "请先选择律师函交付时间");
        } else {
            CommonUtils.showLoadingDialog(LawyerLetterActivity.this, "请稍后...");
            RequestParams params = ApiClient.createParams("sumbitOrderServer");
            // The token comes from the user held by MyApplication.
            params.put("token", MyApplication.getInstance().getUser().getToken());
            params.put("advice_type", "2");
            params.put("type", "5");
            params.put("entrust_type", selectedInfoId);
            params.put("law_type", selectedFleldId);
            params.put("transfer", str_time);
            params.put("outline", outline);

            // Request code 83 ties the reply to the case handled in httpListener.onComplete.
            ApiClient.sendRequest("https://lawyer.example/api/chinalawyer/index.php", 83, params, httpListener);
        }

    }

    @Override
    public void onClick(View v) {
        // The back icon finishes the screen; the id switch below still runs for it.
        if (v == top_view.getIv_left()) {
            finishActivity();
        }
        switch (v.getId()) {
            case R.id.tv_price:
                tijiao();
                break;
            case R.id.tv_zixun:
                // Opens another order screen with these fixed arguments instead of submitting this
                // form.
                ActivityLauncher.startLayerSubmitOrder(this, "15", "");
                break;
            case R.id.ll_info:
                showInfoDialog();
                break;
            case R.id.ll_field:
                showFieldDialog();
                break;
            case R.id.ll_time:
                showSelectTimeDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_letter);
        initView();
    }
}
