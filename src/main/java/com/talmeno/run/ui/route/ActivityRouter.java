/*
 * Singleton router on top of BaseActivityRouter. Each open* method fills a default builder with a
 * target Activity class, intent extras and sometimes flags or a request code. It then passes the
 * builder to the inherited launch, launchFromActivity or navigate. isRouteReady ties readiness to
 * UserSession's login state. routeTo starts the login/register chooser from the application
 * context and passes the requested class and bundle through fillBuilder. openLogin, openRegister
 * and openSetUserInfo forward the route class and bundle taken from their context in the same way.
 */
package com.talmeno.run.ui.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talmeno.run.RApp;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.activity.RClipImgActivity;
import com.talmeno.run.ui.activity.RFullMapRouteActivity;
import com.talmeno.run.ui.activity.RHomeActivity;
import com.talmeno.run.ui.activity.RJoinSuccessActivity;
import com.talmeno.run.ui.activity.RRaceMapActivity;
import com.talmeno.run.ui.activity.RRunMapActivity;
import com.talmeno.run.ui.activity.me.RAboutActivity;
import com.talmeno.run.ui.activity.me.RFeedbackActivity;
import com.talmeno.run.ui.activity.me.RJoinedRaceActivity;
import com.talmeno.run.ui.activity.me.RModifyInfoActivity;
import com.talmeno.run.ui.activity.me.RRaceRecordActivity;
import com.talmeno.run.ui.activity.me.RRunRecordActivity;
import com.talmeno.run.ui.activity.race.RRaceDetailActivity;
import com.talmeno.run.ui.activity.race.RRaceJoinActivity;
import com.talmeno.run.ui.activity.user.RForgetPwdActivity;
import com.talmeno.run.ui.activity.user.RLogRegChooseActivity;
import com.talmeno.run.ui.activity.user.RLoginActivity;
import com.talmeno.run.ui.activity.user.RRegisterActivity;
import com.talmeno.run.ui.activity.user.RSetUserInfoActivity;
import com.quavitia.common.ui.router.BaseActivityRouter;

import org.parceler.Parcels;

public class ActivityRouter extends BaseActivityRouter {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static ActivityRouter instance;

    public static ActivityRouter getInstance() {
        if (null == instance) {
            instance = new ActivityRouter();
        }

        return instance;
    }

    /**
     * 打开头像裁剪界面
     *
     * <b>可带回结果</b>
     */
    public void openClipImage(Activity activity, String imgPath) {
        // The receiving screen reads the path under "img_path"; results come back to the caller's
        // onActivityResult with request code 1.
        launchFromActivity(activity, newDefaultBuilder()
                .setTargetClass(RClipImgActivity.class)
                .putString("img_path", imgPath)
                .setRequestCode(1));
    }

    /**
     * 返回跑步首页
     */
    public void openHome(Context context) {
        // RHomeMeLay.doExit calls this right after logging out.
        navigate(context, newDefaultBuilder()
                .setTargetClass(RHomeActivity.class));
    }

    /**
     * 打开赛事报名界面
     */
    public void openRaceJoin(Context context, RRace race) {
        // Parceler's Parcels.wrap turns the RRace into a Parcelable, so the receiver must
        // Parcels.unwrap the "race" extra.
        navigate(context, newDefaultBuilder()
                .setTargetClass(RRaceJoinActivity.class)
                .putParcelable("race", Parcels.wrap(race)));
    }

    /**
     * 打开跑步记录地图
     */
    public void openRunMap(Context context, RRecord.Item item) {
        navigate(context, newDefaultBuilder()
                .setTargetClass(RRunMapActivity.class)
                .putParcelable("record", Parcels.wrap(item)));
    }

    /**
     * 打开赛事记录地图
     */
    public void openRaceMap(Context context, RRecord.Item startItem, RRecord.Item endItem) {
        // The start record goes under "record_for_start" and the end record under "record", the
        // same key openRunMap uses for its single record.
        navigate(context, newDefaultBuilder()
                .setTargetClass(RRaceMapActivity.class)
                .putParcelable("record_for_start", Parcels.wrap(startItem))
                .putParcelable("record", Parcels.wrap(endItem)));
    }

    /**
     * 打开忘记密码界面
     */
    public void openForgetPwd(Context context, String phoneNum) {
        launch(context, newDefaultBuilder()
                .setTargetClass(RForgetPwdActivity.class)
                .putString("phone_num", phoneNum));
    }

    @Override
    public void routeTo(Class<? extends Activity> dClass, Bundle params) {
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP finishes
        // the activities above an existing chooser instance instead of stacking a second one.
        launch(RApp.getInstance(), fillBuilder(dClass, params, newDefaultBuilder()
                .setTargetClass(RLogRegChooseActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    }

    public void closeLogRegChoose() {
        // Scans the inherited activities list and finishes only the first RLogRegChooseActivity
        // found; if none is open, nothing happens.
        int size = activities.size();
        Activity activity;
        for (int pos = 0; pos < size; pos++) {
            activity = activities.get(pos);
            if (activity instanceof RLogRegChooseActivity) {
                activity.finish();
                break;
            }
        }
    }

    /**
     * 打开登录界面
     */
    public void openLogin(Context context) {
        // Login carries the pending route class and bundle from the current context, plus the same
        // NEW_TASK and CLEAR_TOP flags as routeTo.
        launch(context, fillBuilder(getRouteClass(context), getRouteBundle(context), newDefaultBuilder()
                .setTargetClass(RLoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    }

    /**
     * 打开全览地图页面
     */
    public void openFullMapRoute(Context context, RRace dataBean) {
        // The race goes under "race_data", unlike the "race" key used by openRaceJoin.
        launch(context, newDefaultBuilder().setTargetClass(RFullMapRouteActivity.class).putParcelable("race_data", Parcels.wrap(dataBean)));
    }

    /**
     * 打开赛事详情界面
     */
    public void openRaceDetail(Context context, String raceId) {
        launch(context, newDefaultBuilder()
                .setTargetClass(RRaceDetailActivity.class)
                .putString("race_id", raceId));
    }

    /**
     * 打开注册界面
     */
    public void openRegister(Context context) {
        // Register forwards the pending route like openLogin but sets no intent flags.
        launch(context, fillBuilder(getRouteClass(context), getRouteBundle(context), newDefaultBuilder()
                .setTargetClass(RRegisterActivity.class)));
    }

    @Override
    public boolean isRouteReady() {
        // The route counts as ready only when a user is logged in.
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * 打开设置个人信息界面
     */
    public void openSetUserInfo(Context context) {
        // Goes through navigate, but with route forwarding and the NEW_TASK and CLEAR_TOP flags
        // used by openLogin.
        navigate(context, fillBuilder(getRouteClass(context), getRouteBundle(context), newDefaultBuilder()
                .setTargetClass(RSetUserInfoActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    }

    /**
     * 打开修改个人信息界面
     */
    public void openModifyInfo(Context context) {
        navigate(context, newDefaultBuilder()
                .setTargetClass(RModifyInfoActivity.class));
    }

    /**
     * 打开关于界面
     */
    public void openAbout(Context context) {
        // Uses launch, like openJoinSuccess, while the other "me" screens use navigate.
        launch(context, newDefaultBuilder().setTargetClass(RAboutActivity.class));
    }

    /**
     * 打开意见反馈界面
     */
    public void openFeedback(Context context) {
        navigate(context, newDefaultBuilder().setTargetClass(RFeedbackActivity.class));
    }

    /**
     * 打开运动记录界面
     */
    public void openRunRecord(Context context) {
        navigate(context, newDefaultBuilder().setTargetClass(RRunRecordActivity.class));
    }

    /**
     * 打开参赛记录界面
     */
    public void openRaceRecord(Context context) {
        navigate(context, newDefaultBuilder().setTargetClass(RRaceRecordActivity.class));
    }

    /**
     * 打开已报名赛事界面
     */
    public void openJoinedRace(Context context) {
        // Opened from the joined-races row in RHomeMeLay; this screen has no extras.
        navigate(context, newDefaultBuilder().setTargetClass(RJoinedRaceActivity.class));
    }

    /**
     * 打开报名成功界面
     */
    public void openJoinSuccess(Context context) {
        // No extras are passed, so the success screen gets nothing about the race that was joined.
        launch(context, newDefaultBuilder().setTargetClass(RJoinSuccessActivity.class));
    }
}
