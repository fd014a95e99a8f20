/*
 * Shows the user's running totals (distance, run count, time and pace) with a start button, plus
 * the air quality for the city found by a one-time location fix. initData fetches the record only
 * when more than two seconds have passed or none is held yet, fills the text views through
 * onGetRecord, and in the same step checks permissions and starts locating. The location client is
 * created once and kept. Each fix yields a city name, which is trimmed of a trailing city suffix
 * and sent to the air quality request, whose result fills one text view. When permissions must
 * first be requested, RHomeRunLay passes the grant back to startLocation.
 */
package com.talmeno.run.ui.funclay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RCommon;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqCommon;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.funclay.FuncLay;
import com.quavitia.common.ui.view.JContentLoadLay;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.UiUtils;
import com.quavitia.common.util.ViewUtils;

public class RRunTabRunLay extends FuncLay {

    private JContentLoadLay mContentLoadLay;

    /**
     * 2 * 1000 = 2000 ms between server fetches of the record.
     */
    private static final int UPDATE_INTERVAL_TIME = 2 * 1000;

    /**
     * Starts at 0, so the first initData always fetches; it is updated only after a successful
     * fetch.
     */
    private long mLastUpdateTime;
    /**
     * Null until the first successful fetch; the loading and failure states are shown only while
     * it is null.
     */
    private RRecord mRecord;

    private TextView mTotalDistanceTxt, mTotalRunTimesTxt, mTotalTimeTxt, mTotalSpeedTxt;
    private TextView mAirQualityTxt;

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    public RRunTabRunLay(Context context) {
        super(context);
    }

    public RRunTabRunLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RRunTabRunLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the client and its option once and reuses them on later calls. The listener and
     * fixed options are set only here, while startLocation sets the per-request options on each
     * call.
     */
    private void ensureLocationClient() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext.getApplicationContext());

            mLocationOption = new AMapLocationClientOption();

            // 定位回调监听
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Error code 0 means a valid fix; any other code is only logged, and the air
                    // quality text keeps its previous value.
                    if (null != location) {
                        //解析定位结果
                        if (location.getErrorCode() == 0) {
                            String city = location.getCity();

                            // An empty city skips the air quality request entirely.
                            if (!TextUtils.isEmpty(city)) {
                                // Strips a trailing city suffix before querying air quality,
                                // checking the romanized form first, then the Chinese one. The
                                // suffix is removed only when it ends the name.
                                // For example, "北京市" becomes "北京".
                                int suffixLength = 3;
                                int pos = city.indexOf("shi");
                                if (pos == -1) {
                                    suffixLength = 1;
                                    pos = city.indexOf("市");
                                }

                                // pos is the first match, so the name is cut only when that match
                                // ends the string: "Beijingshi" has length 10 and "shi" at 7 = 10
                                // - 3, giving "Beijing". When neither suffix occurs, pos is -1,
                                // which cannot equal length - 1 for a non-empty name.
                                if (pos == city.length() - suffixLength) {
                                    city = city.substring(0, pos);
                                }

                                // 获取空气质量
                                RunApiClient.getAirQuality(
                                        new RReqCommon.GetAirQuality(city),
                                        new ApiCallback<RCommon.AirQuality>(mContext) {
                                            // Failures are ignored here, leaving the air quality
                                            // text unchanged.
                                            @Override
                                            public void onFailed(int errCode, String errMsg) {
                                            }

                                            @Override
                                            public void onSuccess(RCommon.AirQuality data) {
                                                // A null result and an empty quality string both
                                                // leave the text as it was.
                                                String currentQuality = data == null ? null : data.getCurrentAirQuality();
                                                if (!TextUtils.isEmpty(currentQuality)) {
                                                    mAirQualityTxt.setText(mContext.getString(R.string.r_format_air_quality, currentQuality));
                                                }
                                            }
                                        });
                            }
                        } else {
                            //定位失败
                            LogUtils.logDebug("location Error, ErrCode:"
                                    + location.getErrorCode() + ", errInfo:"
                                    + location.getErrorInfo());
                        }
                    }
                }
            });

            // Battery-saving mode, active Wi-Fi scanning and no mock locations stay fixed for the
            // client's lifetime.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
        }
    }


    private void jumpForRun() {
        // Opens the run map with a null record item rather than an existing run.
        ActivityRouter.getInstance().openRunMap(mContext, (RRecord.Item) null);
    }

    private void onGetRecord() {
        // Does nothing until a record has been fetched.
        if (mRecord != null) {
            mTotalDistanceTxt.setText(mContext.getString(R.string.r_format_km,
                    RCommonUtil.getDistanceStr(mRecord.totalDistance)));
            mTotalRunTimesTxt.setText(String.valueOf(mRecord.totalMovementTimes));
            mTotalTimeTxt.setText(RCommonUtil.getCostTimeStr(mRecord.totalTime, false));
            mTotalSpeedTxt.setText(mRecord.getAvgPaceStr());
        }
    }

    private void startLocationAndGetAirQuality() {
        // Casting the context to Activity requires this view to be built with an Activity context.
        // Location starts here only when the check passes; otherwise a later grant reaches
        // startLocation through RHomeRunLay.onRequestPermissionsResult.
        if (ViewUtils.checkAndRequestPermissions((Activity) mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)) {
            startLocation();
        }
    }

    @Override
    protected View getContentLay() {
        mContentLoadLay = new JContentLoadLay(mContext);
        // Inflated with the load layout as parent for its layout params but not attached, then
        // added explicitly as its child.
        mContentLoadLay.addView(LayoutInflater.from(mContext)
                .inflate(R.layout.r_run_tab_run, mContentLoadLay, false));

        return mContentLoadLay;
    }

    @Override
    public int getContentLayId() {
        return 0;
    }

    @Override
    public void initData() {
        // Example: if a record is held and the last fetch finished 1500 ms ago, nothing runs, not
        // even the location request; once more than 2000 ms have passed, both run again.
        if (System.currentTimeMillis() - mLastUpdateTime > UPDATE_INTERVAL_TIME
                || mRecord == null) {
            // 获取用户跑步记录
            RunApiClient.getInstance().getUserRecord(new ApiCallback<RRecord>(mContext) {
                @Override
                public void onBeforeLoad() {
                    if (mRecord == null) {
                        mContentLoadLay.showLoading();
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    if (mRecord == null) { // 如果已有数据，则不需要显示
                        mContentLoadLay.showFailed();
                        UiUtils.showToast(errMsg);
                    }
                }

                @Override
                public void onSuccess(RRecord data) {
                    // The record is stored before onGetRecord reads it, and the timestamp is set
                    // last, so failed fetches never delay a retry.
                    mContentLoadLay.showEmptyOrContent(false);
                    mRecord = data;

                    onGetRecord();
                    mLastUpdateTime = System.currentTimeMillis();
                }
            });

            // Starts right after the request is sent, without waiting for the record's result.
            startLocationAndGetAirQuality();
        }
    }

    @Override
    public void initView(AttributeSet attrs) {
        // Retrying calls initData; after a failed first load mRecord is still null, so the time
        // check cannot block the retry.
        mContentLoadLay.setFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        mTotalDistanceTxt = (TextView) findViewById(R.id.tab_run_total_km);
        mTotalRunTimesTxt = (TextView) findViewById(R.id.tab_run_total_run_times);
        mTotalTimeTxt = (TextView) findViewById(R.id.tab_run_total_cost_time);
        mTotalSpeedTxt = (TextView) findViewById(R.id.tab_run_total_speed);
        mAirQualityTxt = (TextView) findViewById(R.id.tab_run_air_quality);

        UiUtils.setClickWithFeedback(findViewById(R.id.tab_run_btn_start), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpForRun();
            }
        });
    }

    /**
     * Public so RHomeRunLay can call it after a permission grant. Each call asks for a single fix
     * with address data, which the listener needs in order to read the city.
     */
    public void startLocation() {
        ensureLocationClient();

        // 设置定位参数
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }
}
