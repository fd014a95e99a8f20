/*
 * Shows a finished run in a bottom sheet. The top holds the runner's own start time, calories,
 * distance and pace; below it, a two-page pager holds the ranking list and the pace trend.
 * setRecord supplies the runner's record and the full ranking list. buildDialog only builds and
 * wires the views, and onDialogCreated fills them from those two values. The ranking area is
 * replaced by a not-ended notice when the list is empty or its first item's race has not ended.
 */
package com.talmeno.run.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.ui.adapter.RaceScoreAdapter;
import com.talmeno.run.ui.view.RRaceScoreLay;
import com.talmeno.run.ui.view.RRaceSpeedLay;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.adapter.ViewListPagerAdapter;
import com.quavitia.common.ui.dialog.BaseDialogFragment;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 对话框:比赛结果 */
public class RaceResultDialog extends BaseDialogFragment {
  /**
   * The current user's record; when it is null, the personal fields keep their layout defaults.
   */
  private RRecord.Item record;
  /**
   * Ranking list for the race; its first item's race decides whether results are shown.
   */
  private ArrayList<RRecord.Item> recordList;

  /**
   * Called after the dialog is dismissed when complete is tapped, if it is set.
   */
  private View.OnClickListener completeListener;

  private View resultLay;
  private View raceNotEndView;

  private TextView startTimeText;
  private TextView calorieText;
  private TextView distanceText;
  private TextView speedText;
  private RRaceScoreLay scoreView;
  private RaceScoreAdapter rankAdapter;
  private RRaceSpeedLay trendView;

  @Override public Dialog buildDialog(FragmentActivity activity, Bundle bd) {
    View view = LayoutInflater.from(activity).inflate(R.layout.r_dialog_race_result, null);

    startTimeText = (TextView) view.findViewById(R.id.race_result_start_time);
    calorieText = (TextView) view.findViewById(R.id.race_result_calorie);
    distanceText = (TextView) view.findViewById(R.id.race_result_total_distance);
    speedText = (TextView) view.findViewById(R.id.race_result_speed);
    scoreView = (RRaceScoreLay) view.findViewById(R.id.race_result_my_score);
    // Result mode is switched on before any data arrives in onDialogCreated.
    scoreView.setResultMode(true);
    resultLay = view.findViewById(R.id.race_result_lay);
    raceNotEndView = view.findViewById(R.id.race_result_race_not_end);

    //初始化ViewPager
    ArrayList<View> views = new ArrayList<>();

    // Page 0 is the ranking list. Its empty and failure views are hidden, and the footer padding
    // keeps the last row clear of the bottom shadow.
    JRecyclerLay recReyclerLay = new JRecyclerLay(this.activity);
    rankAdapter = new RaceScoreAdapter(this.activity);
    recReyclerLay.refresh().setAdapter(rankAdapter)
        .setEmptyVisible(false).setFailVisible(false);
    recReyclerLay.getRecyclerView().setFooterPadding(this.activity.getResources()
        .getDimensionPixelSize(R.dimen.r_race_result_bottom_shadow_h));
    views.add(recReyclerLay);

    // Page 1 is the pace trend; the two dot views below follow this page order.
    trendView = new RRaceSpeedLay(this.activity);
    views.add(trendView);

    ViewListPagerAdapter adapter = new ViewListPagerAdapter(this.activity, views);

    final List<ImageView> dotViewList = Arrays.asList(
        (ImageView) view.findViewById(R.id.race_result_dot_score),
        (ImageView) view.findViewById(R.id.race_result_dot_speed)
    );

    ViewPager pager = (ViewPager) view.findViewById(R.id.race_result_view_pager);
    pager.setAdapter(adapter);
    // A limit equal to the page count keeps every page created while another is on screen.
    pager.setOffscreenPageLimit(views.size());
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // Highlights only the dot at the selected index; for example, selecting page 1 sets dot 0 to
      // normal and dot 1 to selected.
      @Override public void onPageSelected(int position) {
        int size = dotViewList.size();
        for (int i = 0; i < size; i++) {
          dotViewList.get(i).setImageResource(i == position ?
              R.drawable.r_icon_dot_race_result_sel : R.drawable.r_icon_dot_race_result_nor);
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    UiUtils.setClickWithFeedback(view.findViewById(R.id.race_result_complete_btn), new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissDialog();
        if (null != completeListener) {
          completeListener.onClick(v);
        }
      }
    });

    // The arrow only closes the dialog and does not call completeListener.
    UiUtils.setDebouncedClick(view.findViewById(R.id.race_result_bottom_arrow), new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissDialog();
      }
    });

    Dialog dialog = createDialog(activity, view);
    dialog.setCancelable(false);

    return applyBottomStyle(dialog);
  }

  public RaceResultDialog setRecord(RRecord.Item record, ArrayList<RRecord.Item> recordList) {
    this.record = record;
    this.recordList = recordList;
    return this;
  }

  @Override public void onActivitySet(FragmentActivity activity) {

  }

  /**
   * Reads the views found in buildDialog, so it depends on running after buildDialog.
   */
  @Override public void onDialogCreated() {
    if (null != record) { //设置我的成绩
      // The value is divided by 1000 and narrowed to int for the formatter; for example,
      // 1,500,000,000,000 becomes 1,500,000,000.
      startTimeText.setText(DateUtils.formatSlashDateTime((int) (record.startTime / 1000L)));
      calorieText.setText(RCommonUtil.getCalorieStr(record.usedCalorie));
      distanceText.setText(RCommonUtil.getDistanceStr(record.distance));
      speedText.setText(RCommonUtil.getCostTimeStr(record.pace, false));
      trendView.setSpeedData(record.pace, record.paceList);
    }
    // Runs even without a record, because the rank entry comes from the list and not from record.
    scoreView.setData(RRecord.getCurUserRank(recordList)); //设置我的比赛信息

    //设置比赛结果
    rankAdapter.setItems(recordList);
    // Results show only for a non-empty list whose first item has no race or a race that has
    // ended. For example, an empty list, or a first item whose race isEnded() returns false, shows
    // the not-ended view.
    if (recordList == null || recordList.isEmpty() || (
        recordList.get(0).race != null && !recordList.get(0).race.isEnded())) {
      resultLay.setVisibility(View.GONE);
      raceNotEndView.setVisibility(View.VISIBLE);
    } else {
      resultLay.setVisibility(View.VISIBLE);
      raceNotEndView.setVisibility(View.GONE);
    }
  }
}
