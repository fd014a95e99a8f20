/*
 * Race map screen with two modes, chosen in checkIntent from the parceled extras. Racing mode
 * needs a "record_for_start" record; otherwise a finished "record" is fetched and shown. In racing
 * mode the activity is the map's LocationSource: each fix moves the camera. While the timer layout
 * reports running, a fix is also appended to the user's path with its cumulative distance and
 * checked against the checkpoints. When the timer layout calls onRaceCompleted, the route, pace
 * list and record are uploaded, with the penalty kept out of the total time.
 */
package com.talmeno.run.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.service.RTimeService;
import com.talmeno.run.ui.dialog.ShareDialog;
import com.talmeno.run.ui.view.RTimerStatusLay;
import com.talmeno.run.util.RMapUtil;
import com.talmeno.run.util.RMapUtil.MapDrawData;
import com.quavitia.common.util.ShareManager;
import com.quavitia.common.util.UiUtils;
import com.quavitia.common.util.ViewUtils;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 比赛地图：
 * 带 "record_for_start"（已报名的比赛记录）时进行比赛：按赛道打卡点记录进度，错过打卡点加罚时，
 * 结束时上传配速、路口坐标和比赛记录；
 * 只带 "record"（已完赛的记录）时展示比赛结果和轨迹。
 */
public class RRaceMapActivity extends BaseActivity implements AMapLocationListener,
        LocationSource, RTimerStatusLay.StatusListener {

    private RTimerStatusLay statusLay;
    private ShareDialog shareDialog;
    private AMap aMap;
    private OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;

    /* 比赛用的报名记录；为空时为结果展示 */
    private RRecord.Item startItem;
    /**
     * Finished record for result mode. It is replaced by the full detail once loaded, and share
     * reads only its id.
     */
    private RRecord.Item record;
    /**
     * Set only by setRace. It can still be null in result mode before the detail arrives, which
     * onShareClicked handles with an empty name.
     */
    private RRace race;

    /**
     * Route points decoded from race.locationsStr. A checkpoint counts only while the user's point
     * lies on this route.
     */
    private ArrayList<LatLng> routeList = new ArrayList<>();
    /**
     * Checkpoint positions in course order; index j pairs with courseDistances at index j.
     */
    private ArrayList<LatLng> courseList = new ArrayList<>();
    /* 起点到每个打卡点的赛道距离（米） */
    private ArrayList<Double> courseDistances = new ArrayList<>();

    /* 用户跑过的点，及到达每个点时已跑的距离（米） */
    private ArrayList<LatLng> userLatLngs = new ArrayList<>();
    /**
     * Maps each recorded point to the distance run when it was reached. It is combined with
     * userLatLngs to build the uploaded race polylines.
     */
    private HashMap<LatLng, Double> completedMeters = new HashMap<>();
    /* 最后打卡的打卡点序号 */
    private int lastCourseIndex = -1;
    /**
     * Zero-based indexes of skipped checkpoints, in the order they were missed; joined with commas
     * for upload.
     */
    private ArrayList<Integer> missedCourseIndexes = new ArrayList<>();
    /**
     * Sum of the penalties for all missed checkpoints. At upload it is subtracted from the timer
     * total and sent separately.
     */
    private int penaltySeconds;

    /**
     * The current user line and position marker. Each is cleared or removed before its replacement
     * is drawn, so only one of each is on the map.
     */
    private MapDrawData userLineData;
    private Marker userDot;

    /**
     * The mode is fixed by whether the start extra was present; result mode never sets startItem.
     */
    private boolean isRacing() {
        return startItem != null;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_race_map;
    }

    @Override
    public void initViews() {
        statusLay = (RTimerStatusLay) findViewById(R.id.race_map_timer_status);
        statusLay.setStatusListener(this);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        startItem = Parcels.unwrap(intent.getParcelableExtra("record_for_start"));
        record = Parcels.unwrap(intent.getParcelableExtra("record"));
        // With neither extra, nothing is set up and true is returned.
        if (startItem == null && record == null) {
            return true;
        }
        // The map is fetched before branching because both modes draw on it.
        aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.race_map_lay)).getMap();
        if (isRacing()) {
            // A start record without its race also returns true, before any location work begins.
            if (startItem.race == null) {
                return true;
            }
            setRace(startItem.race);
            // Location starts now only if all three permissions are already granted. Otherwise it
            // is attempted from the permission result callback.
            if (ViewUtils.checkAndRequestPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)) {
                enableMyLocation();
            }
        } else {
            loadRecordDetail();
        }
        return false;
    }

    /**
     * 画出赛道与打卡点，计算各打卡点距离
     */
    private void setRace(RRace race) {
        this.race = race;
        statusLay.setRaceInfo(true, race.id);
        routeList = new ArrayList<>(RMapUtil.getLatLngList(race.locationsStr));
        courseList = new ArrayList<>(RMapUtil.getLatLngList(race.courseLocationsStr));
        // The first route point is treated as the start, and null is passed when the route is
        // empty. courseDistances is handed over to be filled and is read index by index alongside
        // courseList in checkCourse.
        RMapUtil.calculateCourseDistances(routeList.isEmpty() ? null : routeList.get(0), courseList, courseDistances);
        statusLay.setCourseProgress(courseList.size(), 0);
        // An empty route draws nothing, but the checkpoint count has already been shown.
        if (!routeList.isEmpty()) {
            RMapUtil.drawRaceLines(aMap, routeList, courseList);
        }
    }

    /**
     * 结果展示：取比赛记录详情，显示成绩和用户轨迹
     */
    private void loadRecordDetail() {
        RunApiClient.getInstance().getRaceRecordDetail(new RReqRace.GetRaceRecordDetail(record.id),
                new ApiCallback<RRecord.Item>(this) {
                    @Override
                    public void onSuccess(RRecord.Item item) {
                        // The fetched detail replaces the passed record, so later reads, such as
                        // share, see the full data.
                        record = item;
                        if (item.race != null) {
                            setRace(item.race);
                        }
                        statusLay.setStaticRecord(item);
                        // The stored race polylines are turned back into one point list for
                        // drawing.
                        ArrayList<LatLng> userRoute = RRecord.getRaceMapLatLngList(item.racePolylineList);
                        drawUser(userRoute);
                        // An empty track gets no dot; otherwise the dot marks its first point.
                        if (!userRoute.isEmpty()) {
                            RMapUtil.drawRaceUserDot(aMap, userRoute.get(0), true);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorInfo) {
                        UiUtils.showToast(errorInfo);
                    }
                });
    }

    private void enableMyLocation() {
        // Making this activity the location source and enabling my-location causes the map to call
        // activate, which starts the location client.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
        // The client is created only once; a repeated activate just replaces the listener.
        // High-accuracy mode is requested, and mock locations are disabled.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setMockEnable(false);
            locationClient.setLocationListener(this);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            // The client is stopped and destroyed, then dropped so that the next activate builds a
            // fresh one.
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes arriving after deactivate cleared the listener, or carrying a nonzero error code,
        // are ignored.
        if (locationListener == null || location == null || location.getErrorCode() != 0) {
            return;
        }
        locationListener.onLocationChanged(location);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The camera follows every valid fix at the current zoom, even before the timer runs.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
        // Fixes are recorded only while the timer layout reports running; at other times they add
        // nothing to the path.
        if (!statusLay.isRunning()) {
            return;
        }
        // A fix equal to the last stored point is skipped, so standing still adds no duplicate
        // points or distance.
        if (!userLatLngs.isEmpty() && userLatLngs.get(userLatLngs.size() - 1).equals(latLng)) {
            return;
        }
        userLatLngs.add(latLng);
        // The whole path is measured each time, giving the distance run up to this point.
        double meters = RMapUtil.getDistanceMeter(userLatLngs);
        completedMeters.put(latLng, meters);
        statusLay.onLocationUpdate(location, latLng, meters);
        // 偏离赛道时不打卡
        if (!RMapUtil.isBeyondRoute(latLng, routeList)) {
            checkCourse(latLng, meters);
        }
        // The full user line is redrawn on each new point, and the old marker is removed before
        // the new one is placed.
        drawUser(userLatLngs);
        if (userDot != null) {
            userDot.remove();
        }
        userDot = RMapUtil.drawRaceUserDot(aMap, latLng, false);
    }

    /**
     * 到达之后的某个打卡点时打卡；其间跳过的打卡点记为错过，并按连续错过的个数加罚时
     */
    private void checkCourse(LatLng latLng, double meters) {
        // Bounding by the shorter list keeps courseDistances.get(j) and courseList.get(j) in range
        // if the two differ in length.
        int size = Math.min(courseList.size(), courseDistances.size());
        // Only checkpoints after the last one reached are searched, in order. The first that is
        // both far enough along the course and close enough wins, and the loop then stops, so at
        // most one is taken per fix.
        for (int j = lastCourseIndex + 1; j < size; j++) {
            // The distance test keeps a checkpoint from counting until the user has run at least
            // as far as it lies along the course, even when standing near it earlier.
            if (meters >= courseDistances.get(j) && RMapUtil.isCloseCourseLatLng(latLng, courseList.get(j))) {
                // Example: with lastCourseIndex 1, reaching checkpoint 4 marks 2 and then 3 as
                // missed. Each index is added before its penalty is computed, so
                // calculatePenaltyTime gets the one-based number (3, then 4) and a list that
                // already contains it.
                for (int missed = lastCourseIndex + 1; missed < j; missed++) {
                    missedCourseIndexes.add(missed);
                    int penalty = RMapUtil.calculatePenaltyTime(missed + 1, missedCourseIndexes);
                    penaltySeconds += penalty;
                    statusLay.showMissedCourse(penalty);
                }
                lastCourseIndex = j;
                // Progress is the count up to j minus all misses. In the example, 4 + 1 - 2 = 3,
                // matching checkpoints 0, 1 and 4 reached.
                statusLay.setCourseProgress(courseList.size(), j + 1 - missedCourseIndexes.size());
                break;
            }
        }
    }

    private void drawUser(List<LatLng> latLngs) {
        // In result mode this is the first draw, so there is nothing to clear yet.
        if (userLineData != null) {
            userLineData.clear();
        }
        userLineData = RMapUtil.drawRaceUserLines(aMap, latLngs);
    }

    @Override
    public void onRaceCompleted() {
        // Result mode has nothing to upload.
        if (!isRacing()) {
            return;
        }
        String recordId = startItem.id;
        // Builds polylines from the recorded points, their distances and the checkpoints. A null
        // result skips only the route upload; the pace list and record are still sent.
        ArrayList<RRecord.RacePolyline> polylines = RRecord.getRacePolylineList(completedMeters, userLatLngs,
                courseList, courseDistances, null);
        if (polylines != null) {
            RunApiClient.getInstance().uploadRaceRoute(new RReqRace.UploadRaceRoute(recordId, polylines), new UploadCallback());
        }
        // The three uploads start one after another without waiting for each other's results.
        RunApiClient.getInstance().uploadPaceList(new RReqRace.UploadPaceList(recordId, statusLay.getAllPaceList()),
                new UploadCallback());
        // Finished means the final checkpoint was the last one reached, even if earlier ones were
        // missed. A race with no checkpoints is always unfinished.
        boolean allPassed = !courseList.isEmpty() && lastCourseIndex == courseList.size() - 1;
        // Example: a timer total of 1900 s with 120 s of penalty sends durationTime 1780 and
        // violationSecond 120.
        RunApiClient.getInstance().uploadRaceRecord(new RReqRace.UploadRaceRecord(recordId, statusLay.getStartTime(),
                // the timer holds the penalty too; it is sent once, as the violation time
                statusLay.getTotalDistance(), statusLay.getTotalSecond() - penaltySeconds, statusLay.getCalorie(),
                statusLay.getAveragePace(), penaltySeconds, TextUtils.join(",", missedCourseIndexes),
                allPassed ? RRecord.Item.RECORD_STATE_FINISHED : RRecord.Item.RECORD_STATE_UNFINISH), new UploadCallback() {
                    // This overrides only success; failures still show a toast through
                    // UploadCallback.
                    @Override
                    public void onSuccess(Object data) {
                        // the rank list fetched on finish came before this record
                        statusLay.updateScoreList(RTimerStatusLay.STATUS_FINISH);
                    }
                });
    }

    /**
     * Shared upload callback: success is ignored, and a failure shows the error text as a toast.
     */
    private class UploadCallback extends ApiCallback<Object> {
        UploadCallback() {
            super(RRaceMapActivity.this);
        }

        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {
            UiUtils.showToast(errorInfo);
        }
    }

    @Override
    public void onCompleteClicked() {
        finish();
    }

    @Override
    public void onShareClicked() {
        // The id comes from whichever record defines the mode.
        String recordId = isRacing() ? startItem.id : record.id;
        // The dialog is created once, then reused with new share parameters on each click.
        if (shareDialog == null) {
            shareDialog = new ShareDialog();
            shareDialog.setActivity(this);
        }
        shareDialog.setShareParam(new ShareManager.ShareParam(recordId, "race_record")
                .setTitle(getString(R.string.r_share_race_detail_title_format, race == null ? "" : race.name))
                .setDesc(getString(R.string.r_share_race_detail_desc))).showDialog();
    }

    @Override
    public void onBackPressed() {
        // While racing with the timer layout active, back only shows a toast. In result mode back
        // always leaves.
        if (isRacing() && statusLay.isActive()) {
            UiUtils.showToast(R.string.r_please_end_movement);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only racing mode tears down location and stops the timer service.
        if (isRacing()) {
            deactivate();
            RTimeService.stopTimerService(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When ViewUtils handles this request code, its callback enables location; any other
        // result goes to the superclass.
        if (!ViewUtils.handlePermissionResult(requestCode, grantResults, new ViewUtils.PermissionCallback() {
            @Override
            public void onPermissionAllGranted(boolean granted) {
                enableMyLocation();
            }
        })) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
