/*
 * Models a user's run summary parsed from JSON through Gson field names and made parcelable with
 * Parceler. It holds totals plus two lists of Items, daily runs and race records, and each Item
 * stores its route and race track as "longitude,latitude" strings. Static helpers convert between
 * map LatLng lists and those strings. getRoutePolylineList flattens segments and marks the last
 * point of each as paused, while getMapLatLngList splits the points back into segments at paused
 * points. getRacePolylineList matches recorded points, in order, against race course checkpoints.
 */
package com.talmeno.run.data.api.model;

import android.graphics.Point;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.amap.api.maps2d.model.LatLng;
import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.util.RCommonUtil;
import com.talmeno.run.util.RMapUtil;
import com.quavitia.common.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class RRecord {

    /**
     * The JSON key names differ from the field names, and Gson matches on the annotation values,
     * so changing those values changes which keys are parsed.
     */
    @SerializedName("mileageSum")
    public double              totalDistance;
    @SerializedName("dailyMovementDetails")
    public ArrayList<Item>     runRecordList;
    @SerializedName("tournamentRecordDetails")
    public ArrayList<Item>     raceRecordList;
    @SerializedName("ranking")
    public int                 totalRanking;
    @SerializedName("totalTime")
    public long                totalTime;
    @SerializedName("id")
    public String id;
    @SerializedName("avgPace")
    public long                avgPace;
    @SerializedName("movementTimes")
    public int                 totalMovementTimes;

    /**
     * One run or race attempt, with its timing, distance, pace, penalties and route points.
     */
    @Parcel
    public static class Item {
        @SerializedName("usedTime")
        public long                 durationTime;
        @SerializedName("violationsedTime")
        public int                  violationsedTime;
        @SerializedName("mileage")
        public double               distance;
        @SerializedName("tournament")
        public RRace                race;
        @SerializedName("pace")
        public int                  pace;
        @SerializedName("violationTimes")
        public int                  violationTimes;
        @SerializedName("user")
        public RUser                user;
        /**
         * This type is Serializable because the Item parcel writes this list through
         * writeSerializable.
         */
        @SerializedName("tournamentRoadJuncitons")
        public ArrayList<RacePolyline> racePolylineList;
        @SerializedName("finishedEnum")
        public String               finishState;
        @SerializedName("paces")
        public ArrayList<RRace.Pace> paceList;
        @SerializedName("userdCalorie")
        public int                  usedCalorie;
        @SerializedName("ranking")
        public int                  rank;
        @SerializedName("movementStartTime")
        public long                 startTime;
        @SerializedName("id")
        public String id;
        @SerializedName("dailyRoadJunctions")
        public ArrayList<RoutePolyline> runPolylineList;
        @SerializedName("violationCourseIndexes")
        public String               violationCourseIndexes; // "1,2,3,4,5"

        /**
         * finishState is compared to these constants with equals on the constant, so a null
         * finishState matches none of them.
         */
        public static final String RECORD_STATE_UNFINISH = "unFinish";
        public static final String RECORD_STATE_FINISHED = "finished"; //完赛
        public static final String RECORD_STATE_ABSTENTION = "abstention"; //放弃
        public static final String RECORD_STATE_UNSTART = "unStart";


        public String getRaceCover() {
            return race == null ? "" : race.cover;
        }

        public String getRaceName() {
            return race == null ? "" : race.name;
        }

        public boolean isRaceUnfinished() {
            return RECORD_STATE_UNFINISH.equals(finishState);
        }

        public boolean isRaceFinish() {
            return RECORD_STATE_FINISHED.equals(finishState);
        }

        public boolean isRaceAbstention() {
            return RECORD_STATE_ABSTENTION.equals(finishState);
        }

        /**
         * Returns true for any state except unStart, including null or unknown values.
         */
        public boolean isRaceStart() {
            return !RECORD_STATE_UNSTART.equals(finishState);
        }


        public Item() {
        }

        /**
         * The arguments are stored under different field names: durationTime goes to startTime,
         * distance is truncated to int as usedCalorie, averageSpeed goes to pace, and
         * totalDistance goes to distance. Callers must pass values in this order.
         */
        public Item(long durationTime,double distance,int averageSpeed,double totalDistance,ArrayList<RRace.Pace> lists) {
            this.startTime=durationTime;
            this.usedCalorie=(int)distance;
            this.pace=averageSpeed;
            this.distance=totalDistance;
            this.paceList=lists;
        }

        /**
         * Returns a Point whose x is the number of distinct course indexes reached without a
         * violation and whose y is the number of course points parsed from the race. For example,
         * polylines with indexes "2", "2" and "3", all with violation "false", give x = 2. y is 0
         * when there is no race.
         */
        public Point getCourseIndexPassAndTotal() {
            int total = 0;
            if (race != null) {
                total = RMapUtil.getLatLngList(race.courseLocationsStr).size();
            }
            int indexSize = 0;
            if (racePolylineList != null) {
                indexSize = racePolylineList.size();
            }

            // The set counts a checkpoint once even if several points carry it.
            HashSet<Integer> indexSet = new HashSet<Integer>();
            for (int i = 0; i < indexSize; i++) {
                RacePolyline racePolyline = racePolylineList.get(i);
                if (racePolyline.courseIndex != null) {
                    // true is passed as the fallback value for the violation flag.
                    Boolean isViolation = NumberUtils.parseBooleanOr(racePolyline.isViolation,true);
                    if (!isViolation) {
                        indexSet.add(NumberUtils.parseIntSafe(racePolyline.courseIndex));
                    }
                }
            }
            return new Point(indexSet.size(), total);
        }

        /**
         * A positive server value is returned as is. Otherwise the comma-separated indexes, for
         * example "1,2,3" giving [1, 2, 3], are passed to RMapUtil.calculatePenaltyTotalTime. With
         * no indexes, the non-positive stored value is returned.
         */
        public int getViolationSecondTime() {
            if (violationsedTime > 0)
                return violationsedTime;
            if (!TextUtils.isEmpty(violationCourseIndexes)) {
                String[] indexes = violationCourseIndexes.split(",");
                ArrayList<Integer> intInexes = new ArrayList<Integer>();
                if (indexes != null) {
                    for (String temp : indexes) {
                        intInexes.add(NumberUtils.parseIntSafe(temp));
                    }
                }
                return RMapUtil.calculatePenaltyTotalTime(intInexes);
            }
            return violationsedTime;
        }
    }

    @Parcel
    public static class RoutePolyline {
        @SerializedName("polyline")
        public String polyline;
        @SerializedName("pause")
        public boolean isPaused;
    }

    public static class RacePolyline implements Serializable {
        @SerializedName("polyline")
        public String polyline;
        @SerializedName("indexCourse")
        public String    courseIndex;
        @SerializedName("violation")
        public String    isViolation;


        public RacePolyline() {
        }

        public RacePolyline(String polyline) {
            this.polyline = polyline;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RacePolyline) {
                return polyline != null && polyline.equals(((RacePolyline) obj).polyline);
            }
            return false;
        }
    }

    /**
     * Flattens segments into one list and flags each segment's last point as paused. For example,
     * [[A,B],[C]] becomes A(false), B(true), C(true). Null or empty input returns null rather than
     * an empty list, and null segments are skipped.
     */
    public static ArrayList<RoutePolyline> getRoutePolylineList(List<ArrayList<LatLng>> lists) {
        if (lists == null || lists.isEmpty()) return null;
        ArrayList<RoutePolyline> list = new ArrayList<RoutePolyline>();
        for (int i = 0, size = lists.size(); i < size; i++) {
            ArrayList<LatLng> temp = lists.get(i);
            if (null != temp) {
                for (int j = 0, size2 = temp.size(); j < size2; j++) {
                    RoutePolyline routePolyline = new RoutePolyline();
                    routePolyline.isPaused = j == size2 - 1;
                    routePolyline.polyline = getPolyline(temp.get(j));
                    list.add(routePolyline);
                }
            }
        }
        return list;
    }

    /**
     * The course index list is cleared first, even when the method then returns null for empty
     * input. Each input point becomes one RacePolyline. It gets a course index only when it
     * matches a checkpoint after the last one matched.
     */
    public static ArrayList<RacePolyline> getRacePolylineList(HashMap<LatLng, Double> completedMetersTable,
                                                              List<LatLng> inputList,
                                                              List<LatLng> courseList, List<Double> totalMetersList, ArrayList<Integer> courseIndexList) {
        if (courseIndexList != null)
            courseIndexList.clear();
        if (inputList == null || inputList.isEmpty()) return null;
        ArrayList<RacePolyline> outList = new ArrayList<RacePolyline>();
        int index, size;
        LatLng position;
        index = size = -1;
        for (int i = 0, size1 = inputList.size(); i < size1; i++) {
            RacePolyline racePolyline = new RacePolyline();
            position = inputList.get(i);
            racePolyline.polyline = getPolyline(position);
            if (courseList != null) {
                size = courseList.size();
                // Matching needs completed meters for each point and one cumulative meter value
                // per course point. When the sizes differ, no point gets a course index.
                if (completedMetersTable != null && totalMetersList != null
                        && totalMetersList.size() == size) {
                    // The search starts after the last matched index, so checkpoints are matched
                    // at most once and in increasing order. For example, if point 1 matches
                    // checkpoint 0, point 2 searches from checkpoint 1 on.
                    for (int j = index + 1; j < size; j++) {
                        // Each input point needs an entry in completedMetersTable, since the
                        // looked-up value is unboxed for this comparison.
                        if (completedMetersTable.get(position) >= totalMetersList.get(j)
                                && RMapUtil.isCloseCourseLatLng(position, courseList.get(j))) {
                            index = j;
                            racePolyline.courseIndex = String.valueOf(index);
                            racePolyline.isViolation = String.valueOf(false);
                            if (courseIndexList != null)
                                courseIndexList.add(j);
                            break;
                        }
                    }
                }
            }
            outList.add(racePolyline);
        }
        return outList;
    }


    /**
     * Longitude comes before latitude; a null position gives an empty string.
     */
    public static String getPolyline(LatLng position) {
        if (position == null) return "";
        return position.longitude + "," + position.latitude;
    }

    /**
     * Reverses getPolyline: temp[1] is the latitude and temp[0] the longitude. An empty string, or
     * one with fewer than two comma-separated parts, returns null.
     */
    public static LatLng getMapLatLng(String polyline) {
        LatLng latLng = null;
        if (!TextUtils.isEmpty(polyline)) {
            String[] temp = polyline.split(",");
            if (temp != null && temp.length >= 2) {
                latLng = new LatLng(NumberUtils.parseDoubleSafe(temp[1]), NumberUtils.parseDoubleSafe(temp[0]));
            }
        }
        return latLng;

    }

    /**
     * Rebuilds segments from flattened points. Each paused point closes the current segment by
     * appending a new empty list, so a paused final point leaves an empty trailing segment. For
     * example, A(false), B(true), C(true) gives [[A,B],[C],[]]. A null input returns null.
     */
    public static LinkedList<ArrayList<LatLng>> getMapLatLngList(ArrayList<RoutePolyline> list) {
        if (list == null) return null;
        LinkedList<ArrayList<LatLng>> lists = new LinkedList<ArrayList<LatLng>>();
        for (int i = 0, size = list.size(); i < size; i++) {
            RoutePolyline temp = list.get(i);
            if (temp != null) {
                ArrayList<LatLng> segment;
                if (i == 0) {
                    segment = new ArrayList<LatLng>();
                    lists.add(segment);
                } else {
                    segment = lists.getLast();
                }

                if (segment != null)
                    segment.add(getMapLatLng(temp.polyline));

                if (temp.isPaused) {
                    lists.add(new ArrayList<LatLng>());
                }
            }
        }
        return lists;

    }

    /**
     * A null list gives an empty list. A polyline that cannot be parsed adds a null entry.
     */
    public static ArrayList<LatLng> getRaceMapLatLngList(ArrayList<RacePolyline> list) {
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        if (list != null) {
            int size = list.size();
            for (int j = 0; j < size; j++) {
                latLngs.add(getMapLatLng(list.get(j).polyline));
            }
        }
        return latLngs;
    }

    /**
     * When the stored avgPace is not positive, it falls back to totalTime divided by
     * totalDistance, truncated to long. For example, 3600 and 10.0 give 360, and zero distance
     * gives 0.
     */
    public long getAvgPace(){
        return avgPace<=0?(long) (totalDistance > 0 ? totalTime * 1.0 / totalDistance : 0):avgPace;
    }


    public String getAvgPaceStr(){
        // Formats the pace from getAvgPace, so the fallback above also applies here.
        return RApp.getInstance().getString(R.string.r_format_speed, RCommonUtil.getSpeedStr(getAvgPace()));
    }

    /**
     * Returns the first item whose user equals the session user under RUser.equals, or null when
     * the list is null, empty or has no such item.
     */
    public static Item getCurUserRank(ArrayList<Item> lists){
        if(lists==null||lists.isEmpty())return null;
        for(int i=0;i<lists.size();i++){
            Item item=lists.get(i);
            if(item!=null&&item.user!=null&&item.user.equals(UserSession.getInstance().getUser())){
                return item;
            }
        }
        return null;
    }
}
