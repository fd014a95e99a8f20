/*
 * Drives a run timer through the states GO, RUNNING, PAUSE and FINISH, plus NONE after reset. The
 * two buttons call start, finish or setStatus depending on the current status, and setStatus
 * refreshes the buttons, the layout and the race score panel in that order. Entering RUNNING
 * registers a Messenger with RTimeService, whose elapsed-seconds messages feed durationSecond,
 * while PAUSE and FINISH send the stop intent. The caller's location updates append pace samples,
 * which FINISH averages into averagePace before the calorie figure is derived from it.
 * setStaticRecord loads a stored record and goes straight to FINISH without recomputing pace or
 * calorie.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRace.Pace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.model.RRecord.Item;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.service.RTimeService;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.dialog.RaceResultDialog;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.data.api.StatusProvider;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.UiUtils;

import java.util.ArrayList;

/**
 * 自定义计时器视图
 */
public class RTimerStatusLay extends FrameLayout {
    // status ======================
    public static final int STATUS_NONE = -1;
    /**
     * 默认状态
     */
    public static final int STATUS_GO = 0;
    /**
     * 计时中状态
     */
    public static final int STATUS_RUNNING = 1;
    /**
     * 暂停状态
     */
    public static final int STATUS_PAUSE = 2;
    /**
     * 完成状态
     */
    public static final int STATUS_FINISH = 3;
    /**
     * Starts at GO, but initViews never calls setStatus, so nothing here sets the button texts
     * until the first transition.
     */
    private int status = STATUS_GO;

    private boolean isRace = false;
    private String raceId;
    /**
     * Set only by setStaticRecord; it makes FINISH show the stored pace and calorie instead of
     * computing them.
     */
    private boolean isStaticRecord = false;

    // Views
    private View completeTimeAndCalorieLay, racePointLay, totalTimeLay;
    private TextView startTimeText, calorieText, timingPointText;
    private TextView kmText, minText, speedText;
    private TextView leftButton, rightButton;

    private View scoreContainer;
    private RRaceScoreLay scoreView;

    // messenger ====================
    private Messenger messenger;
    // callback ====================
    private StatusListener statusListener;

    // record ====================
    private double calorie;
    /**
     * Wall-clock milliseconds, taken in start().
     */
    private long startTime;
    /**
     * Kilometres, because onLocationUpdate divides the caller's value by 1000.
     */
    private double distance;
    /**
     * Total seconds as last reported by RTimeService, or as loaded by setStaticRecord.
     */
    private int durationSecond;
    private int averagePace; // 平均配速，秒数/公里
    private int currentPace;// 每次定位设定当前配速，秒数/公里
    /**
     * One sample per location update, in arrival order; samples with pace 0 are skipped when
     * averaging.
     */
    private ArrayList<Pace> paceList = new ArrayList<>();

    private RaceResultDialog recordDialog;

    /**
     * Null until the rank request that starts when a race reaches FINISH succeeds; it is passed
     * as-is to the result dialog.
     */
    private ArrayList<Item> raceRankList;

    public RTimerStatusLay(Context context) {
        super(context);
        initViews(context);
    }

    public RTimerStatusLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RTimerStatusLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.r_timer_status, this, true);

        // init layout views
        completeTimeAndCalorieLay = findViewById(R.id.timer_complete_time_and_calorie_lay);
        racePointLay = findViewById(R.id.timer_race_timing_point_lay);
        totalTimeLay = findViewById(R.id.timer_total_time_lay);

        // init content views

        startTimeText = (TextView) findViewById(R.id.timer_start_time);
        calorieText = (TextView) findViewById(R.id.timer_total_calorie);
        timingPointText = (TextView) findViewById(R.id.timer_timing_point);
        kmText = (TextView) findViewById(R.id.timer_total_km);
        minText = (TextView) findViewById(R.id.timer_total_min);
        speedText = (TextView) findViewById(R.id.timer_total_speed);

        scoreContainer = findViewById(R.id.timer_score_container_lay);
        scoreView = (RRaceScoreLay) findViewById(R.id.timer_status_score);
        scoreView.setExpanded(false);
        // Opens the result dialog for the current record; updateScoreList shows this container
        // only for a finished race.
        UiUtils.setDebouncedClick(scoreContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordDialog();
            }
        });

        // init messenger
        initMessenger();

        leftButton = (TextView) findViewById(R.id.timer_btn_stroke_white);
        rightButton = (TextView) findViewById(R.id.timer_btn_solid_green);

        // Left button: RUNNING pauses, PAUSE finishes (labelled terminate), and FINISH reports
        // completion; in GO and NONE it is hidden and does nothing.
        UiUtils.setClickWithFeedback(leftButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status) {
                    // 暂停了
                    case STATUS_PAUSE:
                        // Goes to FINISH directly; the status here is PAUSE, which finish() would
                        // also accept.
                        setStatus(STATUS_FINISH);
                        break;
                    // 计时中，改为暂停
                    case STATUS_RUNNING:
                        setStatus(STATUS_PAUSE);
                        break;
                    // 完成了，点击完成按钮
                    case STATUS_FINISH:
                        if (null != statusListener) {
                            statusListener.onCompleteClicked();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Right button: GO starts, RUNNING finishes, PAUSE resumes and FINISH reports a share.
        UiUtils.setClickWithFeedback(rightButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status) {
                    // 默认--开始按钮，点击开始计时
                    case STATUS_GO:
                        start();
                        break;
                    // 计时中，点击终止，完成按钮
                    case STATUS_RUNNING:
                        finish();
                        break;
                    // 暂停了，点击继续，改为计时中状态
                    case STATUS_PAUSE:
                        // Resuming re-enters RUNNING, which registers the messenger again so that
                        // elapsed-time messages resume.
                        setStatus(STATUS_RUNNING);
                        break;
                    // 完成了，点击分享
                    case STATUS_FINISH:
                        if (null != statusListener) {
                            statusListener.onShareClicked();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 计时更新
     *
     * @param seconds 总用时间隔
     */
    private void updateTotalTime(int seconds) {
        // Called from the service's messages and once more on FINISH; pace and calorie math divide
        // by durationSecond.
        durationSecond = seconds;
        minText.setText(RCommonUtil.getCostTimeStr(seconds, true));
    }

    /**
     * Order matters: buttons and layout come first, then the score list, then the listener, so
     * onRaceCompleted runs after updateLayout has computed the average pace and the calorie
     * figure.
     */
    private void setStatus(int s) {
        status = s;
        updateButtons(s);
        updateLayout(s);
        updateScoreList(s);
        if (STATUS_FINISH == s) {
            if (null != statusListener) {
                statusListener.onRaceCompleted();
            }
        }
    }

    /**
     * NONE hides both buttons; a race in RUNNING hides the pause button, so a race can only be
     * terminated, not paused.
     */
    private void updateButtons(int s) {
        switch (s) {
            case STATUS_NONE:
                rightButton.setVisibility(View.INVISIBLE);
                leftButton.setVisibility(View.GONE);
                break;
            case STATUS_GO:
                rightButton.setText(R.string.r_go);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.GONE);
                break;
            case STATUS_RUNNING:
                rightButton.setVisibility(View.VISIBLE);
                if (isRace) {
                    rightButton.setText(R.string.r_terminate);
                    leftButton.setVisibility(View.GONE);
                } else {
                    rightButton.setText(R.string.r_terminate);
                    leftButton.setText(R.string.r_pause);
                    leftButton.setVisibility(View.VISIBLE);
                }
                break;
            case STATUS_PAUSE:
                leftButton.setText(R.string.r_terminate);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.r_continue);
                rightButton.setVisibility(View.VISIBLE);
                break;
            case STATUS_FINISH:
                leftButton.setText(R.string.r_complete);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.r_share);
                rightButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * NONE leaves the layout as it was. Only RUNNING starts service timing; PAUSE and FINISH both
     * send the stop intent.
     */
    private void updateLayout(int s) {
        switch (s) {
            case STATUS_NONE:
                break;
            case STATUS_GO:
                completeTimeAndCalorieLay.setVisibility(View.GONE);
                racePointLay.setVisibility(View.GONE);
                totalTimeLay.setVisibility(View.VISIBLE);

                kmText.setText(R.string.r_data_none);
                minText.setText(R.string.r_time_none);
                speedText.setText(R.string.r_data_none);
                break;
            case STATUS_RUNNING:
                completeTimeAndCalorieLay.setVisibility(View.GONE);
                if (isRace) {
                    racePointLay.setVisibility(View.VISIBLE);
                } else {
                    racePointLay.setVisibility(View.GONE);
                }
                totalTimeLay.setVisibility(View.VISIBLE);

                // 开启service计时
                RTimeService.registerMessenger(getContext(), messenger);
                break;
            case STATUS_PAUSE:
                completeTimeAndCalorieLay.setVisibility(View.GONE);
                racePointLay.setVisibility(View.GONE);
                totalTimeLay.setVisibility(View.VISIBLE);

                // 暂停计时
                RTimeService.newStopIntent(getContext());
                break;
            case STATUS_FINISH:
                completeTimeAndCalorieLay.setVisibility(View.VISIBLE);
                // 计算平均配速
                // A stored record keeps the pace that setStaticRecord gave it.
                if (!isStaticRecord) {
                    // Must run before the calorie line below, since getTotalCalorie reads
                    // averagePace.
                    computeAveragePace();
                }
                // startTime is in milliseconds; dividing by 1000 gives the seconds the formatter
                // takes, cast to int.
                startTimeText.setText(DateUtils.formatSlashDateTime((int) (startTime / 1000l)));
                // A stored record keeps the calorie that setStaticRecord gave it.
                calorieText.setText(RCommonUtil.getCalorieStr(isStaticRecord ? calorie : getTotalCalorie()));
                racePointLay.setVisibility(View.GONE);
                if (isRace) {
                    totalTimeLay.setVisibility(View.GONE);
                } else {
                    totalTimeLay.setVisibility(View.VISIBLE);
                }

                // 数据界面最后一次更新
                kmText.setText(RCommonUtil.getDistanceStr(distance));
                // A live run shows its last current pace here, not the average; a stored record
                // shows its average pace.
                speedText.setText(RCommonUtil.getCostTimeStr(isStaticRecord ? averagePace : currentPace, false));
                updateTotalTime(durationSecond);
                // 计时停止
                RTimeService.newStopIntent(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * The Handler is created on the Looper of the constructing thread, so elapsed-time messages
     * arrive on that thread and can update the views directly. The null check keeps one messenger
     * for the view's whole lifetime.
     */
    private void initMessenger() {
        if (null == messenger) {
            messenger = new Messenger(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // 计时服务返回的总秒数
                        case RTimeService.MSG_ELAPSED_TIME:
                            updateTotalTime(msg.arg1);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Public, but outside a finished race it only hides the score container. For a finished race
     * it requests the rank list for raceId. On success it keeps the whole list for the dialog and
     * shows the current user's entry; on failure it toasts the server message.
     */
    public void updateScoreList(int status) {
        if (isRace && STATUS_FINISH == status) {
            scoreContainer.setVisibility(View.VISIBLE);
            RunApiClient.getInstance().getRaceRankList(
                    new RReqRace.GetRaceRankList(new StatusProvider() {
                        @Override
                        public int getStatus(boolean isRefresh) {
                            return 0;
                        }
                    }, true, raceId), new ApiCallback(getContext()) {

                        @Override
                        public void onFailed(int code, String msg) {
                            UiUtils.showToast(msg);
                        }

                        @Override
                        public void onSuccess(Object t) {
                            onRankListLoaded((ArrayList<Item>) t);
                        }

                        public void onRankListLoaded(ArrayList<Item> data) {
                            raceRankList = data;
                            Item current = RRecord.getCurUserRank(data);

                            scoreView.setData(current);
                        }
                    });
        } else {
            scoreContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is built once and then reused; each opening passes a new Item built from the
     * current record, plus whatever rank list has loaded so far.
     */
    private void openRecordDialog() {
        if (null == recordDialog) {
            recordDialog = new RaceResultDialog();
            recordDialog.setActivity(getContext());
        }
        recordDialog.setRecord(new Item(getStartTime(),
                getCalorie(), getAveragePace(), getTotalDistance(), getAllPaceList()), raceRankList).showDialog();
    }

    /**
     * 开始计时
     */
    public void start() {
        // Calls in any other state leave startTime and the status untouched.
        if (status == STATUS_GO || STATUS_NONE == status) {
            startTime = System.currentTimeMillis();
            setStatus(STATUS_RUNNING);
        }
    }

    /**
     * 结束计时
     */
    public void finish() {
        // Only RUNNING or PAUSE can finish; calls from GO, NONE or FINISH do nothing, so a second
        // call does not fire onRaceCompleted again.
        if (isActive()) {
            setStatus(STATUS_FINISH);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Only the status, the buttons and the score container change; recorded values such as
        // paceList, distance and durationSecond stay as they are, and start() is accepted again.
        setStatus(STATUS_NONE);
    }

    public boolean isActive() {
        return STATUS_RUNNING == status || STATUS_PAUSE == status;
    }

    public boolean isRunning() {
        return STATUS_RUNNING == status;
    }


    public RTimerStatusLay setStatusListener(StatusListener listener) {
        statusListener = listener;
        return this;
    }

    /**
     * 设置竞赛信息
     */
    public RTimerStatusLay setRaceInfo(boolean isRace, String raceId) {
        this.isRace = isRace;
        this.raceId = raceId;
        return this;
    }

    /**
     * 弹出消息，错过了打卡点
     */
    public void showMissedCourse(int repairSecond) {
        // Sends the penalty seconds to RTimeService and toasts the added time, formatted by
        // DateUtils.formatDuration.
        RTimeService.sendPenalty(getContext(), repairSecond);
        UiUtils.showToast(RApp.getInstance().getString(R.string.r_miss_course_format,
                DateUtils.formatDuration(repairSecond)));
    }

    /**
     * 设定打卡点进度
     *
     * @param total   总打卡点
     * @param current 当前已打卡到的点
     */
    public void setCourseProgress(int total, int current) {
        // Shown as current/total, e.g. 3/8.
        timingPointText.setText(current + "/" + total);
    }

    /**
     * 位置更新，配速定时更新
     */
    public double onLocationUpdate(AMapLocation curLoc, LatLng lastLoc, double distance) {
        // The caller's distance is divided by 1000, stored, and returned in that unit; every call
        // also appends a sample tagged with lastLoc and the distance so far, even when the pace is
        // 0.
        this.distance = distance / 1000;
        // With a GPS fix, pace is 1000 divided by the reported speed: a speed of 2.5 gives 400
        // seconds per km, and a speed of 0 or less gives 0.
        if (null != curLoc && "gps".equals(curLoc.getProvider())) {
            this.currentPace = curLoc.getSpeed() <= 0 ? 0 : (int) (1 / (curLoc.getSpeed() / 1000f));
        } else {
            // Without GPS, pace is elapsed seconds over distance: 1800 over 5 km gives 360, and it
            // is 0 before any distance has been covered.
            this.currentPace = this.distance <= 0 ? 0 : (int) (durationSecond / this.distance);
        }

        // 记录点配速
        paceList.add(new Pace(lastLoc, currentPace, this.distance));

        kmText.setText(RCommonUtil.getDistanceStr(this.distance));
        speedText.setText(RCommonUtil.getCostTimeStr(currentPace, false));

        return this.distance;
    }

    /**
     * 返回消耗卡路里
     */
    private double getTotalCalorie() {
        // Worked case, logged in: averagePace 360 gives 360/2.5 = 144, then 144/60 = 2.4, then
        // 30/2.4 = 12.5; multiplied by weight 60 and 1800/3600 = 0.5 hours, this gives 375. When
        // logged out, or when averagePace is 0, the result is 0. The result is also stored in
        // calorie for the getters.
        double cal = 0;
        if (UserSession.getInstance().isLoggedIn()) {
            if (averagePace > 0) {
                cal = 30 / ((averagePace / 2.5d) / 60);
            }
            cal = cal * UserSession.getInstance().getUser().weight * (durationSecond / 3600d);
        } else {
            cal = 0;
        }
        calorie = cal;
        return cal;
    }

    /**
     * Integer mean of the positive samples only: 300, 0, 420 gives 720 / 2 = 360. With no positive
     * samples, the average is 0.
     */
    private void computeAveragePace() {
        int len = paceList.size();
        int sum = 0;
        int validLen = 0;
        for (int i = 0; i < len; i++) {
            Pace item = paceList.get(i);
            if (item.pace <= 0) {
                continue;
            }
            validLen++;
            sum += item.pace;
        }
        averagePace = validLen == 0 ? 0 : sum / validLen;
    }

    /**
     * Returns the live list, which setStaticRecord and onLocationUpdate change in place.
     */
    public ArrayList<Pace> getAllPaceList() {
        return paceList;
    }

    public int getAveragePace() {
        return averagePace;
    }

    public double getCalorie() {
        return calorie;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getTotalDistance() {
        return distance;
    }


    public int getTotalSecond() {
        return durationSecond;
    }

    /**
     * A null item is ignored. Call setRaceInfo first if the rank list should load, because
     * setStatus(FINISH) reads isRace. A stored pace of 0 or less is rebuilt as duration over
     * distance, e.g. 1800 s over 5 km gives 360. Entering FINISH also fires onRaceCompleted and
     * sends the stop intent.
     */
    public void setStaticRecord(Item item) {
        if (null != item) {
            isStaticRecord = true;
            distance = item.distance;
            durationSecond = (int) item.durationTime;
            averagePace = item.pace <= 0 ? (distance <= 0 ? 0 : (int) (durationSecond / distance)) : item.pace;
            startTime = item.startTime;
            calorie = item.usedCalorie;
            paceList.clear();
            if (null != item.paceList) {
                paceList.addAll(item.paceList);
            }
            // x holds the points passed and y the total, in the order setCourseProgress(total,
            // current) expects.
            Point pt = item.getCourseIndexPassAndTotal();
            setCourseProgress(pt.y, pt.x);
            setStatus(STATUS_FINISH);
        }
    }

    // ===============================================
    //                   INNER
    // ===============================================
    public static interface StatusListener {
        /**
         * Called by the left button in FINISH.
         */
        public void onCompleteClicked();

        /**
         * Called by the right button in FINISH.
         */
        public void onShareClicked();

        /**
         * Called each time setStatus enters FINISH, whether from a button, from finish() or from
         * setStaticRecord.
         */
        void onRaceCompleted();
    }
}
