/*
 * Describes one race as the server sends it, with Gson names for the JSON keys, and derives
 * display text and state checks from those raw fields. Server flags arrive as strings and state as
 * one of five codes, each tested case-insensitively, so a null or unknown value makes every such
 * check false. Pace is one recorded pace sample and, like the race, is marked for Parceler.
 */
package com.talmeno.run.data.api.model;

import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.util.RCommonUtil;
import com.google.gson.annotations.SerializedName;
import com.quavitia.common.util.ShareManager;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class RRace {
    /**
     * Values of stateEnum that the state checks below compare against.
     */
    private static final String STATE_SAVE = "savestate";
    private static final String STATE_BEGIN_JOIN = "applying";
    private static final String STATE_BEGIN_RACE = "begining";
    private static final String STATE_END = "end";
    private static final String STATE_CANCEL = "cancel";

    @SerializedName("id")
    public String id;

    @SerializedName("imageUrl")
    public String cover;

    @SerializedName("mileage")
    public double distance;

    @SerializedName("locations")
    public String locationsStr;

    @SerializedName("courseLocations")
    public String courseLocationsStr;

    @SerializedName("name")
    public String name;

    @SerializedName("remark")
    public String desc;

    @SerializedName("stateEnum")
    public String state;

    @SerializedName("beginLocation")
    public String startLoc;

    @SerializedName("endLocation")
    public String endLoc;

    @SerializedName("price")
    public double price;

    @SerializedName("startTime")
    public long startTime;

    @SerializedName("applyEndTime")
    public long joinDeadTime;

    @SerializedName("persons")
    public int joinPeopleCount;

    @SerializedName("cycling")
    public String cycling;

    @SerializedName("runing")
    public String runing;

    @SerializedName("needId")
    public String isNeedIdCard;

    /**
     * A price of zero or less shows the free label, so 0 and -1 both read as free. Otherwise the
     * amount is formatted by RCommonUtil.getPriceStr and placed in the yuan format string.
     */
    public String getPriceStr() {
        if (price <= 0d) {
            return RApp.getInstance().getString(R.string.r_free);
        } else {
            return RApp.getInstance().getString(R.string.r_format_yuan, RCommonUtil.getPriceStr(price));
        }
    }

    /**
     * Same rule as getPriceStr(), but for any value passed in; it does not read this race's price.
     */
    public String getPriceStr(double p) {
        if (p <= 0d) {
            return RApp.getInstance().getString(R.string.r_free);
        } else {
            return RApp.getInstance().getString(R.string.r_format_yuan, RCommonUtil.getPriceStr(p));
        }
    }

    /**
     * Falls back to a fixed share description when desc is null or empty. The title places the
     * race name into a format string.
     */
    public ShareManager.ShareParam getShareParams() {
        ShareManager.ShareParam shareParam = new ShareManager.ShareParam(this.id, "race")
                .setTitle(RApp.getInstance().getString(R.string.r_share_race_detail_title_format, name))
                .setDesc(TextUtils.isEmpty(desc)? RApp.getInstance().getString(R.string.r_share_race_detail_desc) : desc)
                .setImage(cover);

        return shareParam;
    }

    /**
     * Case-insensitive match on the literal "true", so "TRUE" counts, while null or any other text
     * is false.
     */
    public boolean isAllowRide() {
        return "true".equalsIgnoreCase(cycling);
    }

    public boolean isAllowRun() {
        return "true".equalsIgnoreCase(runing);
    }

    public boolean isCanStart() {
        return STATE_BEGIN_RACE.equalsIgnoreCase(state);
    }

    public boolean isCanceled() {
        return STATE_CANCEL.equalsIgnoreCase(state);
    }

    public boolean isEnded() {
        return STATE_END.equalsIgnoreCase(state);
    }

    public boolean isNeedIdCard() {
        return "true".equalsIgnoreCase(isNeedIdCard);
    }

    /**
     * A saved race and a race open for joining both count as not started.
     */
    public boolean isNotStart() {
        return STATE_SAVE.equalsIgnoreCase(state)
                || STATE_BEGIN_JOIN.equalsIgnoreCase(state);
    }

    @Parcel
    public static class Pace {
        @SerializedName("pace")
        public int pace;

        @SerializedName("mileage")
        public double distance;

        @SerializedName("paceTime")
        public long paceTime;

        @SerializedName("polyline")
        public String polyline;

        /**
         * Needed by the Parcel reader, which builds a Pace with new RRace.Pace() before filling
         * its fields.
         */
        public Pace() {

        }

        public Pace(LatLng latLng, int pace, double distance) {
            this.polyline = RRecord.getPolyline(latLng);
            this.pace = pace;
            // Stamps the sample with the current wall-clock time in milliseconds at creation.
            this.paceTime = System.currentTimeMillis();
            this.distance = distance;
        }
    }

    public static class AllList {
        @SerializedName("content")
        public ArrayList<RRace> list;
    }

    public static class Coupon {
        @SerializedName("enPay")
        public double couponPrice;

        @SerializedName("code")
        public String code;

        @SerializedName("id")
        public String id;
    }
}
