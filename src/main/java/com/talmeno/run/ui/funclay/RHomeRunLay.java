/*
 * Shows a two-page swipe view, a running summary page and a race record page, under one caption
 * and two dot icons that mark the current page. Page selections and calls to initData both go
 * through doOnSelected, which updates the caption and dots and then calls initData on the page now
 * shown. Permission results reaching this view are passed on to the run page so it can start
 * locating. initView must run before initData, since initData reads the pager that initView looks
 * up.
 */
package com.talmeno.run.ui.funclay;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.quavitia.common.ui.adapter.ViewListPagerAdapter;
import com.quavitia.common.ui.funclay.FuncLay;
import com.quavitia.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RHomeRunLay extends FuncLay {

    private ViewPager mViewPager;

    private TextView mTabTxt;
    private ImageView mTabRunIcon, mTabRaceIcon;

    private RRunTabRunLay mTabRunLay;
    private RRunTabRaceLay mTabRaceLay;

    /**
     * Page indexes; they must match the order in which the two pages are added to the list in
     * initView.
     */
    private static final int POS_RUN = 0;
    private static final int POS_RACE = 1;

    public RHomeRunLay(Context context) {
        super(context);
    }

    public RHomeRunLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RHomeRunLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any index other than the two constants changes nothing. Because this runs on every
     * selection, each swipe back to a page reloads it, subject to that page's own rules.
     */
    private void doOnSelected(int position) {
        switch (position) {
            case POS_RUN:
                mTabTxt.setText(R.string.r_run);
                mTabRunIcon.setImageResource(R.drawable.r_icon_dot_white_sel);
                mTabRaceIcon.setImageResource(R.drawable.r_icon_dot_white_nor);
                mTabRunLay.initData();
                break;

            case POS_RACE:
                mTabTxt.setText(R.string.r_race);
                mTabRaceIcon.setImageResource(R.drawable.r_icon_dot_white_sel);
                mTabRunIcon.setImageResource(R.drawable.r_icon_dot_white_nor);
                mTabRaceLay.initData();
                break;
        }
    }

    @Override
    public int getContentLayId() {
        return R.layout.r_home_run;
    }

    @Override
    public void initData() {
        // Reloads whichever page is current, so a later call refreshes the visible tab rather than
        // always the first.
        doOnSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void initView(AttributeSet attrs) {
        mTabTxt = (TextView) findViewById(R.id.home_run_tab_txt);

        mTabRunIcon = (ImageView) findViewById(R.id.home_run_tab_icon_run);
        mTabRaceIcon = (ImageView) findViewById(R.id.home_run_tab_icon_race);

        // set ViewPager
        mViewPager = (ViewPager) findViewById(R.id.home_run_view_pager);

        List<View> items = new ArrayList<>();
        mTabRunLay = new RRunTabRunLay(mContext);
        mTabRaceLay = new RRunTabRaceLay(mContext);

        items.add(mTabRunLay);
        items.add(mTabRaceLay);

        ViewListPagerAdapter adapter = new ViewListPagerAdapter(mContext, items);

        // A limit equal to the page count (2) keeps both pages alive off screen, so their loaded
        // data survives swipes.
        mViewPager.setOffscreenPageLimit(items.size());
        mViewPager.setAdapter(adapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                doOnSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the run page asked for these permissions before starting a location fix, and this
        // starts that fix once all are granted. mTabRunLay is checked because only initView
        // assigns it.
        return !ViewUtils.handlePermissionResult(requestCode, grantResults, new ViewUtils.PermissionCallback() {
            @Override
            public void onPermissionAllGranted(boolean requestCodeRegardless) {
                if (mTabRunLay != null) {
                    mTabRunLay.startLocation();
                }
            }
        });
    }
}
