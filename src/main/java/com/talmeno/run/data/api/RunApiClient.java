/*
 * Builds and sends the app's HTTP calls: each public method turns a request object into a call on
 * the service interface held by the ApiClient base class, and passes it to enqueueRequest with the
 * caller's callback. It returns the String that enqueueRequest gives back, or null when the method
 * skips the call. Query-style requests are flattened into string maps by toParams, while some are
 * sent whole. Per-user paths take the user id from UserSession, and customizeRequest sets the
 * bearer-token header while a user is logged in. The air-quality call goes through the nested
 * WeatherApiClient, which has its own base URL and interface.
 */
package com.talmeno.run.data.api;

import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.data.api.model.RCommon;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.model.RUser;
import com.talmeno.run.data.api.request.RReqCommon;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.api.request.RReqUser;
import com.quavitia.common.data.api.ApiClient;
import com.quavitia.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public class RunApiClient extends ApiClient<ApiService> {

    /**
     * Lazily created shared client: getInstance fills it on first use and returns the same object
     * afterwards.
     */
    private static RunApiClient instance;

    protected RunApiClient(Class pApiClass, String baseUrl) {
        super(pApiClass, baseUrl);
    }

    public static RunApiClient getInstance() {
        if (instance == null) {
            // 服务器地址可由系统属性 run.api.url 指定
            instance = new RunApiClient(ApiService.class, System.getProperty("run.api.url", "https://api.service.example/"));
        }

        return instance;
    }

    /**
     * Static because it does not use this client: the call goes to the weather client's interface
     * and base URL. A null req returns null and sends nothing.
     */
    public static String getAirQuality(RReqCommon.GetAirQuality req, ApiCallback<RCommon.AirQuality> callback) {
        if (req == null) return null;

        WeatherApiClient apiClient = WeatherApiClient.getInstance();
        final ApiService.AirQualityApi api = apiClient.api;
        return apiClient.enqueueRequest(api.getCityAirQuality(toParams(req)), callback);
    }

    /**
     * Copies the map from JsonUtils.toMap into a fresh mutable HashMap of string pairs, so the
     * service methods receive parameters rather than the request object itself.
     */
    private static final Map<String, String> toParams(Object object) {
        Map<String, String> params = new HashMap<>();
        params.putAll(JsonUtils.toMap(object));
        return params;
    }

    /**
     * Takes the user id from the current session, so no request object is needed.
     */
    public String getUserRecord(ApiCallback<RRecord> callback) {
        return enqueueRequest(api.getDailyMovement(UserSession.getInstance().getUserId()), callback);
    }

    public String getQiniuToken(RReqCommon.GetQiniuToken req, ApiCallback<RCommon.RQinuData> callback) {
        return enqueueRequest(api.getQiniuToken(toParams(req)), callback);
    }

    public String report(RReqCommon.Report report, ApiCallback callback) {
        return enqueueRequest(api.report(report), callback);
    }

    public String getAllRaceList(RReqRace.GetAllRaceList req, ApiCallback<RRace.AllList> callback) {
        return enqueueRequest(api.getAppTournaments(toParams(req)), callback);
    }

    public String getCouponDetail(RReqRace.GetCouponDetail req, ApiCallback<RRace.Coupon> callback) {
        return enqueueRequest(api.getCouponByCode(toParams(req)), callback);
    }

    public String getIsJoined(RReqRace.GetIsJoined req, ApiCallback<String> callback) {
        if (req == null) return null;

        return enqueueRequest(api.getTournamentOrder(req.raceId), callback);
    }

    public String getJoinedRaceList(RReqRace.GetJoinedRaceList req, ApiCallback<ArrayList<RRace>> callback) {
        return enqueueRequest(api.listUserTournaments(
                UserSession.getInstance().getUserId(), toParams(req)), callback);
    }

    public String getRaceDetail(RReqRace.GetRaceDetail req, ApiCallback<RRace> callback) {
        // Unlike its neighbours this does not return early on a null req; it still enqueues the
        // call, passing a null race id.
        return enqueueRequest(api.getTournament(req == null? null : req.raceId), callback);
    }

    /**
     * The race id is passed as its own argument, alongside the flattened req.
     */
    public String getRaceRankList(RReqRace.GetRaceRankList req, ApiCallback<ArrayList<RRecord.Item>> callback) {
        if (req == null) return null;

        return enqueueRequest(api.getTournamentRanking(
                req.raceId, toParams(req)), callback);
    }

    public String getRaceRecordDetail(RReqRace.GetRaceRecordDetail req, ApiCallback<RRecord.Item> callback) {
        if (req == null) return null;

        return enqueueRequest(api.getTournamentRecordDetail(req.recordId), callback);
    }

    public String getRaceRecordList(RReqRace.GetRaceRecordList req, ApiCallback<RRecord> callback) {
        return enqueueRequest(api.getUserTournamentRecord(
                UserSession.getInstance().getUserId(), toParams(req)), callback);
    }

    public String getRunRecordList(RReqRace.GetRunRecordList req, ApiCallback<RRecord> callback) {
        return enqueueRequest(api.getDailyMovementDetail(
                UserSession.getInstance().getUserId(), toParams(req)), callback);
    }

    public String getRunRecordRoutes(RReqRace.GetRunRecordRoutes req,
                                     ApiCallback<ArrayList<RRecord.RoutePolyline>> callback) {
        if (req == null) return null;

        return enqueueRequest(api.getRoutePolyline(
                req.userId, req.recordId), callback);
    }

    /**
     * Goes through jsonApi rather than api, with the race id as its own argument and the whole req
     * as the second.
     */
    public String joinRace(RReqRace.JoinOrder req, ApiCallback<String> callback) {
        if (req == null) return null;

        return enqueueRequest(jsonApi.joinTournament(req.raceId, req), callback);
    }

    public String uploadPaceList(RReqRace.UploadPaceList req, ApiCallback callback) {
        if (req == null) return null;

        return enqueueRequest(api.uploadRacePaces(req.recordId, req.paceList), callback);
    }

    /**
     * Also skipped, returning null, when no user is logged in, because the session's user id goes
     * into the call.
     */
    public String uploadRaceRecord(RReqRace.UploadRaceRecord req, ApiCallback callback) {
        if (req == null || !UserSession.getInstance().isLoggedIn()) return null;

        return enqueueRequest(api.uploadRaceRecord(UserSession.getInstance().getUserId(), req), callback);
    }

    public String uploadRaceRoute(RReqRace.UploadRaceRoute req, ApiCallback callback) {
        if (req == null) return null;

        return enqueueRequest(api.uploadRoadJunctions(req.recordId, req.routeList), callback);
    }

    public String uploadRunRecord(RReqRace.UploadRunRecord req, ApiCallback<RRecord.Item> callback) {
        if (req == null) return null;

        return enqueueRequest(api.uploadRunRecord(UserSession.getInstance().getUserId(), req), callback);
    }

    @Override
    protected void customizeRequest(Request.Builder request) {
        HashMap<String, String> headers = new HashMap<>();
        if (UserSession.getInstance().isLoggedIn()) {
            headers.put("Authorization",
                    "Bearer " + UserSession.getInstance().getToken());
        }

        request.headers(Headers.of(headers));
    }

    /**
     * No null check on req here: reading req.phone on a null req throws NullPointerException.
     */
    public String checkForgetVerifyCode(RReqUser.CheckVerifyCode req, ApiCallback callback) {
        return enqueueRequest(api.checkForgetSmsCode(req.phone, req.verifyCode), callback);
    }

    public String resetPwd(RReqUser.RegOrResetPwd req, ApiCallback callback) {
        return enqueueRequest(api.resetPassword(toParams(req.user)), callback);
    }

    public String sendForgetVerifyCode(RReqUser.SendVerifyCode req, ApiCallback callback) {
        return enqueueRequest(api.sendForgetSmsCode(req.phone), callback);
    }

    public String checkVerifyCode(RReqUser.CheckVerifyCode req, ApiCallback callback) {
        return enqueueRequest(api.checkSmsCode(req.phone, req.verifyCode), callback);
    }

    public String getUserInfo(RReqUser.GetUserInfo req, ApiCallback<RUser> callback) {
        // The callback is wrapped by the session, using the same user id, before it is queued.
        return enqueueRequest(api.getUser(req.userId),
                UserSession.getInstance().wrapCurrentUserFetch(req.userId, callback));
    }

    public String login(RReqUser.Login req, ApiCallback<String> callback) {
        // Shares the session wrapper with thirdUserLogin, passing null where that method passes
        // its request.
        return enqueueRequest(api.login(req.user),
                UserSession.getInstance().wrapThirdLogin(callback, null));
    }

    public String modifyUser(RReqUser.ModifyUser req, ApiCallback callback) {
        // The session wrapper receives req as well as the caller's callback.
        return enqueueRequest(api.modifyUserInfo(req),
                UserSession.getInstance().wrapProfileUpdate(callback, req));
    }

    /**
     * Sends req.user unflattened to the register call, whereas resetPwd flattens the same field
     * with toParams.
     */
    public String regOrResetPwd(RReqUser.RegOrResetPwd req, ApiCallback<String> callback) {
        return enqueueRequest(api.register(req.user), callback);
    }

    public String sendVerifyCode(RReqUser.SendVerifyCode req, ApiCallback callback) {
        return enqueueRequest(api.sendSmsCode(req.phone), callback);
    }

    public String thirdUserLogin(RReqUser.ThirdUser req, ApiCallback<String> callback) {
        return enqueueRequest(api.thirdPartyLogin(req),
                UserSession.getInstance().wrapThirdLogin(callback, req));
    }

    /**
     * Picks the share-URL call by type ("run", "race" or "race_record"), each given the same id. A
     * null type skips the switch, which would otherwise throw on a null string. Any other type
     * matches no case. Both return null without sending anything. For example, type "race" with id
     * "7" queues getTournamentShareUrl("7").
     */
    public String getShareUrl(String type, String id, ApiCallback<RCommon.ShareUrl> callback) {
        String requestId = null;
        if (type != null) {
            switch (type) {
                case "run":
                    requestId =
                            enqueueRequest(api.getDailyMovementShareUrl(id), callback);
                    break;
                case "race":
                    requestId =
                            enqueueRequest(api.getTournamentShareUrl(id), callback);
                    break;
                case "race_record":
                    requestId =
                            enqueueRequest(api
                                    .getTournamentRecordShareUrl(id), callback);
                    break;
            }
        }

        return requestId;
    }

    /**
     * Separate client typed to ApiService.AirQualityApi, so its api field exposes that interface.
     */
    public static class WeatherApiClient extends ApiClient<ApiService.AirQualityApi> {

        protected WeatherApiClient(Class<ApiService.AirQualityApi> pApiClass, String baseUrl) {
            super(pApiClass, baseUrl);
        }

        /**
         * Unlike RunApiClient.getInstance, this builds a new client on every call. It reads the
         * base URL from the run.weather.url system property, or falls back to its default.
         */
        public static WeatherApiClient getInstance() {
            return new WeatherApiClient(ApiService.AirQualityApi.class,
                    System.getProperty("run.weather.url", "http://web.juhe.cn:8080/"));
        }
    }
}
