/*
 * Holds response shapes for the air-quality, token and share-URL calls, with Gson names mapping
 * the server's JSON keys. AirQuality also reduces its reply to a single quality string.
 */
package com.talmeno.run.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RCommon {

    public static class AirQuality {
        @SerializedName("error_code")
        public String errorCode;

        @SerializedName("resultcode")
        public String resultCode;

        @SerializedName("reason")
        public String reason;

        @SerializedName("result")
        public ArrayList<Item> resultList;

        /**
         * Returns the first result's citynow quality only when resultcode is exactly "200" and the
         * list has an entry; otherwise it returns null. Putting the literal first keeps a missing
         * resultcode from throwing. For example, resultcode "200" with result
         * [{citynow:{quality:"x"}}] gives "x", while resultcode "500" gives null even with
         * results.
         */
        public String getCurrentAirQuality() {
            String quality = null;
            if ("200".equals(resultCode) && resultList != null && !resultList.isEmpty()) {
                final Item item = resultList.get(0);
                quality = item != null && item.cityNow != null? item.cityNow.quality : null;
            }

            return quality;
        }

        public static class Item {
            @SerializedName("citynow")
            public Data cityNow;
        }

        public static class Data {
            @SerializedName("city")
            public String city;

            @SerializedName("AQI")
            public String aqi;

            @SerializedName("quality")
            public String quality;

            @SerializedName("date")
            public String date;
        }
    }

    public static class RQinuData {
        @SerializedName("token")
        public String token;

        @SerializedName("domain")
        public String domain;

        @Override
        public String toString() {
            return "RQinuData{" +
                    "domain='" + domain + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }

    public static class ShareUrl {
        @SerializedName("shareUrl")
        public String link;
    }
}
