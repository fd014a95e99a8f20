/*
 * Shows the user's race history: a two-page swipeable header with overall rank and run totals,
 * above a paged list of race records. checkIntent starts the first onRefresh. Pull-to-refresh and
 * a click on the fail view also call onRefresh, while the list's load-more callback calls
 * onLoadMore. Both build their request from the adapter, passing true for a refresh and false for
 * loading more. A refresh redraws the header and replaces the list, while a load-more only appends
 * to it.
 */
package com.talmeno.run.ui.activity.me;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.adapter.RaceRecordAdapter;
import com.talmeno.run.ui.view.RRunRecordLay;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavitia.common.ui.adapter.ViewListPagerAdapter;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.quavitia.common.util.UiUtils;

import java.util.ArrayList;

public class RRaceRecordActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    private JRecyclerLay recyclerLay;
    private RaceRecordAdapter adapter;

    private TextView rankText;
    private RRunRecordLay runRecordLay;

    /**
     * Header values come only from refresh responses; totalRanking is shown as a plain number on
     * page 0 and the three totals on page 1.
     */
    private void showRecord(RRecord record) {
        rankText.setText(String.valueOf(record.totalRanking));
        runRecordLay.setRecordData(record.totalDistance, record.totalMovementTimes, record.totalTime);
    }

    /**
     * Builds the two-page header pager (rank page, totals page) and its page-indicator dots.
     */
    private void initHeadPager() {

        final ViewPager pager = (ViewPager) findViewById(R.id.race_record_head_view_pager);
        final ImageView rankDotImage = (ImageView) findViewById(R.id.race_record_dot_rank);
        final ImageView numDotImage = (ImageView) findViewById(R.id.race_record_dot_num);

        ArrayList<View> viewList = new ArrayList<View>();

        // Both pages are inflated here so that rankText and runRecordLay exist before any response
        // reaches showRecord.
        View rankView = LayoutInflater.from(this).inflate(R.layout.r_race_record_rank, null);
        rankText = (TextView) rankView.findViewById(R.id.race_record_rank_num);

        View numView = LayoutInflater.from(this).inflate(R.layout.r_race_record_num, null);
        runRecordLay = (RRunRecordLay) numView.findViewById(R.id.race_record_num);

        viewList.add(rankView);
        viewList.add(numView);

        pager.setAdapter(new ViewListPagerAdapter(this, viewList));
        // A limit of 2 covers both pages, so neither page is dropped while swiping and the values
        // set on them are kept.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // There are only two pages, so any position other than 0 is the totals page.
                if (position == 0) {
                    rankDotImage.setImageResource(R.drawable.r_icon_dot_white_sel);
                    numDotImage.setImageResource(R.drawable.r_icon_dot_white_nor);
                } else {
                    rankDotImage.setImageResource(R.drawable.r_icon_dot_white_nor);
                    numDotImage.setImageResource(R.drawable.r_icon_dot_white_sel);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // The first load starts here; it uses recyclerLay and adapter, so initViews must already
        // have run.
        onRefresh();
        return false;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_race_record;
    }

    @Override
    public void initViews() {
        initHeadPager();
        recyclerLay = (JRecyclerLay) findViewById(R.id.race_record_recycler_lay);
        adapter = new RaceRecordAdapter(this);
        recyclerLay.refresh().setLoadingListener(this)
                .setAdapter(adapter)
                .setFailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the failure view retries with a full refresh, header included.
                        onRefresh();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Passes false where onRefresh passes true, and this path leaves the header untouched.
        RunApiClient.getInstance().getRaceRecordList(new RReqRace.GetRaceRecordList(adapter, false), new ApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                appendRecords((RRecord) result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Only ends the loading state and keeps the records already listed, unlike
                // onRefresh's failure path, which calls setLoadResult(false).
                recyclerLay.refreshComplete();
                UiUtils.showToast(errorMsg);
            }

            public void appendRecords(RRecord record) {
                // The count returned by addItems is passed to setItemCount.
                recyclerLay.setItemCount(adapter.addItems(record.raceRecordList));
            }
        });
    }

    @Override
    public void onRefresh() {
        recyclerLay.showLoadingIfEmpty();
        RunApiClient.getInstance().getRaceRecordList(new RReqRace.GetRaceRecordList(adapter, true), new ApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                refreshRecords((RRecord) result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                recyclerLay.setLoadResult(false);
                UiUtils.showToast(errorMsg);
            }

            public void refreshRecords(RRecord record) {
                // The header is filled first, then the load is marked successful and the list is
                // replaced with the new page.
                showRecord(record);
                recyclerLay.setLoadResult(true);
                adapter.setItems(record.raceRecordList);
                // getItemCount is read after setItems, so the count is that of the new list, not
                // the old one.
                recyclerLay.setItemCount(adapter.getItemCount());
            }
        });
    }
}
