/*
 * Shows the "me" panel: the logged-in user's avatar, nickname, weight and gender, the image cache
 * size, the app version with a new-version marker, and rows that open other screens. initView
 * binds the views and gives every row one listener that dispatches on view id. initData first
 * redraws from UserSession and the cache state. Then, if no user fetch has succeeded in the last 3
 * s, it requests fresh user info and checks for an upgrade. mCacheSize is shared between the size
 * callback and the clear action, and mLastUpdateTime is shared between a successful fetch and
 * initData's throttle.
 */
package com.talmeno.run.ui.funclay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RUser;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RBaiduUpgradeUtil;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.funclay.FuncLay;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.SystemUtils;
import com.quavitia.common.util.UiUtils;

public class RHomeMeLay extends FuncLay {
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis(); 3000 means 3
     * seconds.
     */
    private static final int UPDATE_INTERVAL_TIME = 3000;

    private ImageView mAvatarImg;
    private TextView mNameTxt;
    private TextView mWeightGenderTxt;
    private TextView mAboutIconTxt;
    private TextView mAboutVersionTxt;
    private TextView mCacheSizeTxt;
    private View mExitBtn;
    /**
     * Last size reported by BitmapUtils.getCacheSize; it stays 0 until the first callback, so a
     * clear tapped before then only shows the "no cache" toast.
     */
    private long mCacheSize;
    /**
     * Starts at 0, so the first initData always fetches, because now minus 0 is far above 3000. It
     * is set only when a user fetch succeeds while still logged in.
     */
    private long mLastUpdateTime;

    public RHomeMeLay(Context context) {
        super(context);
    }

    public RHomeMeLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RHomeMeLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One listener serves every row; a view whose id is not listed falls through the switch and
     * nothing happens.
     */
    private View.OnClickListener buildClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.home_me_user_info_lay:
                        jumpModifyInfo();
                        break;

                    case R.id.home_me_race_join:
                        jumpRaceJoined();
                        break;

                    case R.id.home_me_race_record:
                        jumpRaceRecord();
                        break;

                    case R.id.home_me_run_record:
                        jumpRunRecord();
                        break;

                    case R.id.home_me_feedback:
                        jumpFeedback();
                        break;

                    case R.id.home_me_about:
                        jumpAbout();
                        break;

                    case R.id.home_me_clear_cache:
                        doClearCache();
                        break;

                    case R.id.home_me_logout_btn:
                        doExit();
                        break;
                }
            }
        };
    }

    private void checkNewVersion() {
        RBaiduUpgradeUtil.getNewVersionName(mContext, new RBaiduUpgradeUtil.OnGetUpgradeInfoListener() {
            @Override
            public void onGetNewVersionName(String newVersionName) {
                // TextUtils.isEmpty is true for both null and "", so either value keeps the plain
                // about icon; any non-empty name switches to the dotted icon.
                onGetHasNewVersion(!TextUtils.isEmpty(newVersionName));
            }
        });
    }

    /**
     * Decides from the stored mCacheSize rather than asking BitmapUtils again, so it reflects the
     * last setCacheSize result.
     */
    private void doClearCache() {
        if (0 == mCacheSize) {
            UiUtils.showToast(R.string.r_no_cache, true);
        } else {
            UiUtils.showLoading(mContext, mContext.getString(R.string.r_loading_clear_cache));

            BitmapUtils.clearCache(new BitmapUtils.ClearCacheCallback() {
                @Override
                public void onClearComplete() {
                    // After clearing, the loading dialog is dismissed and setCacheSize reruns,
                    // which refreshes both the size text and mCacheSize. A second tap then sees
                    // the new size.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.dismissLoading();
                            UiUtils.showToast(R.string.r_success_clear_cache, true);
                            setCacheSize();
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * mContext must be an Activity, or the cast throws ClassCastException. finish() only schedules
     * the close, so the same context can still be used to log out and open home afterwards.
     */
    private void doExit() {
        ((Activity) mContext).finish();

        UserSession.getInstance().logout();
        ActivityRouter.getInstance().openHome(mContext);
    }

    private void getUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            // Sent only while logged in. onFailed does nothing, so mLastUpdateTime stays unchanged
            // and the next initData past the interval tries again.
            RunApiClient.getInstance().getUserInfo(new RReqUser.GetUserInfo(UserSession.getInstance().getUserId()),
                    new ApiCallback<RUser>(mContext) {
                        @Override
                        public void onFailed(int code, String message) {
                        }

                        @Override
                        public void onSuccess(RUser dataBean) {
                            // Login is checked again because the session may have logged out while
                            // the request was in flight. The dataBean argument is not read;
                            // updateUserLay redraws from UserSession.getUser().
                            if (UserSession.getInstance().isLoggedIn()) {
                                mLastUpdateTime = System.currentTimeMillis();
                                updateUserLay();
                            }
                        }
                    });
        }
    }

    private void jumpAbout() {
        ActivityRouter.getInstance().openAbout(mContext);
    }

    private void jumpFeedback() {
        ActivityRouter.getInstance().openFeedback(mContext);
    }

    private void jumpModifyInfo() {
        ActivityRouter.getInstance().openModifyInfo(mContext);
    }

    private void jumpRaceJoined() {
        ActivityRouter.getInstance().openJoinedRace(mContext);
    }

    private void jumpRaceRecord() {
        ActivityRouter.getInstance().openRaceRecord(mContext);
    }

    private void jumpRunRecord() {
        ActivityRouter.getInstance().openRunRecord(mContext);
    }

    private void onGetHasNewVersion(boolean hasNewVersion) {
        // Only the left drawable is set; the top, right and bottom are cleared with 0.
        mAboutIconTxt.setCompoundDrawablesWithIntrinsicBounds(hasNewVersion ? R.drawable.r_icon_me_about_dot : R.drawable.r_icon_me_about, 0, 0, 0);
    }

    private void setCacheSize() {
        BitmapUtils.getCacheSize(new BitmapUtils.CacheSizeCallback() {
            @Override
            public void onGetSize(long size) {
                mCacheSize = size;
                // A size of zero or below shows an empty label instead of a formatted "0" size.
                mCacheSizeTxt.setText(size <= 0 ? "" : Formatter.formatFileSize(mContext, size));
            }
        });
    }

    private void updateUserLay() {
        // When logged out, only the exit button is hidden; the avatar, name and weight keep
        // whatever they last showed.
        if (!UserSession.getInstance().isLoggedIn()) {
            mExitBtn.setVisibility(GONE);
        } else {
            mExitBtn.setVisibility(VISIBLE);

            RUser user = UserSession.getInstance().getUser();

            BitmapUtils.loadImageByExtension(mContext, user.avatarUrl, R.drawable.r_bg_loading)
                    .into(mAvatarImg);

            // A null nickname is shown as an empty string.
            mNameTxt.setText(null == user.nickName ? "" : user.nickName);

            // The weight text comes from RCommonUtil.getWeightStr placed into r_format_weight, and
            // the gender icon sits on the right of the same TextView.
            mWeightGenderTxt.setText(mContext.getString(R.string.r_format_weight, RCommonUtil.getWeightStr(user.weight)));

            mWeightGenderTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    user.getGenderIconResId(), 0);
        }
    }

    @Override
    public int getContentLayId() {
        return R.layout.r_home_me;
    }

    @Override
    public void initView(AttributeSet attrs) {
        // The bottom padding equals the bar height RHomeLay sets, so the last rows are not hidden
        // behind the bottom bar.
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.r_home_bottom_bar_h));

        mAvatarImg = (ImageView) findViewById(R.id.home_me_avatar);

        mNameTxt = (TextView) findViewById(R.id.home_me_user_name);

        mWeightGenderTxt = (TextView) findViewById(R.id.home_me_user_weight_gender);

        mAboutIconTxt = (TextView) findViewById(R.id.home_me_about_txt);

        mAboutVersionTxt = (TextView) findViewById(R.id.home_me_about_version);

        mCacheSizeTxt = (TextView) findViewById(R.id.home_me_cache_size);

        mExitBtn = findViewById(R.id.home_me_logout_btn);

        View.OnClickListener clickListener = buildClickListener();

        UiUtils.setClickWithFeedback(findViewById(R.id.home_me_user_info_lay), clickListener);

        UiUtils.setClickWithFeedback(findViewById(R.id.home_me_race_join), clickListener);

        UiUtils.setClickWithFeedback(findViewById(R.id.home_me_race_record), clickListener);

        UiUtils.setClickWithFeedback(findViewById(R.id.home_me_run_record), clickListener);

        UiUtils.setClickWithFeedback(findViewById(R.id.home_me_feedback), clickListener);

        UiUtils.setClickWithFeedback(findViewById(R.id.home_me_about), clickListener);

        UiUtils.setClickWithFeedback(findViewById(R.id.home_me_clear_cache), clickListener);

        // The exit button shares the same listener and is matched by its home_me_logout_btn id.
        UiUtils.setClickWithFeedback(mExitBtn, clickListener);
    }

    @Override
    public void initData() {
        // Cached session data and cache size are drawn first, so the panel is filled before any
        // network result arrives.
        updateUserLay();
        setCacheSize();
        mAboutVersionTxt.setText(mContext.getString(R.string.r_format_version, SystemUtils.getAppVersionName()));

        // For example, if the last success was at 10000 ms, a call at 12000 skips the fetches
        // because the gap of 2000 is not above 3000, and a call at 13500 runs them because 3500 is
        // above 3000. The version check shares this gate but does not update the timestamp itself.
        if (System.currentTimeMillis() - mLastUpdateTime > UPDATE_INTERVAL_TIME) {
            getUserInfo();

            checkNewVersion();
        }
    }
}
