/*
 * Traffic menu screen with four entries: accident, driving, FM and a chat message screen. The
 * accident entry needs a location, so onCreate starts LocationHelper at once. Its callback stores
 * coordinates, address and city in MyApplication and preferences, then sets jinweiduGetOver. If
 * the user tapped accident before that, isToAccident is set and a loading dialog waits. The
 * callback then dismisses it and calls toAccidentAc, which builds a web URL with the user token
 * and BD-09 coordinates, or fixed fallback ones, and opens it with startCommon.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.PrefsHelper;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.utils.location.GeoPoint;
import com.dalralio.lawyerapp.utils.location.CoordinateTransform;
import com.dalralio.lawyerapp.utils.location.LocationCallback;
import com.dalralio.lawyerapp.utils.location.LocationHelper;

public class JiaoTongActivity extends BaseActivity {

    private ImageView iv_back;
    private LinearLayout view_shigu,view_jiache,view_fm,view_baoliao;


    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_back:
                    finishActivity();
                    break;
                case R.id.view_shigu:
                    // If the location attempt has already finished, this navigates at once.
                    // Otherwise it records the pending tap and the location callback completes it.
                    if(jinweiduGetOver)
                        toAccidentAc();
                    else{
                        isToAccident = true;
                        CommonUtils.showLoadingDialog(JiaoTongActivity.this,"正在定位，请稍候...");
                    }
                    break;
                case R.id.view_jiache:
                    ActivityLauncher.startShowNaviAbout(JiaoTongActivity.this);
                    break;

                case R.id.view_fm:
                    ActivityLauncher.startTrafficFM(JiaoTongActivity.this);
                    break;
                case R.id.view_baoliao:
                    ActivityLauncher.startChatMessage(JiaoTongActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(viewClick);
        view_shigu = (LinearLayout) findViewById(R.id.view_shigu);
        view_jiache = (LinearLayout) findViewById(R.id.view_jiache);
        view_fm = (LinearLayout) findViewById(R.id.view_fm);
        view_baoliao = (LinearLayout) findViewById(R.id.view_baoliao);

        view_shigu.setOnClickListener(viewClick);
        view_jiache.setOnClickListener(viewClick);
        view_fm.setOnClickListener(viewClick);
        view_baoliao.setOnClickListener(viewClick);

    }


    /**
     * Returns true when the package manager finds the named package. NameNotFoundException leaves
     * packageInfo null and gives false.
     */
    private boolean packIsExit(String str) {
        boolean isExit = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(str, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo != null)
            isExit = true;
        return isExit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaotong);
        initView();
        // Starts locating immediately so a fix may be ready before the accident entry is tapped.
        getLocationInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys and drops the helper so no callback runs after the activity is gone.
        if(locationUtils != null){
            locationUtils.destroy();
            locationUtils = null;
        }
    }

    LocationHelper locationUtils;
    private void getLocationInfo() {
        if (locationUtils == null) {
            locationUtils = new LocationHelper(this, new LocationCallback() {

                @Override
                public void onCurrentLocation(double longitude,
                                              double atitude, String address,
                                              String city) {
                    // Stops after the first report, so these fields are updated once per start.
                    locationUtils.stop();
                    CommonUtils.logDebug("AAA", "longitude:" + longitude
                            + " atitude:" + atitude);
                    MyApplication conf = MyApplication.getInstance();
                    // A zero coordinate counts as no fix and leaves the previously stored values
                    // in place.
                    if (longitude != 0 && atitude != 0) {
                        conf.setLatitude(atitude);
                        conf.setLongitude(longitude);
                    }
                    // The address is kept with setUserId and the city with setUserName.
                    // saveSpuLocation reads them back under the keys "address" and "city".
                    if (!StringUtils.isEmpty(address))
                        conf.setUserId(address);
                    if (!StringUtils.isEmpty(city))
                        conf.setUserName(city);
                    saveSpuLocation();
                    // Marks the attempt finished before handling a pending tap, so later taps go
                    // straight to toAccidentAc.
                    jinweiduGetOver = true;
                    if(isToAccident){
                        CommonUtils.dismissLoadingDialog();
                        toAccidentAc();
                    }
                }

                @Override
                public void providerDisabled() {
                    CommonUtils.logDebug("AAA", "定位失败");
                    locationUtils.stop();
                    jinweiduGetOver = true;
                    if(isToAccident){
                        CommonUtils.dismissLoadingDialog();
                        toAccidentAc();
                    }
                }

            });
        }
        locationUtils.start();
    }

    /**
     * Stores values as strings via concatenation, so a latitude of 23.5 becomes "23.5". Zero
     * coordinates and empty address or city are skipped, which leaves earlier saved values.
     */
    final void saveSpuLocation() {
        MyApplication conf = MyApplication.getInstance();
        PrefsHelper prefsHelper = PrefsHelper.getInstance(this);
        if (conf.getLatitude() != 0 && conf.getLongitude() != 0) {
            prefsHelper.putString("latitude", (conf.getLatitude() + ""));
            prefsHelper.putString("longitude", (conf.getLongitude() + ""));
        }
        if (!StringUtils.isEmpty(conf.getUserId()))
            prefsHelper.putString("address", (conf.getUserId() + ""));
        if (!StringUtils.isEmpty(conf.getUserName()))
            prefsHelper.putString("city", (conf.getUserName() + ""));
    }

    /**
     * jinweiduGetOver becomes true once locating succeeds or fails. isToAccident records a tap
     * made before that point.
     */
    boolean jinweiduGetOver = false;
    boolean isToAccident = false;
    final void toAccidentAc(){
        String token = MyApplication.getInstance().getUser().getToken();
        String url="";
        MyApplication conf = MyApplication.getInstance();
        // Both coordinates must be non-zero to count as a real fix.
        if (conf.getLatitude() != 0 && conf.getLongitude() != 0){
            // Converts the stored GCJ-02 pair to BD-09 before it is put into lat and lng.
            GeoPoint cc = CoordinateTransform.gcj02ToBd09(conf.getLatitude(), conf.getLongitude());
            String latitude=cc.getLatitude()+"",longitude = cc.getLongitude()+"";
            url="https://app.example/api/chinalawyer/lawyer/offcanvas.html?token=" + token+ "&lat=" + latitude + "&lng=" +longitude;
            // the token is masked before logging
            CommonUtils.logDebug("AAA", "url:" + url.replace("token=" + token, "token=***"));
        }else {
            // Uses fixed coordinates when no fix is stored.
            url="https://app.example/api/chinalawyer/lawyer/offcanvas.html?token=" + token+ "&lat=23.13756&lng=113.34052";
            CommonUtils.logDebug("AAA", "url:" + url.replace("token=" + token, "token=***"));
        }
        Activity a=JiaoTongActivity.this;
        ActivityLauncher.startCommon(a, url,"");
        // Clears the pending-tap flag after navigating.
        isToAccident = false;
    }

}
