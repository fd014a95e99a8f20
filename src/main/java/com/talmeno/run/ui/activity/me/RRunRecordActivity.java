/*
 * Shows the user's run history: a header with total distance, movement count and time, above a
 * paged list of run records. checkIntent starts the first onRefresh. Pull-to-refresh and a click
 * on the fail view also call onRefresh, and the list's load-more callback calls onLoadMore. A
 * refresh redraws the header, marks the load as successful and replaces the list. A load-more
 * appends and passes the count that addItems returns to setItemCount.
 */
package com.talmeno.run.ui.activity.me;

import android.content.Intent;
import android.view.View;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.adapter.RunRecordAdapter;
import com.talmeno.run.ui.view.RRunRecordLay;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.quavitia.common.util.UiUtils;

public class RRunRecordActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    private RRunRecordLay headLay;
    private JRecyclerLay recyclerLay;
    private RunRecordAdapter adapter;

    /**
     * Only refresh responses reach this, so the header reflects the latest refresh.
     */
    private void showRecord(RRecord record) {
        headLay.setRecordData(record.totalDistance, record.totalMovementTimes, record.totalTime);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Depends on initViews having created recyclerLay and adapter.
        onRefresh();
        return false;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.r_run_record;
    }

    @Override
    public void initViews() {
        headLay = (RRunRecordLay) findViewById(R.id.run_record_head_lay);
        recyclerLay = (JRecyclerLay) findViewById(R.id.run_record_recycler_lay);
        adapter = new RunRecordAdapter(this);
        recyclerLay.refresh().setLoadingListener(this)
                .setAdapter(adapter)
                .setFailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Passes false where onRefresh passes true, and the header is left unchanged.
        RunApiClient.getInstance().getRunRecordList(new RReqRace.GetRunRecordList(adapter, false), new ApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                appendRecords((RRecord) result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Ends the loading state and keeps the items already listed.
                recyclerLay.refreshComplete();
                UiUtils.showToast(errorMsg);
            }

            public void appendRecords(RRecord record) {
                recyclerLay.setItemCount(adapter.addItems(record.runRecordList));
            }
        });
    }

    @Override
    public void onRefresh() {
        recyclerLay.showLoadingIfEmpty();
        RunApiClient.getInstance().getRunRecordList(new RReqRace.GetRunRecordList(adapter, true), new ApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                refreshRecords((RRecord) result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Marks the whole load as failed, unlike onLoadMore's failure path, which only
                // calls refreshComplete.
                recyclerLay.setLoadResult(false);
                UiUtils.showToast(errorMsg);
            }

            public void refreshRecords(RRecord record) {
                showRecord(record);
                recyclerLay.setLoadResult(true);
                adapter.setItems(record.runRecordList);
                // Read after setItems so that the count is that of the new list.
                recyclerLay.setItemCount(adapter.getItemCount());
            }
        });
    }
}
