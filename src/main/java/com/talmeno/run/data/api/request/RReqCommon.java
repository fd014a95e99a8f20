/*
 * Request bodies for miscellaneous API calls, each holding a single field. Gson writes every field
 * under the name in its @SerializedName, so renaming a Java field does not change the JSON key.
 */
package com.talmeno.run.data.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * 通用请求
 */
public class RReqCommon {

    public static class GetAirQuality {
        @SerializedName("cityname")
        public String city;

        public GetAirQuality(String city) {
            this.city = city;
        }
    }

    public static class GetQiniuToken {
        @SerializedName("fileName")
        public String fileName;

        public GetQiniuToken(String fileName) {
            this.fileName = fileName;
        }
    }

    public static class Report {
        @SerializedName("content")
        public String content;

        public Report(String content) {
            this.content = content;
        }
    }
}
