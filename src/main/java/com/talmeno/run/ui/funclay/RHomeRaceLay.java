/*
 * Shows a two-tab race list: a ViewPager whose page 0 lists all races and page 1 lists joined
 * races, with a text-and-dot tab for each. Each page gets its own RaceAdapter and loading
 * listener, stored in SparseArrays keyed by page position. A refresh replaces the items and stamps
 * the time, while a load-more appends items. Selecting a page, or calling initData, refreshes that
 * page when its data is over 5 minutes old or the adapter is empty. initView must run before
 * initData because it creates the arrays, seeds the timestamps and builds the pager.
 */
package com.talmeno.run.ui.funclay;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.adapter.RaceAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavitia.common.ui.adapter.ViewListPagerAdapter;
import com.quavitia.common.ui.funclay.FuncLay;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.quavitia.common.util.UiUtils;

import java.util.ArrayList;

public class RHomeRaceLay extends FuncLay {
    /**
     * 300000 ms, which is 5 minutes, before a page counts as stale.
     */
    private static final int UPDATE_INTERVAL_TIME = 300000;

    /**
     * The positions are ViewPager page indices and the keys of every SparseArray below; POS_COUNT
     * is the number of pages.
     */
    private static final int POS_ALL = 0;
    private static final int POS_JOINED = 1;
    private static final int POS_COUNT = 2;

    private SparseArray<TextView> mTabTxtArray;
    private SparseArray<View> mTabDotArray;
    private SparseArray<RaceAdapter> mAdapterArray;
    private SparseArray<XRecyclerView.LoadingListener> mLoadListenerArray;
    /**
     * Time of each page's last successful refresh. initView seeds both entries with 0, so the
     * first selection of either page always refreshes.
     */
    private SparseArray<Long> mUpdateTimeArray;
    private ViewPager mViewPager;

    public RHomeRaceLay(Context context) {
        super(context);
    }

    public RHomeRaceLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RHomeRaceLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Everything built here closes over pos, recyclerLay and adapter, so each page's callbacks
     * only touch their own list.
     */
    private View buildPagerItemLay(final int pos) {
        final JRecyclerLay recyclerLay = new JRecyclerLay(mContext);

        // Only the joined-races page shows the time column.
        final RaceAdapter adapter = new RaceAdapter(mContext).setShowTime(POS_JOINED == pos);

        final XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh shows the loading view when the list is empty and sends the request
                // with the adapter and true. On success it replaces the items and stamps the time.
                // On failure it marks the load as failed and shows a toast, leaving the timestamp
                // as it was so the next selection retries.
                switch (pos) {
                    case POS_ALL:
                        recyclerLay.showLoadingIfEmpty();
                        RunApiClient.getInstance().getAllRaceList(
                                new RReqRace.GetAllRaceList(adapter, true),
                                new ApiCallback<RRace.AllList>(mContext) {
                                    @Override
                                    public void onFailed(int code, String message) {
                                        recyclerLay.setLoadResult(false);
                                        UiUtils.showToast(message);
                                    }

                                    @Override
                                    public void onSuccess(RRace.AllList dataBean) {
                                        recyclerLay.setLoadResult(true);
                                        adapter.setItems(dataBean.list);
                                        // a short first page ends paging
                                        recyclerLay.setItemCount(adapter.getItemCount());
                                        // Only a successful refresh updates the timestamp;
                                        // load-more never does.
                                        mUpdateTimeArray.put(pos, System.currentTimeMillis());
                                    }
                                }
                        );
                        break;

                    case POS_JOINED:
                        recyclerLay.showLoadingIfEmpty();
                        RunApiClient.getInstance().getJoinedRaceList(
                                new RReqRace.GetJoinedRaceList(adapter, true),
                                new ApiCallback<ArrayList<RRace>>(mContext) {
                                    @Override
                                    public void onFailed(int code, String message) {
                                        recyclerLay.setLoadResult(false);
                                        UiUtils.showToast(message);
                                    }

                                    @Override
                                    public void onSuccess(ArrayList<RRace> dataBean) {
                                        recyclerLay.setLoadResult(true);
                                        adapter.setItems(dataBean);
                                        recyclerLay.setItemCount(adapter.getItemCount());
                                        mUpdateTimeArray.put(pos, System.currentTimeMillis());
                                    }
                                }
                        );
                        break;
                }
            }

            @Override
            public void onLoadMore() {
                // A load-more sends the request with false and shows no loading view. On success
                // the value returned by addItems becomes the item count, and on failure
                // refreshComplete ends the spinner.
                switch (pos) {
                    case POS_ALL:
                        RunApiClient.getInstance().getAllRaceList(
                                new RReqRace.GetAllRaceList(adapter, false),
                                new ApiCallback<RRace.AllList>(mContext) {
                                    @Override
                                    public void onFailed(int code, String message) {
                                        recyclerLay.refreshComplete();
                                        UiUtils.showToast(message);
                                    }

                                    @Override
                                    public void onSuccess(RRace.AllList dataBean) {
                                        recyclerLay.setItemCount(adapter.addItems(dataBean.list));
                                    }
                                }
                        );
                        break;

                    case POS_JOINED:
                        RunApiClient.getInstance().getJoinedRaceList(
                                new RReqRace.GetJoinedRaceList(adapter, false),
                                new ApiCallback<ArrayList<RRace>>(mContext) {
                                    @Override
                                    public void onFailed(int code, String message) {
                                        recyclerLay.refreshComplete();
                                        UiUtils.showToast(message);
                                    }

                                    @Override
                                    public void onSuccess(ArrayList<RRace> dataBean) {
                                        recyclerLay.setItemCount(adapter.addItems(dataBean));
                                    }
                                }
                        );
                        break;
                }
            }
        };

        // These must be registered before doOnPageSelected runs, because it looks up the adapter
        // and listener by position.
        mAdapterArray.put(pos, adapter);
        mLoadListenerArray.put(pos, loadingListener);

        recyclerLay
                .refresh()
                .setAdapter(adapter)
                .setLoadingListener(loadingListener)
                .setFailClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the failure view reruns the same refresh path as
                        // pull-to-refresh.
                        loadingListener.onRefresh();
                    }
                });

        return recyclerLay;
    }

    private void doOnPageSelected(int pos) {
        updateTabSelected(pos);

        // The entry for pos must exist, as initView seeds both positions, because unboxing a
        // missing (null) Long throws.
        long updateTime = mUpdateTimeArray.get(pos);

        RaceAdapter adapter = mAdapterArray.get(pos);
        XRecyclerView.LoadingListener loadingListener = mLoadListenerArray.get(pos);
        // For example, with the last refresh at 1,000,000 ms, a selection at 1,200,000 has a gap
        // of 200,000, which is not above 300,000, so it refreshes only if the adapter is empty. A
        // selection at 1,400,000 refreshes regardless.
        if (System.currentTimeMillis() - updateTime > UPDATE_INTERVAL_TIME
                || adapter.isEmpty()) {
            loadingListener.onRefresh();
        }
    }

    private void initViewPager() {
        // 构建ViewPager
        ArrayList<View> pagerItemLayList = new ArrayList<>();
        // Pages are added in position order, so each page index equals its POS constant.
        pagerItemLayList.add(buildPagerItemLay(POS_ALL));
        pagerItemLayList.add(buildPagerItemLay(POS_JOINED));

        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(mContext, pagerItemLayList);

        mViewPager = (ViewPager) findViewById(R.id.home_race_view_pager);

        // A limit of 2 keeps both pages attached, so a loaded list and its scroll state survive
        // switching tabs.
        mViewPager.setOffscreenPageLimit(POS_COUNT);
        mViewPager.setAdapter(pagerAdapter);
        // ViewPager does not call onPageSelected for the initial page, which is why initData calls
        // doOnPageSelected for the current item.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                doOnPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateTabSelected(int selectedPos) {
        TextView txtTab;
        View dotTab;
        for (int pos = 0; pos < POS_COUNT; pos++) {
            // valueAt takes an index, not a key; it matches pos here only because the keys are
            // exactly 0 and 1 and SparseArray keeps keys sorted.
            txtTab = mTabTxtArray.valueAt(pos);
            dotTab = mTabDotArray.valueAt(pos);
            if (selectedPos == pos) {
                dotTab.setVisibility(VISIBLE);
                txtTab.setTextColor(ContextCompat.getColor(mContext, R.color.r_green));
                UiUtils.setBold(txtTab, true);
            } else {
                dotTab.setVisibility(GONE);
                txtTab.setTextColor(ContextCompat.getColor(mContext, R.color.r_gray_dark));
                UiUtils.setBold(txtTab, false);
            }
        }
    }

    @Override
    public int getContentLayId() {
        return R.layout.r_home_race;
    }

    @Override
    public void initData() {
        doOnPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void initView(AttributeSet attrs) {
        mTabTxtArray = new SparseArray<>();
        mTabDotArray = new SparseArray<>();
        mAdapterArray = new SparseArray<>();
        mLoadListenerArray = new SparseArray<>();
        mUpdateTimeArray = new SparseArray<>();
        // Zero timestamps make the first age check exceed UPDATE_INTERVAL_TIME.
        mUpdateTimeArray.put(POS_ALL, 0l);
        mUpdateTimeArray.put(POS_JOINED, 0l);

        mTabTxtArray.put(POS_ALL, (TextView) findViewById(R.id.home_race_tab_all_txt));
        mTabDotArray.put(POS_ALL, findViewById(R.id.home_race_tab_all_dot));

        mTabTxtArray.put(POS_JOINED, (TextView) findViewById(R.id.home_race_tab_joined_txt));
        mTabDotArray.put(POS_JOINED, findViewById(R.id.home_race_tab_joined_dot));

        findViewById(R.id.home_race_tab_all_lay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCurrentItem fires onPageSelected only when the page changes, so tapping the
                // tab already shown neither reloads nor restyles.
                mViewPager.setCurrentItem(POS_ALL);
            }
        });

        findViewById(R.id.home_race_tab_joined_lay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(POS_JOINED);
            }
        });

        // Called last because buildPagerItemLay writes into the arrays created above.
        initViewPager();
    }
}
