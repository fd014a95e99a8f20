/*
 * Retrofit interface declaring the app's HTTP endpoints: sign-up and login with SMS codes,
 * third-party login and password reset, user profile, tournaments with their orders, records,
 * rankings and coupons, daily movement records and routes, an upload token, share URLs and
 * reporting. Each method returns a Call that the caller runs; URL segments come from @Path
 * arguments, filters from @QueryMap maps, and request objects from @Body. thirdPartyLogin returns
 * a plain String, which UserSession.wrapThirdLogin decodes as a JWT token. AirQualityApi is a
 * separate nested interface, so it needs its own Retrofit create call rather than coming with
 * ApiService.
 */
package com.talmeno.run.data.api;

import com.talmeno.run.data.api.model.RCommon;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.model.RUser;
import com.talmeno.run.data.api.request.RReqCommon;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.api.request.RReqUser;
import com.quavitia.common.data.api.EmptyResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * API接口请求
 *
 */

public interface ApiService {

    /*
     * 用户注册
     */

    @POST("/auth/register")
    Call<String> register(@Body RReqUser.User user);
    /**
     * The phone number is substituted into the URL path; EmptyResponse means only success or
     * failure matters to the caller.
     */
    @POST("/auth/send/sms/{phone}")
    Call<EmptyResponse> sendSmsCode(@Path("phone") String phone);
    /**
     * Verifies a registration code, with both phone and code as path segments, filling
     * /auth/sms/check/{phone}/code/{code}.
     */
    @GET("/auth/sms/check/{phone}/code/{code}")
    Call<EmptyResponse> checkSmsCode(@Path("phone") String phone,
                                         @Path("code") String smsCode);

    /**
     * 第三方登录
     */
    @POST("/auth/third/login")
    Call<String> thirdPartyLogin(@Body RReqUser.ThirdUser thirdUser);

    /**
     * 重置密码
     */
    @GET("/auth/reset/password")
    Call<EmptyResponse> resetPassword(@QueryMap Map<String, String> map);

    /**
     * 用户登录
     */
    @POST("/auth/login")
    Call<String> login(@Body RReqUser.User user);

    /*
     * 发送找回密码的验证码
     */
    @POST("/auth/forget/send/sms/{phone}")
    Call<EmptyResponse> sendForgetSmsCode(@Path("phone") String phone);

    /**
     * 修改用户信息
     */
    @PUT("/api/users/")
    Call<EmptyResponse> modifyUserInfo(@Body RReqUser.ModifyUser modifyUser);

    /*
     * 比赛报名
     */
    @POST("/api/torder/{tournamentId}")
    Call<String> joinTournament(@Path("tournamentId") String tournamentId,
                                    @Body RReqRace.JoinOrder body);
    /**
     * Same shape as checkSmsCode but under /auth/forget, pairing with sendForgetSmsCode in the
     * recovery flow; resetPassword then sends its fields as query parameters.
     */
    @GET("/auth/forget/sms/check/{phone}/code/{code}")
    Call<EmptyResponse> checkForgetSmsCode(@Path("phone") String phone,
                                               @Path("code") String smsCode);


    /**
     * 根据userId获得用户的信息 或者 自己的用户信息
     *
     * @param userId ：用户ID
     */
    @GET("/api/users/{id}")
    Call<RUser> getUser(@Path("id") String userId);

    /**
     * 获得比赛过程详情
     */
    @GET("/api/tournamentRecord/tournamentRecordDetail/{tournamentRecordDetailId}")
    Call<RRecord.Item> getTournamentRecordDetail(@Path("tournamentRecordDetailId") String tournamentRecordDetailId);

    /*
     * 获取比赛订单
     */
    @GET("/api/torder/{tournamentId}")
    Call<String> getTournamentOrder(@Path("tournamentId") String tournamentId);


    /*
     *  比赛上传步幅
     */
    @POST("/api/tournamentRecord/{tournamentRecordDetaild}/paces")
    Call<EmptyResponse> uploadRacePaces(@Path("tournamentRecordDetaild") String tournamentRecordDetaild,
                                       @Body ArrayList<RRace.Pace> paces);

    /*
     *  获取用户的运动记录
     */
    @GET("/api/dailyMovement/{userid}")
    Call<RRecord> getDailyMovement(@Path("userid") String userId);


    /*
     *  获取用户的运动记录详情
     */
    @GET("/api/dailyMovement/{userid}/dailyMovementDetail")
    Call<RRecord> getDailyMovementDetail(@Path("userid") String userId,
                                         @QueryMap Map<String,String> options);

    /**
     * 获得七牛token
     */
    @FormUrlEncoded
    @POST("/api/qiniu/secrettoken")
    Call<RCommon.RQinuData> getQiniuToken(@FieldMap Map<String, String> map);

    /**
     * 运动记录
     */
    @POST("/api/dailyMovement/{userid}/dailyMovementDetail")
    Call<RRecord.Item> uploadRunRecord(@Path("userid") String userId, @Body RReqRace.UploadRunRecord uploadRunRecord);

    /**
     * 比赛记录
     */
    @PUT("/api/tournamentRecord/{userid}/tournamentRecordDetail")
    Call<EmptyResponse> uploadRaceRecord(@Path("userid") String userId, @Body RReqRace.UploadRaceRecord uploadRaceRecord);

    /**
     * 该用户赛事记录
     */
    @GET("/api/tournamentRecord/{userid}/tournamentRecordDetail")
    Call<RRecord> getUserTournamentRecord(@Path("userid") String userId, @QueryMap Map<String,String> options);
    /**
     * 查询全部比赛
     */
    @GET("/api/tournament/app")
    Call<RRace.AllList> getAppTournaments(@QueryMap Map<String,String> options);
    /**
     * 查询该用户提交的比赛
     */
    @GET("/api/tournamentRecord/{userid}/tournament")
    Call<ArrayList<RRace>> listUserTournaments(@Path("userid") String userId,
                                              @QueryMap Map<String,String> options);

    /*
    * 查询赛事详情
    * */
    @GET("/api/tournament/{tournamentId}")
    Call<RRace> getTournament(@Path("tournamentId") String tournamentId);

    /**
     * 上报
     */
    @POST("/api/report/")
    Call<EmptyResponse> report(@Body RReqCommon.Report report);

    /*
     *  比赛上传路口坐标
     */
    @POST("/api/tournamentRecord/{tournamentRecordDetaild}/tournamentRoadJuncitons")
    Call<EmptyResponse> uploadRoadJunctions(@Path("tournamentRecordDetaild") String tournamentRecordDetaild,
                                           @Body ArrayList<RRecord.RacePolyline> polylines);

    /**
     * 获取空气质量
     */
    interface AirQualityApi {
        /**
         * Its query parameters come entirely from the map m, and the result is parsed into
         * RCommon.AirQuality.
         */
        @GET("/environment/air/cityair")
        Call<RCommon.AirQuality> getCityAirQuality(@QueryMap Map<String, String> m);
    }

    /**
     * Looks up a coupon by code and tournament; those values travel as query parameters in the map
     * and the reply is an RRace.Coupon.
     */
    @GET("/api/coupons/getCouponByCodeAndTournament")
    Call<RRace.Coupon> getCouponByCode(@QueryMap Map<String, String> m);

    /**
     * Returns the share link for one daily movement detail; the tournament and tournament-record
     * share calls below follow the same single-id pattern.
     */
    @GET("/api/share/dailyMovementDetail/{dailyMovementDetailId}")
    Call<RCommon.ShareUrl> getDailyMovementShareUrl(@Path("dailyMovementDetailId") String dailyMovementDetailId);


    /*
     *  获取运动路线
     */
    @GET("/api/dailyMovement/{userid}/dailyMovementDetail/{dailyMovementDetailId}")
    Call<ArrayList<RRecord.RoutePolyline>> getRoutePolyline(@Path("userid") String userId, @Path("dailyMovementDetailId") String dailyMovementDetailId);

    @GET("/api/tournament/{tournamentId}/ranking")
    Call<ArrayList<RRecord.Item>> getTournamentRanking(@Path("tournamentId") String raceId, @QueryMap Map<String, String> m);

    @GET("/api/share/tournament/{tourmentId}")
    Call<RCommon.ShareUrl> getTournamentShareUrl(@Path("tourmentId") String tourmentId);

    /**
     * Share link for a single tournament record detail, keyed by its id.
     */
    @GET("/api/share/tournamentRecordDetail/{tournamentRecordDetailId}")
    Call<RCommon.ShareUrl> getTournamentRecordShareUrl(@Path("tournamentRecordDetailId") String tournamentRecordDetailId);
}
