/*
 * Abstract FuncLay that pairs a row of radio items with a JSwitchFuncLay below them. Each radio
 * item selects one child panel. Subclasses supply the child classes, the radio item container and
 * the default radio id. initView builds the children and maps radio view ids to child classes by
 * position, and the selection listener shows the mapped child. The selected id is written to the
 * Bundle in doOnSaveInstanceState, read back in doOnCreate and reselected in doOnResume. Stop,
 * broadcast and permission calls are handed straight to the switch layout.
 */
package com.quavitia.common.ui.funclay;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavitia.common.R;
import com.quavitia.common.ui.view.JRadioLay;

/**
 * 文字单选切换布局 FuncLay
 */
public abstract class SwitchRadioFuncLay extends FuncLay {
    protected RelativeLayout mMainLay;
    protected JSwitchFuncLay mSwitchLay;
    protected JRadioLay mRadioTxtLay;

    /**
     * Maps a radio item's view id to the FuncLay class that item shows.
     */
    private SparseArray<Class<? extends FuncLay>> mLayClassArray;
    /**
     * Starts as the default or restored id, then follows every selection, so it always holds the
     * id to save and to reselect on resume.
     */
    private int mDefaultRadioId;

    private static final String EXTRA_RADIO_ID = "radio_id";

    public SwitchRadioFuncLay(Context context) {
        super(context);
    }

    public SwitchRadioFuncLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchRadioFuncLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getContentLayId() {
        return R.layout.j_switch_radio_lay;
    }

    protected void onInitView(RelativeLayout mainLay, JSwitchFuncLay switchLay, View dividerLine, JRadioLay radioLay) {}
    protected abstract Class<? extends FuncLay>[] getSwitchChildLayClassArray();
    protected abstract LinearLayout getRadioItemContainerLay();
    protected abstract int getDefaultRadioId();

    @Override
    public void initView(AttributeSet attrs) {
        mLayClassArray = new SparseArray<>();

        mMainLay = findViewById(R.id.j_switch_radio_main);
        mSwitchLay = findViewById(R.id.j_switch_radio_lay_switch);

        Class<? extends FuncLay>[] childLayArray = getSwitchChildLayClassArray();
        mSwitchLay.setFuncLays(childLayArray);

        mRadioTxtLay = findViewById(R.id.j_switch_radio_lay_radio);
        LinearLayout radioGroup = getRadioItemContainerLay();
        mRadioTxtLay.setGroup(radioGroup);
        mRadioTxtLay.setOnSelectedChildListener(new JRadioLay.OnChildSelectedListener() {
            @Override
            public void onChildSelected(int id) {
                // The id is stored even when no class is mapped to it, so it is still saved and
                // restored.
                mDefaultRadioId = id;
                Class<? extends FuncLay> clazz = mLayClassArray.get(id);
                if (clazz != null) {
                    mSwitchLay.showFuncLay(clazz);
                }
            }
        });

        // Radio items and child classes are paired only when their counts are equal. For example,
        // 3 radio items with 2 classes leaves the map empty, so selecting an item only records its
        // id.
        int childCount = radioGroup == null ? 0 : radioGroup.getChildCount();
        int layLength = childLayArray == null ? 0 : childLayArray.length;
        boolean handleChildListener = childCount == layLength;
        for (int i=0; i<childCount; i++) {
            View view = radioGroup.getChildAt(i);
            if (handleChildListener) {
                // The i-th radio child is paired with the i-th class. Two radio views with the
                // same id share one entry, and the later one wins.
                mLayClassArray.put(view.getId(), childLayArray[i]);
            }
        }

        onInitView(mMainLay, mSwitchLay, findViewById(R.id.j_switch_radio_lay_divider), mRadioTxtLay);
    }

    /**
     * Must run before doOnResume for the restored id to be selected. A saved id takes precedence
     * over getDefaultRadioId.
     */
    public void doOnCreate(Bundle savedInstanceState) {
        mDefaultRadioId = getDefaultRadioId();
        if (savedInstanceState != null) {
            mDefaultRadioId = savedInstanceState.getInt(EXTRA_RADIO_ID, mDefaultRadioId);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void doOnResume() {
        // Applies the remembered id through the radio row, then resumes every child panel, not
        // just the visible one.
        mRadioTxtLay.select(mDefaultRadioId);
        mSwitchLay.resumeAll();
    }

    public void doOnSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_RADIO_ID, mDefaultRadioId);
    }

    @Override
    public void doOnStop() {
        mSwitchLay.stopAll();
    }

    @Override
    public void onReceiveBroadcast(String action, Bundle bundle) {
        mSwitchLay.dispatchBroadcast(action, bundle);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns true if any child panel handled the result.
        return mSwitchLay.dispatchPermissionsResult(requestCode, permissions,grantResults);
    }
}
