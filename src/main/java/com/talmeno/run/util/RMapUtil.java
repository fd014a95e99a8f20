/*
 * Map helpers for runs on an AMap 2D map: parsing stored route strings into LatLng lists,
 * measuring path distances, testing a position against a route, scoring rank penalties, and
 * drawing lines and dots. Each public drawing method goes through drawLines. drawLines optionally
 * moves the camera to fit the points, adds a polyline and end markers, and collects the created
 * map objects in a MapDrawData so callers can later remove them with clear(). Line widths and
 * padding are converted from dp once, when the class loads.
 */
package com.talmeno.run.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.GroundOverlay;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.quavitia.common.util.NumberUtils;
import com.quavitia.common.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 地图相关工具类
 *
 */
public class RMapUtil {

    /**
     * Holds the map objects created by one draw call. clear() removes them from the map but leaves
     * the references and the list in place.
     */
    public final static class MapDrawData {
        /** 移动镜头到Bounds时传出的数据 */
        public LatLngBounds latLngBounds;

        /** 画线时传出的数据 */
        public GroundOverlay groundOverlay;
        public Polyline polyline;
        public ArrayList<Marker> markerList = new ArrayList<>();

        public void clear() {
            if (groundOverlay != null) {
                groundOverlay.remove();
            }
            if (polyline != null) {
                polyline.remove();
            }
            if (markerList != null && !markerList.isEmpty()) {
                for (Marker m : markerList) {
                    m.remove();
                }
            }
        }
    }

    /**
     * Radius in meters shared by isBeyondRoute and isCloseCourseLatLng.
     */
    private static final int CLOSE_METER = 80;
    /**
     * Penalties by rank through getPenaltyTime: rank 1 gives 15, rank 2 gives 60, rank 3 gives
     * 1800, and rank 4 or above gives 3600.
     */
    private static final int PENALTY_TIME_1 = 15;
    private static final int PENALTY_TIME_2 = 60;
    private static final int PENALTY_TIME_3 = 30 * 60;
    private static final int PENALTY_TIME_4 = 60 * 60;

    private static final int LINE_RACE_COLOR = 0xffa0a0a0;
    private static final int LINE_COLOR = 0xff47cfa2;
    private static final int LINE_RACE_USER_COLOR = 0xff44c4ab;

    /**
     * Computed once when the class loads, so RApp.getInstance() has to be available before
     * RMapUtil is first touched.
     */
    private static final int LINE_RACE_WIDTH = UiUtils.dp2px(RApp.getInstance(), 2f);
    private static final int LINE_WIDTH = UiUtils.dp2px(RApp.getInstance(), 1.2f);
    private static final int LINE_RACE_USER_WIDTH = UiUtils.dp2px(RApp.getInstance(), 3f);

    private static final int LINES_PADDING = UiUtils.dp2px(RApp.getInstance(), 5f);

    /** 计算赛段到起始点的距离。*/
    public static void calculateCourseDistances(LatLng startLatLng, ArrayList<LatLng> courseLatLngList, ArrayList<Double> distances) {
        // Fills distances with running totals, where entry i is the path length from the start
        // through point i. With start S and points A and B, the entries are |SA| and |SA|+|AB|.
        // The list is cleared first even when the other inputs are null or empty.
        if (distances != null) {
            distances.clear();
            if (startLatLng != null && courseLatLngList != null && !courseLatLngList.isEmpty()) {
                int size = courseLatLngList.size();
                double distance = 0;
                for (int i = 0 ; i < size ; i++) {
                    LatLng latLng = courseLatLngList.get(i);
                    if (i == 0) {
                        distance += getDistanceMeter(latLng, startLatLng);
                    } else {
                        distance += getDistanceMeter(latLng, courseLatLngList.get(i - 1));
                    }
                    distances.add(distance);
                }
            }
        }
    }

    /** 获取整个名单的罚时时间。*/
    public static int calculatePenaltyTotalTime(List<Integer> list) {
        // Only the list size matters, since position i counts as rank i + 1. Five entries give
        // 15+60+1800+3600+3600 = 9075.
        int totalTime = 0;
        if (list != null && !list.isEmpty()) {
            for (int i = 0 ; i < list.size() ; i++) {
                int rank = i + 1;
                totalTime += getPenaltyTime(rank);
            }
        }
        return totalTime;
    }

    /** 获取该名次和连续名次的罚时总时间。*/
    public static int calculatePenaltyTime(int rank, List<Integer> list) {
        int penaltyTime = 0;
        // Applies only when rank - 1 appears in the list; otherwise the penalty is 0.
        if (list != null && !list.isEmpty()
                && list.indexOf(rank - 1) != -1) {
            int last = rank - 1;
            int con = 1;
            // Walks backward from the entry before rank - 1 while each value is one less than the
            // value after it, counting that run in con.
            int i = list.indexOf(rank - 1) - 1;
            for (; i >= 0 ; i--) {
                int cur = list.get(i);
                if (last - cur == 1) {
                    last = cur;
                    con++;
                } else {
                    break;
                }
            }
            // When the loop ends, i + con is the index of rank - 1, so the argument is that
            // entry's 1-based position. For list [3, 4, 5] and rank 6: the index of 5 is 2, the
            // walk counts 4 and 3, and it ends with i = -1 and con = 3. That gives rank 3, a
            // penalty of 1800.
            penaltyTime = getPenaltyTime(i + 1 + con);
        }
        return penaltyTime;
    }

    private static int getPenaltyTime(int rank) {
        int result = 0;
        // Ranks of 0 or below fall through the default with result 0.
        switch (rank) {
            case 1:
                result = PENALTY_TIME_1;
                break;
            case 2:
                result = PENALTY_TIME_2;
                break;
            case 3:
                result = PENALTY_TIME_3;
                break;
            default:
                if (rank >= 4) {
                    result = PENALTY_TIME_4;
                }
        }
        return result;
    }

    /** 在地图上画默认的点。*/
    public static Marker drawDefaultDot(AMap aMap, LatLng latLng) {
        return drawDot(aMap, latLng, R.drawable.r_icon_dot_map);
    }

    /** 在指定位置画一个图标点，图标无效或位置为空时返回null。*/
    private static Marker drawDot(AMap aMap, LatLng latLng, int dotResId) {
        // A null position or a resource id of 0 or less gives null; otherwise the bitmap is
        // decoded again on every call.
        if (latLng == null || dotResId <= 0) {
            return null;
        }
        // An anchor of 0.5, 0.5 centres the icon on the position.
        return aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(RApp.getInstance().getResources(), dotResId))));
    }

    /** 在地图上画地图基线，把基线所在经纬度和宽高传入、返回绘制完成的数据。*/
    public static MapDrawData drawDefaultLines(AMap aMap, List<LatLng> latLngList, int screenWidth, int screenHeight, boolean canBeyond, boolean showDot, boolean showCamera) {
        // Uses the default width, the default colour and the default dot icon for both ends.
        return drawLines(aMap, latLngList, screenWidth, screenHeight, LINE_WIDTH, LINE_COLOR, R.drawable.r_icon_dot_map, canBeyond, showDot, showCamera);
    }

    /** 在地图上画地图基线，把基线string和宽高传入、边展开地图，边画线。*/
    public static void drawDefaultLines(AMap aMap, String lineString, int screenWidth, int screenHeight, boolean canBeyond, boolean showDot) {
        // Parses lng,lat pairs with getLatLngList and always moves the camera to fit them.
        drawDefaultLines(aMap, getLatLngList(lineString), screenWidth, screenHeight, canBeyond, showDot, true);
    }

    private static MapDrawData drawLines(AMap aMap, List<LatLng> latLngS, int screenWidth, int screenHeight, int lineWidth, int color, int dotResId, boolean beyondLatLng, boolean showMarker, boolean showCamera) {
        // Returns null when there is no map or there are no points, so callers have to check the
        // result before using it.
        if (aMap == null || latLngS == null || latLngS.isEmpty()) {
            return null;
        }
        MapDrawData result = new MapDrawData();
        // The camera moves before drawing, fitted to every point, and the bounds are kept in the
        // result.
        if (showCamera) {
            result.latLngBounds = RMapUtil.moveCameraWithLatLng(aMap, latLngS, screenWidth);
        }
        PolylineOptions options = new PolylineOptions();
        options.addAll(latLngS);
        options.width(lineWidth);
        options.color(color);
        result.polyline = aMap.addPolyline(options);
        // End dots need at least two points, and they go on the first and the last point.
        if (showMarker && latLngS.size() >= 2) {
            result.markerList.add(drawDot(aMap, latLngS.get(0), dotResId));
            result.markerList.add(drawDot(aMap, latLngS.get(latLngS.size() - 1), dotResId));
        }
        return result;
    }

    /** 在地图上画WayPoint基线。*/
    public static MapDrawData drawRaceLines(AMap aMap, List<LatLng> latLngS, List<LatLng> wayPoints) {
        // Returns null when latLngS is empty too, as drawLines does, so the loop below never runs
        // on a null result.
        if (aMap == null || latLngS == null || latLngS.isEmpty() || wayPoints == null) {
            return null;
        }
        // Fits the camera to the full display width and draws in the gray race style, with big
        // gray dots at both ends.
        MapDrawData result = drawLines(aMap, latLngS, UiUtils.getDisplayMetrics().widthPixels,
                UiUtils.getDisplayMetrics().heightPixels, LINE_RACE_WIDTH, LINE_RACE_COLOR,
                R.drawable.r_icon_dot_route_gray_big, false, true, true);
        // Only interior waypoints get small gray dots; with four waypoints, indexes 1 and 2 are
        // drawn.
        for (int i = 0 ; i < wayPoints.size() ; i++) {
            if (i == 0 || i == wayPoints.size() - 1) {
                continue;
            }
            result.markerList.add(drawDot(aMap, wayPoints.get(i), R.drawable.r_icon_dot_route_gray));
        }
        return result;
    }

    /** 在地图上画用户所在的点。*/
    public static Marker drawRaceUserDot(AMap aMap, LatLng latLng, boolean big) {
        return drawDot(aMap, latLng, big ? R.drawable.r_icon_dot_route_green_big : R.drawable.r_icon_dot_route_green);
    }

    /** 在地图上画地图路线。*/
    public static MapDrawData drawRaceUserLines(AMap aMap, List<LatLng> latLngList) {
        // Unlike drawRaceLines, an empty list passes this check, and drawLines then returns null.
        // The user's track is drawn with no camera move and no dots.
        if (aMap == null || latLngList == null) {
            return null;
        }
        MapDrawData result = drawLines(aMap, latLngList, UiUtils.getDisplayMetrics().widthPixels,
                UiUtils.getDisplayMetrics().heightPixels, LINE_RACE_USER_WIDTH, LINE_RACE_USER_COLOR,
                0, false, false, false);
        return result;
    }

    private static LatLngBounds getLatLngBounds(List<LatLng> latLngS) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // A null list adds no points to the builder.
        int size = latLngS == null ? 0 : latLngS.size();
        for (int i = 0 ; i < size ; i++) {
            builder.include(latLngS.get(i));
        }
        return builder.build();
    }

    /**
     * String to LatLngList.
     *
     * @param lineStr 以；分割成对的LatLng元素
     * @return 存放LatLng的集合
     */
    public static List<LatLng> getLatLngList(String lineStr) {
        List<LatLng> lineStringList = new ArrayList<>();
        // Null or empty input gives an empty list rather than null.
        if (TextUtils.isEmpty(lineStr)) {
            return lineStringList;
        }
        String[] lineSplit = lineStr.split(";");
        if (lineSplit == null) {
            return lineStringList;
        }
        for (String lineLatLng : lineSplit) {
            if (lineLatLng == null) {
                continue;
            }
            String[] latLngSplit = lineLatLng.split(",");
            // Each pair is longitude first: 120.1,30.2;120.3,30.4 yields LatLng(30.2, 120.1) and
            // LatLng(30.4, 120.3). Pairs without exactly one comma are skipped.
            if (latLngSplit == null || latLngSplit.length != 2) {
                continue;
            }
            // Index 1 is the latitude and index 0 the longitude; each part goes through
            // parseDoubleSafe.
            double lat = NumberUtils.parseDoubleSafe(latLngSplit[1]);
            double lng = NumberUtils.parseDoubleSafe(latLngSplit[0]);
            lineStringList.add(new LatLng(lat, lng));
        }
        return lineStringList;
    }

    /** 获取List<LatLng> 起点到终点的距离。*/
    public static double getDistanceMeter(List<LatLng> latLngList) {
        // Sums each consecutive segment, so a single point gives 0 and the result is the path
        // length rather than the straight distance from first to last.
        double distance = 0;
        if (latLngList != null && !latLngList.isEmpty()) {
            int size = latLngList.size();
            for (int i = 0 ; i < size ; i++) {
                if (i + 1 < size) {
                    distance += AMapUtils.calculateLineDistance(latLngList.get(i), latLngList.get(i + 1));
                }
            }
        }
        return distance;
    }

    /** 获取List<LatLng> 起点到结尾点到距离。L1-L2-L3 */
    public static double getDistanceMeter(LatLng... latLngs) {
        // Same sum as the List overload; with two arguments it is their straight distance, which
        // is how isBeyondRoute measures.
        double distance = 0;
        if (latLngs != null && latLngs.length > 0) {
            int size = latLngs.length;
            for (int i = 0 ; i < size ; i++) {
                if (i + 1 < size) {
                    distance += AMapUtils.calculateLineDistance(latLngs[i], latLngs[i + 1]);
                }
            }
        }
        return distance;
    }

    /** 计算List<List<LatLng>> 的距离总和。*/
    public static double getDistanceMeterWithMultiRoute(List<ArrayList<LatLng>> trackList) {
        // Each track is measured on its own, so the gap between the end of one track and the start
        // of the next is not counted.
        double distance = 0;
        if (trackList != null && !trackList.isEmpty()) {
            for (ArrayList<LatLng> latLngs : trackList) {
                distance += RMapUtil.getDistanceMeter(latLngs);
            }
        }
        return distance;
    }

    /** 是否超出Route，若curLatLng 为空则不超，返回false。 */
    public static boolean isBeyondRoute(LatLng curLatLng, ArrayList<LatLng> routeList) {
        // A null position counts as on the route, as does a route with fewer than two points.
        if (curLatLng == null || routeList == null || routeList.isEmpty()) {
            return false;
        }
        final int lastIndex = routeList.size() - 1;
        if (lastIndex <= 0) {
            return false;
        }
        // 获取routeList中, 最接近curLatLng的下标
        int minIndex = 0;
        // Finds the nearest route vertex; on a tie the earlier index wins because the comparison
        // is strict.
        double minDistance = getDistanceMeter(curLatLng, routeList.get(0));
        for (int i = 0 ; i <= lastIndex ; i++) {
            final LatLng anotherLatLng = routeList.get(i);
            final double anotherDistance = getDistanceMeter(curLatLng, anotherLatLng);
            if (anotherDistance < minDistance) {
                minIndex = i;
                minDistance = anotherDistance;
            }
        }
        // 判断这个点和前后点连线的关系 curLatLng=H
        final LatLng preLatLng = routeList.get(minIndex <= 0 ? 0 : minIndex - 1);
        final LatLng nextLatLng = routeList.get(minIndex + 1 == lastIndex + 1 ? lastIndex : minIndex + 1); // 不要越界
        final double preNextDistance = getDistanceMeter(preLatLng, nextLatLng); // L
        final double preCurDistance = getDistanceMeter(curLatLng, preLatLng);
        final double nextCurDistance = getDistanceMeter(curLatLng, nextLatLng);
        // Passes the length from the previous to the next neighbour first, then the distances from
        // the current point to each neighbour.
        final double curH = NumberUtils.triangleHeight(preNextDistance, preCurDistance, nextCurDistance);
        if (curH <= 0) { // 说明前后点公用一个点或在线上
            // 如果是第一个或最后一个点, 又在前后点连线的外面, 则按到最近点的距离判断
            if ((minIndex == 0 || minIndex == lastIndex) && preCurDistance + nextCurDistance > preNextDistance) {
                return minDistance > CLOSE_METER;
            }
            return false;
        } else { // 说明前后点没有公用点
            // Off the route when that height exceeds 80 meters: a point 100 meters away returns
            // true, and one 50 meters away returns false.
            return curH > CLOSE_METER;
        }
    }

    /** 返回两个点是否距离小于CLOSE_METER。*/
    public static boolean isCloseCourseLatLng(LatLng latLng1, LatLng latLng2) {
        if (latLng1 == null || latLng2 == null) {
            return false;
        } else {
            // The test is inclusive, so two points exactly 80 meters apart count as close.
            return getDistanceMeter(Arrays.asList(latLng1, latLng2)) <= CLOSE_METER;
        }
    }

    /**
     * 移动地图的镜头到latLngS的bounds
     * @param aMap 传入地图对象
     * @param latLngS 在镜头中尽可能显示的点
     * @param screenWidth 屏幕的宽度
     */
    public static LatLngBounds moveCameraWithLatLng(AMap aMap, List<LatLng> latLngS, int screenWidth) {
        // The bounds are built to cover every point in the list.
        return moveCameraWithLatLng(aMap, getLatLngBounds(latLngS), screenWidth);
    }

    /**
     * 移动地图的镜头到latLngBounds
     * @param aMap 传入地图对象
     * @param latLngBounds 地图的镜头中尽可能显示在区域
     * @param screenWidth 屏幕的宽度
     */
    public static LatLngBounds moveCameraWithLatLng(AMap aMap, LatLngBounds latLngBounds, int screenWidth) {
        // Fits the bounds into a square whose side is the screen width minus the padding on both
        // sides, with the same padding inside. If the width is 1080 px and the padding is 15 px,
        // the side is 1050 px.
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLngBounds(latLngBounds, screenWidth - LINES_PADDING * 2,
                        screenWidth - LINES_PADDING * 2, LINES_PADDING);
        aMap.moveCamera(cameraUpdate);
        // Returns the bounds unchanged, so drawLines can store them in MapDrawData.
        return latLngBounds;
    }
}
