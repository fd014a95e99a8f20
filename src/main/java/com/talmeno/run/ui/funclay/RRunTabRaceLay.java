/*
 * Shows the user's race records in a pull-to-refresh list that can also load further records. One
 * loading listener holds both request paths: onRefresh sends the request with its flag set to true
 * and replaces the adapter's items, while onLoadMore sends it with false and appends the returned
 * records. A failure on either path shows the server message as a toast. initView reads the list
 * view that getContentLay creates and builds the listener and adapter, so getContentLay must run
 * before initView and initView before initData.
 */
package com.talmeno.run.ui.funclay;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.adapter.RunTabRaceAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavitia.common.ui.funclay.FuncLay;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.quavitia.common.util.UiUtils;

public class RRunTabRaceLay extends FuncLay {

    /**
     * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    private static final int UPDATE_INTERVAL_TIME = 1 * 60 * 1000;

    private JRecyclerLay mRecyclerLay;

    private RunTabRaceAdapter mAdapter;
    private XRecyclerView.LoadingListener mLoadingListener;

    /**
     * Set to the wall-clock time of each successful refresh.
     */
    private long mLastUpdateTime;

    public RRunTabRaceLay(Context context) {
        super(context);
    }

    public RRunTabRaceLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RRunTabRaceLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getContentLay() {
        // The list view is built in code here; initView and every callback below depend on this
        // field being set.
        mRecyclerLay = new JRecyclerLay(mContext);
        return mRecyclerLay;
    }

    @Override
    public int getContentLayId() {
        // Returns 0 instead of a layout id, since getContentLay supplies the view.
        return 0;
    }

    @Override
    public void initData() {
        // Every call refreshes with no time check, so each selection of this tab in the home pager
        // reloads the list.
        mLoadingListener.onRefresh();
    }

    @Override
    public void initView(AttributeSet attrs) {
        mLoadingListener = new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The request is built from the adapter, so the adapter must exist before any
                // load. It is created below this listener but before the listener is attached.
                RunApiClient.getInstance().getRaceRecordList(
                        new RReqRace.GetRaceRecordList(mAdapter, false),
                        new ApiCallback<RRecord>(mContext) {
                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                mRecyclerLay.refreshComplete();

                                UiUtils.showToast(errMsg);
                            }

                            @Override
                            public void onSuccess(RRecord data) {
                                // The value addItems returns is passed to the list view as the new
                                // item count.
                                int count = mAdapter.addItems(data.raceRecordList);

                                mRecyclerLay.setItemCount(count);
                            }
                        });
            }

            @Override
            public void onRefresh() {
                // 当不存在比赛记录时，显示 Loading 加载界面
                mRecyclerLay.showLoadingIfEmpty();

                RunApiClient.getInstance().getRaceRecordList(
                        new RReqRace.GetRaceRecordList(mAdapter, true),
                        new ApiCallback<RRecord>(mContext) {
                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                // Reports the failure to the list view; the fail click listener
                                // set below retries by calling onRefresh again.
                                mRecyclerLay.setLoadResult(false);
                                UiUtils.showToast(errMsg);
                            }

                            @Override
                            public void onSuccess(RRecord data) {
                                mRecyclerLay.setLoadResult(true);
                                // Replaces the items rather than appending them, then reads the
                                // count back from the adapter.
                                mAdapter.setItems(data.raceRecordList);
                                mRecyclerLay.setItemCount(mAdapter.getItemCount());

                                mLastUpdateTime = System.currentTimeMillis();
                            }
                        });
            }
        };

        mAdapter = new RunTabRaceAdapter(mContext);
        mRecyclerLay.refresh()
                .setLoadingListener(mLoadingListener)
                .setAdapter(mAdapter)
                .setFailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoadingListener.onRefresh();
                    }
                });

        mRecyclerLay.getRecyclerView().setRefreshHeadFooterTextColor(ContextCompat.getColor(mContext, R.color.r_white));
    }
}
