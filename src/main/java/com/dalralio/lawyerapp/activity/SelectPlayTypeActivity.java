/*
 * Lets the user pick a payment type from a JSON list passed in by the caller and returns the pick
 * when the back button is pressed. onCreate reads the jsonData and selectedId extras, builds the
 * list, then parses the JSON into Notice objects, marking the one whose id equals selectedId.
 * Notice fields are reused: title holds the type id, content its display title, unreadCount an
 * icon drawable resource, and read whether the item is selected. Row clicks move the selection,
 * and selectedIndex keeps its position for the result.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.PlayTypeAdapter;
import com.dalralio.lawyerapp.model.Notice;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPlayTypeActivity extends BaseActivity {
    PlayTypeAdapter adapter;

    TopBarView top_view;
    private ListView lv_play;

    List data = new ArrayList();
    private String jsonData = "";
    String selectedId = "";
    /**
     * Stays -1 until an item is selected, either from selectedId at parse time or by a row click.
     */
    int selectedIndex = -1;

    /**
     * id转成图片显示
     */
    private int getPlayTypeImg(String id) {
        // Ids other than "1" and "2" return 0, with no icon resource.
        int img_res = 0;
        if (id.equals("1")) {
            img_res = R.drawable.pay_icon_alipay;
        } else if (id.equals("2")) {
            img_res = R.drawable.pay_icon_wexin;
        }
        return img_res;
    }

    /**
     * 解析json
     */
    private void initData(String json) {
        CommonUtils.logDebug("aaa", json);
        try {
            // Expects a JSON array of objects with id and title. Any exception ends parsing and
            // keeps the items added before it.
            JSONArray array = new JSONArray(json);
            if (array != null && array.length() > 0) {//json是否为空
                for (int i = 0; i < array.length(); i++) {//循环解析
                    JSONObject obj = array.optJSONObject(i);
                    Notice coupon = new Notice();
                    coupon.setTitle(obj.optString("id"));
                    coupon.setContent(obj.optString("title"));
                    coupon.setUnreadCount(getPlayTypeImg(coupon.getTitle()));
                    // Marks the caller's current choice; with no match, selectedIndex stays -1.
                    if (coupon.getTitle().equals(selectedId)) {
                        coupon.setRead(true);
                        selectedIndex = i;
                    } else {
                        coupon.setRead(false);
                    }
                    data.add(coupon);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        if (data.size() > 0) {
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * view 点击事件监听
     */
    private android.view.View.OnClickListener viewClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == top_view.getIv_left().getId()) {
                // Without a selection the screen closes with no result set.
                if (selectedIndex != -1) {
                    Notice coupon = (Notice) data.get(selectedIndex);
                    Intent intent = new Intent();
                    intent.putExtra("id", coupon.getTitle());
                    intent.putExtra("name", coupon.getContent());
                    intent.putExtra("img", coupon.getUnreadCount());
                    // Result code 100 carries the chosen id, title and icon resource back to the
                    // caller.
                    setResult(100, intent);
                    finishActivity();
                } else {
                    finishActivity();
                }
            }
        }
    };

    /**
     * 列表点击事件监听
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The row id arg3 is used as the index into data.
            String oldSelectId = ((Notice) data.get((int) arg3)).getTitle();
            // Clicking the current choice changes nothing.
            if (oldSelectId.equals(selectedId)) {
                return;
            }
            selectedId = oldSelectId;
            // One pass sets read on the chosen item only and clears it on all others, keeping a
            // single selection.
            for (int i = 0; i < data.size(); i++) {
                Notice coupon = (Notice) data.get(i);
                if (coupon.getTitle().equals(selectedId)) {
                    coupon.setRead(true);
                    selectedIndex = i;
                } else {
                    coupon.setRead(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void initView() {
        top_view = (TopBarView) this.findViewById(R.id.top_view);
        top_view.setTitle("支付方式");
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setOnClickListener(viewClick);
        lv_play = (ListView) this.findViewById(R.id.lv_play);
        adapter = new PlayTypeAdapter(this, data);
        lv_play.setAdapter(adapter);
        lv_play.setOnItemClickListener(itemClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_play_type);
        jsonData = getIntent().getStringExtra("jsonData");
        selectedId = getIntent().getStringExtra("selectedId");
        // initView must run before initData, which notifies the adapter that initView creates.
        // selectedId is read first so that parsing can mark the current choice.
        initView();
        initData(jsonData);
    }

}
