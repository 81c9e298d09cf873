/*
 * Wraps an AMap location client to deliver continuous high-accuracy fixes to a LocationCallback.
 * start() builds the client and its options on first use, then starts the client if it is not
 * already running. The client calls onLocationChanged, which forwards successful fixes as
 * longitude, latitude, address and city, and reports failures as providerDisabled once more than
 * five callbacks have arrived since start(). stop() halts updates but keeps the client, while
 * destroy() releases it so the next start() builds a fresh one.
 */
package com.dalralio.lawyerapp.utils.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.dalralio.lawyerapp.utils.CommonUtils;

/**
 *@description 定位工具类
 */
public class LocationHelper implements AMapLocationListener, LocationSource {
    private AMapLocationClient locationClient = null;
    /**
     * Null until the first start(); it is public, so callers can read or adjust it after that.
     */
    public AMapLocationClientOption clientOption = null;

    private Context context;
    private LocationCallback callback;

    // 自 start() 起收到的定位回调次数
    private static int callbackCount = 0;
    /**
     * Applied to the options when start() first builds them; the default is 5000 ms.
     */
    private int intervalMillis = 5000;

    public LocationHelper(Context context, LocationCallback callback) {
        CommonUtils.logDebug("GaoDe", "GaoDe:GaoDeLoactionUtils");
        this.context = context;
        this.callback = callback;
    }

    /** 更新间隔 */
    public void setInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        // Before the first start(), only the field changes, and start() picks it up when it builds
        // the options.
        if (clientOption != null) {
            clientOption.setInterval(this.intervalMillis);
        }
    }

    public void start() {
        // The counter is static, so this reset is shared by every LocationHelper instance.
        callbackCount = 0;

        // The client and its options are built once and reused by later start() calls until
        // destroy() clears the client.
        if (locationClient == null) {
            // 初始化定位
            locationClient = new AMapLocationClient(context);
            // 设置定位回调监听
            locationClient.setLocationListener(this);
            // 初始化定位参数
            clientOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            // 设置是否需要显示地址信息
            clientOption.setNeedAddress(true);
            // 使用连续定位
            clientOption.setOnceLocation(false);
            // 设置是否开启wifi扫描模式
            clientOption.setWifiActiveScan(true);
            // 设置是否gps优先
            clientOption.setGpsFirst(true);
            // 设置是否开启模拟定位。
            clientOption.setMockEnable(false);
            // 设置定位间隔,单位毫秒

            clientOption.setInterval(intervalMillis);
            /**
             * 设置定位参数
             */
            locationClient.setLocationOption(clientOption);
        }

        // Guards against calling startLocation on a client that is already running.
        if (!locationClient.isStarted()) {
            // 启动定位
            CommonUtils.logDebug("GaoDe", "mLocationClient.startLocation()");
            locationClient.startLocation();
        }
    }

    /**
     * The listener given by the map is not kept, so fixes reach only the LocationCallback.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {}

    @Override
    public void deactivate() {}

    public void stop() {
        CommonUtils.logDebug("GaoDe", "stop()");
        // Does nothing before start() or after destroy(), when the client is null.
        if(locationClient!=null&&locationClient.isStarted()){
            locationClient.stopLocation();
        }
    }

    public void destroy() {
        CommonUtils.logDebug("GaoDe", "destroy()");
        if(locationClient!=null){
            if(locationClient.isStarted()){
                locationClient.stopLocation();
            }
            locationClient.onDestroy();
            // Clearing the reference makes the next start() create a new client and new options.
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Counted before any check, so null, failed and successful results all advance the count.
        callbackCount++;
        if (null != amapLocation) {
            // 定位成功回调信息，设置相关消息
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();

                double longitude = amapLocation.getLongitude();

                double atitude = amapLocation.getLatitude();

                // 获取详细地址
                String area = amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum();
                String city = amapLocation.getCity();

                CommonUtils.logDebug("GaoDe", "longitude:" + longitude + " atitude:" + atitude + " address:" + area + " city:" + city);

                // Longitude goes first; a null district, street or street number shows up as the
                // text "null" in the address.
                callback.onCurrentLocation(longitude, atitude, area, city);

            } else {
                CommonUtils.logDebug("GaoDe", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                // 连续多次失败后通知定位不可用
                if (callbackCount > 5) {
                    // Fires on every failure from the sixth callback since start() onward; after
                    // five earlier successes, a single failure is enough.
                    callback.providerDisabled();
                }
            }
        }
    }

}
