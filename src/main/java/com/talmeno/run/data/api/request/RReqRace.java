/*
 * Request bodies for race and run-record endpoints, serialized by Gson. The paged list requests
 * share PageRequest, which turns a StatusProvider's value into a page number with a fixed size.
 * Transient fields such as raceId stay readable on the object but are left out of the JSON. The
 * upload classes convert values on construction: calorie is truncated to int, and run routes
 * become polylines through RRecord.
 */
package com.talmeno.run.data.api.request;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.session.UserSession;
import com.quavitia.common.data.api.StatusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 比赛与运动记录相关请求
 */
public class RReqRace {

    /* 每页条数，与 JRecyclerLay 的默认页大小一致 */
    public static final int PAGE_SIZE = 10;

    /**
     * 分页请求：刷新时从第 0 页开始，加载更多时按已有条数计算下一页
     */
    public static class PageRequest {
        @SerializedName("page")
        public int page;
        /**
         * Sent as PAGE_SIZE unless changed, which keeps the server page the same size as the
         * divisor in the constructor.
         */
        @SerializedName("size")
        public int size = PAGE_SIZE;

        public PageRequest(StatusProvider provider, boolean isRefresh) {
            // The value from getStatus is divided by PAGE_SIZE with integer division, so 20 gives
            // page 2 and 25 also gives page 2. A null provider always asks for page 0.
            page = provider == null ? 0 : provider.getStatus(isRefresh) / PAGE_SIZE;
        }
    }

    /**
     * These list requests add nothing to PageRequest and differ only by type.
     */
    public static class GetAllRaceList extends PageRequest {
        public GetAllRaceList(StatusProvider provider, boolean isRefresh) {
            super(provider, isRefresh);
        }
    }

    public static class GetJoinedRaceList extends PageRequest {
        public GetJoinedRaceList(StatusProvider provider, boolean isRefresh) {
            super(provider, isRefresh);
        }
    }

    public static class GetRaceRecordList extends PageRequest {
        public GetRaceRecordList(StatusProvider provider, boolean isRefresh) {
            super(provider, isRefresh);
        }
    }

    public static class GetRunRecordList extends PageRequest {
        public GetRunRecordList(StatusProvider provider, boolean isRefresh) {
            super(provider, isRefresh);
        }
    }

    public static class GetRaceRankList extends PageRequest {
        /**
         * Being transient, raceId is left out of the JSON body by Gson but remains on the object.
         */
        public transient String raceId;

        public GetRaceRankList(StatusProvider provider, boolean isRefresh, String raceId) {
            super(provider, isRefresh);
            this.raceId = raceId;
        }
    }

    public static class GetRaceDetail {
        public String raceId;

        public GetRaceDetail(String raceId) {
            this.raceId = raceId;
        }
    }

    public static class GetIsJoined {
        public String raceId;

        public GetIsJoined(String raceId) {
            this.raceId = raceId;
        }
    }

    public static class GetCouponDetail {
        @SerializedName("tournamentId")
        public String raceId;
        @SerializedName("code")
        public String code;

        public GetCouponDetail(String raceId, String code) {
            this.raceId = raceId;
            this.code = code;
        }
    }

    public static class GetRaceRecordDetail {
        public String recordId;

        public GetRaceRecordDetail(String recordId) {
            this.recordId = recordId;
        }
    }

    public static class GetRunRecordRoutes {
        public String userId;
        public String recordId;

        public GetRunRecordRoutes(String recordId) {
            // The session's userId is read once, when the object is created. Later changes to the
            // session are not reflected in an existing request.
            this.userId = UserSession.getInstance().getUserId();
            this.recordId = recordId;
        }
    }

    /**
     * 报名订单；免费时直接报名，收费时带上支付渠道和金额生成支付凭据
     */
    public static class JoinOrder {
        /**
         * Transient, so it is not part of the order JSON.
         */
        public transient String raceId;
        @SerializedName("realName")
        public String name;
        @SerializedName("phone")
        public String phone;
        @SerializedName("idCard")
        public String idCard;
        @SerializedName("agreed")
        public boolean agreed;
        @SerializedName("couponCode")
        public String couponKey;
        /**
         * Nothing in this class assigns payPrice, so it is sent as 0.0 unless a caller sets the
         * public field.
         */
        @SerializedName("payPrice")
        public double payPrice;
        /**
         * Stays null until setPayChannel is called. With default Gson settings, a null field is
         * omitted from the JSON.
         */
        @SerializedName("channel")
        public String payChannel;

        public JoinOrder(String raceId, String name, String phone, String idCard, boolean agreed, String couponKey) {
            this.raceId = raceId;
            this.name = name;
            this.phone = phone;
            this.idCard = idCard;
            this.agreed = agreed;
            this.couponKey = couponKey;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }
    }

    public static class UploadRunRecord {
        @SerializedName("movementStartTime")
        public long startTime;
        @SerializedName("mileage")
        public double distance;
        @SerializedName("usedTime")
        public long durationTime;
        @SerializedName("userdCalorie")
        public int calorie;
        @SerializedName("pace")
        public int pace;
        @SerializedName("dailyRoadJunctions")
        public ArrayList<RRecord.RoutePolyline> routeList;

        public UploadRunRecord(long startTime, double distance, long durationTime, double calorie, int pace,
                               List<ArrayList<LatLng>> routeLines) {
            this.startTime = startTime;
            this.distance = distance;
            this.durationTime = durationTime;
            // Truncated toward zero, so 123.9 calories is sent as 123.
            this.calorie = (int) calorie;
            this.pace = pace;
            // The route segments are converted once, here, by RRecord.getRoutePolylineList.
            this.routeList = RRecord.getRoutePolylineList(routeLines);
        }
    }

    public static class UploadRaceRecord {
        @SerializedName("id")
        public String recordId;
        @SerializedName("movementStartTime")
        public long startTime;
        @SerializedName("mileage")
        public double distance;
        @SerializedName("usedTime")
        public long durationTime;
        @SerializedName("userdCalorie")
        public int calorie;
        @SerializedName("pace")
        public int pace;
        /**
         * Penalty seconds. RRaceMapActivity sends them here and subtracts the same amount from the
         * timer total it passes as durationTime.
         */
        @SerializedName("violationsedTime")
        public int violationSecond;
        /**
         * Comma-joined zero-based indexes of missed checkpoints, e.g. "2,3", as built with
         * TextUtils.join in RRaceMapActivity.
         */
        @SerializedName("violationCourseIndexes")
        public String violationCourseIndexes;
        /**
         * RRaceMapActivity fills this with RRecord.Item.RECORD_STATE_FINISHED or
         * RECORD_STATE_UNFINISH.
         */
        @SerializedName("finishedEnum")
        public String finishState;

        public UploadRaceRecord(String recordId, long startTime, double distance, long durationTime, double calorie,
                                int pace, int violationSecond, String violationCourseIndexes, String finishState) {
            this.recordId = recordId;
            this.startTime = startTime;
            this.distance = distance;
            this.durationTime = durationTime;
            this.calorie = (int) calorie;
            this.pace = pace;
            this.violationSecond = violationSecond;
            this.violationCourseIndexes = violationCourseIndexes;
            this.finishState = finishState;
        }
    }

    public static class UploadPaceList {
        public String recordId;
        /**
         * Stored as given, so the caller's list is what Gson serializes.
         */
        public ArrayList<RRace.Pace> paceList;

        public UploadPaceList(String recordId, ArrayList<RRace.Pace> paceList) {
            this.recordId = recordId;
            this.paceList = paceList;
        }
    }

    public static class UploadRaceRoute {
        public String recordId;
        public ArrayList<RRecord.RacePolyline> routeList;

        public UploadRaceRoute(String recordId, ArrayList<RRecord.RacePolyline> routeList) {
            this.recordId = recordId;
            this.routeList = routeList;
        }
    }
}
