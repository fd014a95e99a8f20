package com.talmeno.run.data.api;

import com.talmeno.run.data.api.model.RCommon;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.model.RUser;
import com.talmeno.run.data.api.request.RReqCommon;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.api.request.RReqUser;
import com.quavitia.common.data.api.EmptyResponse;

import d.b.f;
import d.b.n;
import d.b.o;
import d.b.r;
import d.b.t;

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

    @n(a = "/auth/register")
    d.b_2<String> register(@d.b.a_2 RReqUser.User user);
    @n(a = "/auth/send/sms/{phone}")
    d.b_2<EmptyResponse> sendSmsCode(@r(a = "phone") String phone);
    @f(a = "/auth/sms/check/{phone}/code/{code}")
    d.b_2<EmptyResponse> checkSmsCode(@r(a = "phone") String phone,
                                         @r(a = "code") String smsCode);

    /**
     * 第三方登录
     */
    @n(a = "/auth/third/login")
    d.b_2<String> thirdPartyLogin(@d.b.a_2 RReqUser.ThirdUser thirdUser);

    /**
     * 重置密码
     */
    @f(a = "/auth/reset/password")
    d.b_2<EmptyResponse> resetPassword(@t Map<String, String> map);

    /**
     * 用户登录
     */
    @n(a = "/auth/login")
    d.b_2<String> login(@d.b.a_2 RReqUser.User user);

    /*
     * 发送找回密码的验证码
     */
    @n(a = "/auth/forget/send/sms/{phone}")
    d.b_2<EmptyResponse> sendForgetSmsCode(@r(a = "phone") String phone);

    /**
     * 修改用户信息
     */
    @o(a = "/api/users/")
    d.b_2<EmptyResponse> modifyUserInfo(@d.b.a_2 RReqUser.ModifyUser modifyUser);

    /*
     * 比赛报名
     */
    @n(a = "/api/torder/{tournamentId}")
    d.b_2<String> joinTournament(@r(a = "tournamentId") String tournamentId,
                                    @d.b.a_2 RReqRace.JoinOrder body);
    @d.b.f(a = "/auth/forget/sms/check/{phone}/code/{code}")
    d.b_2<EmptyResponse> checkForgetSmsCode(@r(a = "phone") String phone,
                                               @r(a = "code") String smsCode);


    /**
     * 根据userId获得用户的信息 或者 自己的用户信息
     *
     * @param userId ：用户ID
     */
    @f(a = "/api/users/{id}")
    d.b_2<RUser> getUser(@r(a = "id") String userId);

    /**
     * 获得比赛过程详情
     */
    @d.b.f(a = "/api/tournamentRecord/tournamentRecordDetail/{tournamentRecordDetailId}")
    d.b_2<RRecord.Item> getTournamentRecordDetail(@d.b.r(a = "tournamentRecordDetailId") String tournamentRecordDetailId);

    /*
     * 获取比赛订单
     */
    @f(a="/api/torder/{tournamentId}")
    d.b_2<String> getTournamentOrder(@r(a = "tournamentId") String tournamentId);


    /*
     *  比赛上传步幅
     */
    @n(a="/api/tournamentRecord/{tournamentRecordDetaild}/paces")
    d.b_2<EmptyResponse> uploadRacePaces(@r(a = "tournamentRecordDetaild") String tournamentRecordDetaild,
                                       @d.b.a_2 ArrayList<RRace.Pace> paces);

    /*
     *  获取用户的运动记录
     */
    @f(a= "/api/dailyMovement/{userid}")
    d.b_2<RRecord> getDailyMovement(@r(a = "userid") String userId);


    /*
     *  获取用户的运动记录详情
     */
    @f(a= "/api/dailyMovement/{userid}/dailyMovementDetail")
    d.b_2<RRecord> getDailyMovementDetail(@r(a = "userid") String userId,
                                         @t Map<String,String> options);

    /**
     * 获得七牛token
     */
    @d.b.e_2
    @n(a = "/api/qiniu/secrettoken")
    d.b_2<RCommon.RQinuData> getQiniuToken(@d.b.d_2 Map<String, String> map);

    /**
     * 运动记录
     */
    @n(a="/api/dailyMovement/{userid}/dailyMovementDetail")
    d.b_2<RRecord.Item> uploadRunRecord(@r(a = "userid") String userId, @d.b.a_2 RReqRace.UploadRunRecord uploadRunRecord);

    /**
     * 比赛记录
     */
    @o(a="/api/tournamentRecord/{userid}/tournamentRecordDetail")
    d.b_2<EmptyResponse> uploadRaceRecord(@r(a = "userid") String userId, @d.b.a_2 RReqRace.UploadRaceRecord uploadRaceRecord);

    /**
     * 该用户赛事记录
     */
    @f(a="/api/tournamentRecord/{userid}/tournamentRecordDetail")
    d.b_2<RRecord> getUserTournamentRecord(@r(a = "userid") String userId, @t Map<String,String> options);
    /**
     * 查询全部比赛
     */
    @f(a = "/api/tournament/app")
    d.b_2<RRace.AllList> getAppTournaments(@t Map<String,String> options);
    /**
     * 查询该用户提交的比赛
     */
    @f(a = "/api/tournamentRecord/{userid}/tournament")
    d.b_2<ArrayList<RRace>> listUserTournaments(@r(a = "userid") String userId,
                                              @t Map<String,String> options);

    /*
    * 查询赛事详情
    * */
    @f(a = "/api/tournament/{tournamentId}")
    d.b_2<RRace> getTournament(@r(a = "tournamentId") String tournamentId);

    /**
     * 上报
     */
    @n(a = "/api/report/")
    d.b_2<EmptyResponse> report(@d.b.a_2 RReqCommon.Report report);

    /*
     *  比赛上传路口坐标
     */
    @n(a="/api/tournamentRecord/{tournamentRecordDetaild}/tournamentRoadJuncitons")
    d.b_2<EmptyResponse> uploadRoadJunctions(@r(a = "tournamentRecordDetaild") String tournamentRecordDetaild,
                                           @d.b.a_2 ArrayList<RRecord.RacePolyline> polylines);

    /**
     * 获取空气质量
     */
    interface AirQualityApi {
        @d.b.f(a = "/environment/air/cityair")
        d.b_2<RCommon.AirQuality> getCityAirQuality(@t Map<String, String> m);
    }

    @f(a = "/api/coupons/getCouponByCodeAndTournament")
    d.b_2<RRace.Coupon> getCouponByCode(@d.b.t Map<String, String> m);

    @d.b.f(a = "/api/share/dailyMovementDetail/{dailyMovementDetailId}")
    d.b_2<RCommon.ShareUrl> getDailyMovementShareUrl(@d.b.r(a = "dailyMovementDetailId") String dailyMovementDetailId);


    /*
     *  获取运动路线
     */
    @f(a = "/api/dailyMovement/{userid}/dailyMovementDetail/{dailyMovementDetailId}")
    d.b_2<ArrayList<RRecord.RoutePolyline>> getRoutePolyline(@r(a = "userid") String userId, @r(a = "dailyMovementDetailId") String dailyMovementDetailId);

    @f(a = "/api/tournament/{tournamentId}/ranking")
    d.b_2<ArrayList<RRecord.Item>> getTournamentRanking(@r(a = "tournamentId") String raceId, @d.b.t Map<String, String> m);

    @f(a = "/api/share/tournament/{tourmentId}")
    d.b_2<RCommon.ShareUrl> getTournamentShareUrl(@r(a = "tourmentId") String tourmentId);

    @f(a = "/api/share/tournamentRecordDetail/{tournamentRecordDetailId}")
    d.b_2<RCommon.ShareUrl> getTournamentRecordShareUrl(@r(a = "tournamentRecordDetailId") String tournamentRecordDetailId);
}
