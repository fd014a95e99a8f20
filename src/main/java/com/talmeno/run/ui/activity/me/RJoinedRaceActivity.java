/*
 * Lists the races the user joined in a list that supports refresh and load-more. checkIntent
 * triggers the first refresh; onRefresh replaces the adapter's items and onLoadMore appends to
 * them. Each request receives the adapter along with a flag that is true for a refresh and false
 * for a load-more. After each load the layout is given the item count, and a click on its failure
 * state retries the refresh.
 */
package com.talmeno.run.ui.activity.me;

import android.content.Intent;
import android.view.View;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.adapter.RaceAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.quavitia.common.util.UiUtils;

import java.util.ArrayList;

/**
 * 我参与的赛事
 */
public class RJoinedRaceActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * Holds the loaded races and is passed into each list request together with the refresh flag.
     */
    private RaceAdapter adapter;
    private JRecyclerLay recyclerLay;

    @Override
    public int getContentLayoutId() {
        return R.layout.r_race_joined;
    }

    @Override
    public boolean checkIntent(Intent intent) {
        onRefresh();
        return false;
    }

    @Override
    public void initViews() {
        recyclerLay = (JRecyclerLay) findViewById(R.id.race_joined_recycler_lay);
        // Races on this screen show their times.
        adapter = new RaceAdapter(this).setShowTime(true);

        // The layout is started in refresh state and wired to this activity for refresh and
        // load-more, to the adapter for items, and to a retry on failure.
        recyclerLay.refresh()
                .setLoadingListener(this)
                .setAdapter(adapter)
                .setFailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRefresh();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // 我参与的赛事列表。
        RunApiClient.getInstance().getJoinedRaceList(new RReqRace.GetJoinedRaceList(adapter, false),
                new ApiCallback(this) {
                    public void onMoreRacesLoaded(ArrayList<RRace> races) {
                        // The layout's count is set from the value addItems returns for the
                        // appended page.
                        recyclerLay.setItemCount(adapter.addItems(races));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Failure uses refreshComplete instead of setLoadResult, so it is not
                        // reported as the end of the list.
                        recyclerLay.refreshComplete();
                        UiUtils.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onMoreRacesLoaded((ArrayList<RRace>) data);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The loading state is shown only when the list is empty, so a refresh over existing items
        // keeps them visible.
        recyclerLay.showLoadingIfEmpty();

        // 我参与的赛事列表。
        RunApiClient.getInstance().getJoinedRaceList(new RReqRace.GetJoinedRaceList(adapter, true),
                new ApiCallback(this) {
                    // Success reports a good load, swaps in the new list, then syncs the layout's
                    // count with the adapter.
                    public void onRacesRefreshed(ArrayList<RRace> races) {
                        recyclerLay.setLoadResult(true);
                        adapter.setItems(races);
                        recyclerLay.setItemCount(adapter.getItemCount());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // A failed refresh reports a failed load to the layout and shows the
                        // server message.
                        recyclerLay.setLoadResult(false);
                        UiUtils.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onRacesRefreshed((ArrayList<RRace>) data);
                    }
                });
    }

}
