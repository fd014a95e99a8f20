/*
 * Shows the details of one race, looked up by the id in the intent, with its route drawn on a map
 * and a join button that follows the race status and whether the user has already joined.
 * checkIntent reads the id and sets up the map. initViews binds the views and waits for the map
 * container's first real layout to size the intro panel and draw the route. Each onResume fetches
 * the race detail and then the joined status, and binds the screen only after that second request
 * finishes. Share, magnify and join clicks do nothing until a race has loaded.
 */
package com.talmeno.run.ui.activity.race;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.dialog.ShareDialog;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.ui.view.RRaceIntroLay;
import com.talmeno.run.util.RMapUtil;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.UiUtils;
import com.quavitia.common.ui.view.JContentLoadLay;

/**
 * 赛事详情页面< br>
 *
 */
public class RRaceDetailActivity extends BaseActivity {
    /**
     * Read from the "race_id" intent extra; checkIntent rejects a missing or empty value.
     */
    private String raceId;
    /**
     * Null until the first detail request succeeds, and kept after that, so a later reload that
     * fails still shows the old content.
     */
    private RRace race;
    /**
     * Changed only in the joined-status failure callback; a successful joined-status response
     * leaves it as it was.
     */
    private boolean joined = false;

    private JContentLoadLay contentLoadLay;

    private ImageView coverImage;

    private TextView nameText;

    private TextView priceText;

    private TextView descText;

    private TextView joinDeadText;

    private TextView joinedCountText;

    private TextView joinButton;

    private RRaceIntroLay introLay;

    private AMap map;

    /**
     * Measured size of the map container, 0 until the global layout listener sees a nonzero width.
     */
    private int mapWidth, mapHeight;

    /**
     * Created on the first share and reused afterwards.
     */
    private ShareDialog shareDialog;

    /**
     * 设置是否可以报名< br>
     *
     * @param enabled 是否可以报名
     */
    private void setJoinButtonEnabled(boolean enabled) {
        if (enabled) {
            joinButton.setEnabled(true);
            UiUtils.setViewScale(joinButton, 1.0f);
        } else {
            joinButton.setEnabled(false);
            UiUtils.setViewScale(joinButton, 0.3f);
        }
    }

    /**
     * 立即报名点击事件< br>
     */
    private void onJoinClicked() {
        // Follows the same rule that enables the button in updateJoinButton: only a race that has
        // not started and that the user has not joined.
        if (race != null && race.isNotStart() && !joined) {
            joinRace();
        }
    }

    /**
     * 加入赛事< br>
     */
    private void joinRace() {
        if (race != null) {
            ActivityRouter.getInstance().openRaceJoin(this, race);
        }
    }

    /**
     * 放大路线图< br>
     */
    private void magnifyRoute() {
        if (race != null) {
            ActivityRouter.getInstance().openFullMapRoute(this, race);
        }
    }

    /**
     * 分享赛事< br>
     */
    private void shareRace() {
        if (race != null) {
            // The dialog is bound to this activity once; later shares only pass new share
            // parameters.
            if (shareDialog == null) {
                shareDialog = new ShareDialog();
                shareDialog.setActivity(this);
            }
            shareDialog.setShareParam(race.getShareParams()).showDialog();
        }
    }

    /**
     * 初始化地图相关< br>
     */
    private void initMap() {
        if (map == null) {
            // drawRoute uses map without a null check, so this lookup must succeed before any
            // route is drawn.
            map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.race_detail_map_route)).getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /**
     * 加载赛事详情< br>
     */
    private void loadRace() {
        // The loading state is shown only before the first success; reloads on resume keep the
        // current content on screen.
        if (race == null) contentLoadLay.showLoading();
        RunApiClient.getInstance().getRaceDetail(new RReqRace.GetRaceDetail(raceId), new ApiCallback<RRace>(this) {
            @Override public void onSuccess(RRace data) {
                race = data;
                // Joined status is requested only after the detail arrives, and content is bound
                // whether this second call succeeds or fails.
                RunApiClient.getInstance().getIsJoined(new RReqRace.GetIsJoined(raceId), new ApiCallback<String>(RRaceDetailActivity.this) {
                    @Override public void onSuccess(String data) {
                        contentLoadLay.showEmptyOrContent(false);
                        bindRace();
                    }

                    @Override public void onFailed(int errCode, String errMsg) {
                        // Joined status is taken from a business error whose message equals the
                        // "joined" string resource; any other failure leaves joined false.
                        joined = ApiCallback.CODE_BUSINESS == errCode
                                && getString(R.string.r_home_race_tab_joined).equals(errMsg);

                        contentLoadLay.showEmptyOrContent(false);
                        bindRace();
                    }
                });
            }

            @Override public void onFailed(int errCode, String errMsg) {
                // A failure after an earlier success is ignored, so the screen keeps the last
                // loaded race.
                if (race == null) {
                    contentLoadLay.showFailed();
                    UiUtils.showToast(errMsg);
                }
            }
        });
    }

    /**
     * 绑定赛事详情< br>
     */
    private void bindRace() {
        if (race != null) {
            BitmapUtils.loadBitmap(this, race.cover, R.drawable.r_bg_loading, null).into(coverImage);
            nameText.setText(race.name == null ? "" : race.name);
            priceText.setText(race.getPriceStr());
            descText.setText(race.desc == null ? "" : race.desc);
            // joinDeadTime is in milliseconds and the formatter takes int seconds, e.g.
            // 1,500,000,000,000 ms becomes 1,500,000,000.
            joinDeadText.setText(DateUtils.formatSlashDateTime((int)(race.joinDeadTime / 1000)));
            joinedCountText.setText(getString(R.string.r_format_joined_people_count, race.joinPeopleCount));
            introLay.setData(race);
            updateJoinButton();
            drawRoute();
        }
    }

    /**
     * 刷新 加入赛事 按钮状态< br>
     * 报名尚未开始（未报名）：显示“立即报名”，按钮可点
     * 报名尚未开始（已报名）：显示“已报名”，按钮不可点
     * 已开始：显示“已开始”，按钮不可点
     * 已取消：显示“已取消”，按钮不可点
     * 已结束：显示“已结束”，按钮不可点
     */
    private void updateJoinButton() {
        if (race != null) {
            // Status checks run in this order; a race that matches none of them keeps the button's
            // previous text and enabled state.
            if (race.isNotStart()) {
                // Not started yet
                if (joined) {
                    joinButton.setText(R.string.r_home_race_tab_joined);
                    setJoinButtonEnabled(false);
                } else {
                    joinButton.setText(R.string.r_joined_immediately);
                    setJoinButtonEnabled(true);
                }
            } else if (race.isCanStart()) {
                // Has started
                joinButton.setText(R.string.r_has_started);
                setJoinButtonEnabled(false);
            } else if (race.isCanceled()) {
                // Has canceled
                joinButton.setText(R.string.r_has_canceled);
                setJoinButtonEnabled(false);
            } else if (race.isEnded()) {
                // Has ended
                joinButton.setText(R.string.r_has_ended);
                setJoinButtonEnabled(false);
            }
        }
    }

    /**
     * 在地图上绘制赛事路线< br>
     */
    private void drawRoute() {
        if (race != null) {
            // Removes the previous drawing, because bindRace runs on every resume and would
            // otherwise stack routes.
            map.clear();
            // A 20dp margin is added to each measured side, e.g. a 300x200 px container at 3x
            // density (60 px) is passed as 360x260.
            int bounds = UiUtils.dp2px(this, 20.0f);
            RMapUtil.drawDefaultLines(map, race.locationsStr, mapWidth + bounds, mapHeight + bounds, true, true);
        }
    }

    @Override public boolean checkIntent(Intent intent) {
        // Returns true when the id is missing or empty, and false otherwise; the map is set up
        // only for a valid id.
        raceId = intent.getStringExtra("race_id");
        if (TextUtils.isEmpty(raceId)) {
            return true;
        }

        initMap();
        return false;
    }

    @Override public int getContentLayoutId() {
        return R.layout.r_race_detail;
    }

    @Override public void initViews() {
        contentLoadLay = (JContentLoadLay)findViewById(R.id.race_detail_content_load);

        coverImage = (ImageView)findViewById(R.id.race_detail_cover);

        nameText = (TextView)findViewById(R.id.race_detail_name);
        priceText = (TextView)findViewById(R.id.race_detail_price);
        descText = (TextView)findViewById(R.id.race_detail_desc);
        // Lets a long description scroll inside its text view.
        descText.setMovementMethod(new ScrollingMovementMethod());

        joinDeadText = (TextView)findViewById(R.id.race_detail_join_dead_date);
        joinedCountText = (TextView)findViewById(R.id.race_detail_joined_people_count);

        joinButton = (TextView)findViewById(R.id.race_detail_join_btn);

        final View mapContainer = findViewById(R.id.race_detail_map_route_container);
        introLay = (RRaceIntroLay)findViewById(R.id.race_detail_intro_lay);
        // Runs on every layout pass until the container has a nonzero width, then sizes the intro
        // panel from it, removes itself so this happens once, and draws the route with the real
        // size.
        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                mapWidth = mapContainer.getMeasuredWidth();
                mapHeight = mapContainer.getMeasuredHeight();
                if (mapWidth > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)introLay.getLayoutParams();
                    // Panel width is the map width plus an offset, e.g. 600 px plus a 40 px offset
                    // gives 640 px.
                    params.width = mapWidth + getResources().getDimensionPixelSize(R.dimen.r_race_intro_lay_left_offset);
                    // The bottom margin is the container height minus an offset dimension.
                    params.bottomMargin = mapContainer.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.r_race_intro_lay_bottom_offset);
                    // lays the panel out again with the new size and margin
                    introLay.setLayoutParams(params);
                    // removeOnGlobalLayoutListener exists from API 16; older platforms need the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mapContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Does nothing if the race has not loaded yet; bindRace then draws it with
                    // these sizes.
                    drawRoute();
                }
            }
        });

        contentLoadLay.setFailClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Retries the full detail and joined-status sequence after a failed first load.
                loadRace();
            }
        });

        UiUtils.setClickWithFeedback(findViewById(R.id.race_detail_title_share), new View.OnClickListener() {
            @Override public void onClick(View v) {
                shareRace();
            }
        });

        UiUtils.setClickWithFeedback(findViewById(R.id.race_detail_map_route_magnify), new View.OnClickListener() {
            @Override public void onClick(View v) {
                magnifyRoute();
            }
        });

        UiUtils.setClickWithFeedback(joinButton, new View.OnClickListener() {
            @Override public void onClick(View v) {
                onJoinClicked();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the joined status and join count after the user
        // comes back from the join screen.
        loadRace();
    }
}
