/*
 * Shows a run on a map in one of two modes, chosen by whether the intent carries a "record" extra.
 * In live mode, loadMapRoutes asks for location permissions, enableMyLocation makes this activity
 * the map's location source, and activate starts the location client. onLocationChanged then grows
 * route segments, feeds the distance to the status layout and redraws the segments. In record mode
 * the stored route polylines are fetched, drawn and framed, with dots at the start and end. A
 * completed live run is uploaded so its id can be shared; finishing a live run opens home, and
 * destroying it stops location and the timer service.
 */
package com.talmeno.run.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.service.RTimeService;
import com.talmeno.run.ui.dialog.ShareDialog;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.ui.view.RTimerStatusLay;
import com.talmeno.run.util.RCommonUtil;
import com.talmeno.run.util.RMapUtil;
import com.talmeno.run.util.RMapUtil.MapDrawData;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.ShareManager;
import com.quavitia.common.util.UiUtils;
import com.quavitia.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.parceler.Parcels;

/**
 * 跑步地图
 */
public class RRunMapActivity extends BaseActivity implements AMapLocationListener,
        LocationSource, RTimerStatusLay.StatusListener {

    /**
     * Timer and status panel. Its running state decides whether fixes are added to a route, and
     * its totals feed the upload and the share title.
     */
    private RTimerStatusLay statusLay;
    /**
     * Created on the first share click and reused afterwards.
     */
    private ShareDialog shareDialog;

    private AMap aMap;
    /**
     * Map callback handed over in activate. It is null when location is inactive, which makes
     * onLocationChanged ignore fixes.
     */
    private OnLocationChangedListener locationListener;
    /**
     * Non-null only between activate and deactivate; activate creates and starts a client only
     * while this is null.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Null until the first fix, which is what selects the initial zoom; a fix equal to this one is
     * not processed again.
     */
    private LatLng lastLocation; // 上次的定位
    /**
     * record is the stored run from the intent and is null in live mode; uploadedRecord is set
     * when a live run's upload succeeds and supplies the share id.
     */
    private RRecord.Item record, uploadedRecord;
    /**
     * Overlays for the routes currently on the map; each is cleared from the map before the routes
     * are redrawn.
     */
    private ArrayList<MapDrawData> drawDataList = new ArrayList<>();

    /**
     * Route segments, one list per stretch of running. A new empty segment is opened while not
     * running, so pauses split the drawn line. Record mode replaces this whole list with the
     * server data; live mode uploads it as it stands.
     */
    private LinkedList<ArrayList<LatLng>> routeLines = new LinkedList<>();

    /**
     * Start and end dots of a loaded record, removed before new ones are drawn.
     */
    private ArrayList<Marker> markers = new ArrayList<>();


    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_run_map;
    }

    /**
     * Reads the optional record before the map is set up, because loadMapRoutes picks its mode
     * from it; a null record means live mode.
     */
    @Override
    public boolean checkIntent(Intent intent) {
        // 加载跑步记录
        record = Parcels.unwrap(intent.getParcelableExtra("record"));
        // The base class has already run initViews, so statusLay, which loadMapRoutes uses in
        // record mode, is set.
        loadMapRoutes();

        return false;
    }

    /**
     * Selects record (history) mode over live mode.
     */
    private boolean hasRecord() {
        return record != null;
    }

    /**
     * Binds the status layout and makes this activity receive its complete, share and
     * race-completed callbacks.
     */
    @Override
    public void initViews() {
        statusLay = (RTimerStatusLay) findViewById(R.id.map_timer_status);
        statusLay.setStatusListener(this);
    }

    /**
     * Called by the map once this activity is its location source. Stores the map's listener and,
     * only while no client exists, configures a high-accuracy client that rejects mock locations,
     * then starts it; fixes arrive in onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.locationListener = onLocationChangedListener;
        if (locationClient == null) {
            // 初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = new AMapLocationClientOption();
            // 设置定位回调监听
            this.locationClient.setLocationListener(this);

            // 设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //是否强制刷新WiFi
            locationOption.setWifiActiveScan(true);

            //不允许模拟位置
            locationOption.setMockEnable(false);

            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }

    }

    /**
     * Stops and destroys the client and drops both references, so a later activate builds a fresh
     * client; a second call finds the client null and only clears the fields.
     */
    @Override
    public void deactivate() {
        this.locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Leaving a live run goes to the home screen; a record view just closes.
     */
    @Override
    public void finish() {
        super.finish();

        if (!hasRecord()) {
            ActivityRouter.getInstance().openHome((Context) this);
        }
    }

    /**
     * Only live mode ends location updates and the timer service here; record mode never started
     * location.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.logStack();
        if (! hasRecord()) {
            //取消定位
            deactivate();
            RTimeService.stopTimerService(this);
        }
    }

    /**
     * Handles each fix. A good fix is passed to the map's dot, and if it differs from the last
     * position the camera follows it, the route is extended, the status layout gets the distance,
     * and all segments are redrawn.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationListener != null && amapLocation != null) {
            // Only error code 0 is treated as a usable fix; any other code is logged with its
            // reason and accuracy.
            if (amapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(amapLocation);
                LatLng latLng = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());

                if (latLng != null && (lastLocation == null
                        || latLng.latitude != lastLocation.latitude
                        || latLng.longitude != lastLocation.longitude)) {
                    // The first fix zooms to four levels below the map's maximum, so a maximum of
                    // 19 gives zoom 15; later fixes keep the user's current zoom.
                    float zoom = lastLocation == null ? aMap.getMaxZoomLevel() - 4
                            : aMap.getCameraPosition().zoom;

                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
                    lastLocation = latLng;

                    // 未在运动时，开始新的一段路线
                    if (! statusLay.isRunning()) {
                        // While paused, open a new segment unless the last one is already empty.
                        // Repeated paused fixes therefore add at most one empty segment, and the
                        // next running fix starts a separate line.
                        if (routeLines.isEmpty() || !routeLines.getLast().isEmpty()) {
                            routeLines.add(new ArrayList<LatLng>());
                        }
                    }
                    else {
                        // Covers a run whose first fix arrives while already running, before any
                        // paused fix created a segment.
                        if (routeLines.isEmpty()) {
                            routeLines.add(new ArrayList<LatLng>());
                        }

                        routeLines.getLast().add(latLng);
                    }

                    // The layout gets the fix and the summed length of all segments and returns
                    // the total metres, which decides whether a redraw is needed.
                    double totalMeter = statusLay.onLocationUpdate(amapLocation, latLng,
                            RMapUtil.getDistanceMeterWithMultiRoute(routeLines));

                    // 总距离不大于0时不重绘路线
                    if (totalMeter <= 0) {
                        return;
                    }

                    // Old overlays are removed first so segments are not drawn twice.
                    if (!drawDataList.isEmpty()) {
                        for (MapDrawData data : drawDataList) {
                            data.clear();
                        }
                        drawDataList.clear();
                    }

                    int routeCount = routeLines.size();
                    // Every segment is redrawn from scratch on each accepted fix, fitted to the
                    // screen size; null draw results are not kept.
                    for (int i = 0; i < routeCount; i++) {
                        ArrayList<LatLng> route = routeLines.get(i);
                        MapDrawData drawData = RMapUtil.drawDefaultLines(aMap, route, UiUtils.getDisplayMetrics().widthPixels, UiUtils.getDisplayMetrics().heightPixels,
                                false, false, false);
                        if (drawData != null) {
                            drawDataList.add(drawData);
                        }
                    }
                }
                LogUtils.logFormat("map location = %s", amapLocation);
            } else {
                LogUtils.logFormat("loc failed errorCode = %s, errorInfo = %s, getAccuracy = %sm",
                        amapLocation.getErrorCode(), amapLocation.getErrorInfo(),
                        amapLocation.getAccuracy());
            }
        }
    }

    /**
     * 如已有跑步记录，加载记录轨迹，否则开启定位
     */
    private void loadMapRoutes() {
        // Runs once: the map is taken from the fragment only while aMap is null, so a repeat call
        // does nothing.
        if (aMap == null) {
            // 初始化地图
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.map_lay)).getMap();

            // Live mode starts location now only if the permissions are already held; otherwise
            // onRequestPermissionsResult starts it after the request is answered.
            if (! hasRecord()) {
                // 首先判断当前sd卡读取、电话、定位权限
                if (ViewUtils.checkAndRequestPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)) {
                    // 有权限则开启地图的定位
                    enableMyLocation();
                }
            }
            else {
                // 设置静止的记录。不需要定位，也不需要获取运动latlng了。
                statusLay.setStaticRecord(record);

                // 显示历史记录轨迹
                RunApiClient.getInstance().getRunRecordRoutes(
                        new RReqRace.GetRunRecordRoutes(record.id),
                        new ApiCallback(this) {
                            // Replaces the segments with the server polylines and redraws each
                            // one. It then frames the camera on all points together and marks the
                            // first point of the first segment and the last point of the last.
                            public void onRoutesLoaded(ArrayList<RRecord.RoutePolyline> results) {
                                routeLines = RRecord.getMapLatLngList(results);

                                // 清掉旧的路线
                                if (!drawDataList.isEmpty()) {
                                    for (MapDrawData data : drawDataList) {
                                        data.clear();
                                    }
                                    drawDataList.clear();
                                }

                                int lineCount = routeLines.size();
                                ArrayList<LatLng> allLatLngs = new ArrayList<>();
                                for (int i = 0; i < lineCount; i++) {
                                    ArrayList<LatLng> route = routeLines.get(i);
                                    MapDrawData mapData = RMapUtil.drawDefaultLines(aMap, route,
                                            UiUtils.getDisplayMetrics().widthPixels,
                                            UiUtils.getDisplayMetrics().heightPixels,
                                    false, false, false);
                                    if (mapData != null) {
                                        drawDataList.add(mapData);
                                    }

                                    if (route != null) {
                                        allLatLngs.addAll(route);
                                    }
                                }

                                // 界定地图
                                RMapUtil.moveCameraWithLatLng(aMap, allLatLngs, UiUtils.getDisplayMetrics().widthPixels);

                                // 显示起止点
                                for (Marker marker : markers) {
                                    marker.remove();
                                }
                                markers.clear();

                                // Dots need at least two points; a record with one point or none
                                // gets no start or end marker.
                                if (allLatLngs.size() >= 2) {
                                    markers.add(RMapUtil.drawDefaultDot(aMap, allLatLngs.get(0)));
                                    markers.add(RMapUtil.drawDefaultDot(aMap, allLatLngs.get(allLatLngs.size() - 1)));
                                }
                            }

                            // A load error only shows the message, so the status figures stay and
                            // no route is drawn.
                            @Override
                            public void onFailed(int code, String msg) {
                                UiUtils.showToast(msg);
                            }

                            // Unchecked cast: the data is taken to be the polyline list for this
                            // request.
                            @Override
                            public void onSuccess(Object data) {
                                onRoutesLoaded((ArrayList<RRecord.RoutePolyline>) data);
                            }
                        });
            }
        }
    }

    /**
     * 1.定位
     * 2.开启地图定位系统
     */
    private void enableMyLocation() {
        // 设置图标
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.r_icon_loc));

        // 设置定位点的瞄点位置
        locationStyle.anchor(0.5f, 1f);

        aMap.setMyLocationStyle(locationStyle);
        // From here on the map calls activate and deactivate on this activity.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // Enabling the layer makes the map call activate, which starts the location client.
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
    }

    /**
     * The complete button closes the screen; in live mode finish also opens home.
     */
    @Override
    public void onCompleteClicked() {
        finish();
    }

    /**
     * The share param is rebuilt on every click, so the id and distance are current, while the
     * dialog object is reused.
     */
    @Override
    public void onShareClicked() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog();
            shareDialog.setActivity((Context) this);
        }

        shareDialog.setShareParam(buildShareParam()).showDialog();
    }

    /**
     * Only a live run is uploaded; viewing a stored record never uploads.
     */
    @Override
    public void onRaceCompleted() {
        if (!hasRecord()) {
            uploadRunRecord();
        }

    }

    /**
     * While a live run is active, back is blocked with a toast asking the user to end the run;
     * record mode and an inactive run go back normally.
     */
    @Override
    public void onBackPressed() {
        // 如果不是展示的历史记录，则拦截用户按下返回键的行为。
        if (!hasRecord() && statusLay != null && statusLay.isActive()) {
            UiUtils.showToast(R.string.r_please_end_movement);
        } else {
            super.onBackPressed();   // 处理接受按键事件
        }
    }

    /**
     * Sends the status layout's totals with all route segments. On success the returned record is
     * kept for sharing; on failure the message is shown and nothing is retried.
     */
    private void uploadRunRecord() {
        RunApiClient.getInstance().uploadRunRecord(
                new RReqRace.UploadRunRecord(statusLay.getStartTime(),
                        statusLay.getTotalDistance(),
                        statusLay.getTotalSecond(),
                        statusLay.getCalorie(),
                        statusLay.getAveragePace(),
                        routeLines
                ), new ApiCallback(null) {
                    public void onRecordUploaded(RRecord.Item item) {
                        uploadedRecord = item;
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        UiUtils.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onRecordUploaded((RRecord.Item) data);
                    }
                });
    }

    /**
     * 构造分享信息。
     */
    private ShareManager.ShareParam buildShareParam() {
        // 传入的id是跑步记录id，不是用户id。
        String recordId = hasRecord() ? record.id : uploadedRecord != null ? uploadedRecord.id : null;
        // Record mode shares the stored id, and live mode shares the uploaded id, or null if no
        // upload has succeeded yet. The title includes the formatted total distance.
        ShareManager.ShareParam param =
                new ShareManager.ShareParam(recordId, "run")
                    .setTitle(RApp.getInstance().getString(R.string.r_share_run_title_format,
                            RCommonUtil.getDistanceStr(statusLay.getTotalDistance())))
                .setDesc(RApp.getInstance().getString(R.string.r_share_run_desc))
                .setImage("http://admin.run-share.example/static/resource/share-img.png");
        return param;
    }

    /**
     * The helper handles requests it recognizes and calls back, which here enables location; any
     * other request goes to the parent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!ViewUtils.handlePermissionResult(requestCode, grantResults, new ViewUtils.PermissionCallback(){
            @Override
            public void onPermissionAllGranted(boolean granted) {
                enableMyLocation();
            }
        })) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
