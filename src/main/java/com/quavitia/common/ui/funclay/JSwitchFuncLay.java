/*
 * Holds one FuncLay child per class, shows one of them at a time and forwards lifecycle, broadcast
 * and permission events to all of them. setFuncLays builds each child by reflection and adds it to
 * this frame. showFuncLay only does something for classes already added by setFuncLays, so
 * setFuncLays must run first. The other public methods loop over every stored child; HashMap
 * iteration order is unspecified, so the order in which children are called is not fixed.
 */
package com.quavitia.common.ui.funclay;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 顶级布局切换 FuncLay
 */
public class JSwitchFuncLay extends FrameLayout {
    private HashMap<Class<? extends FuncLay>, FuncLay> funcLays = new HashMap<>();

    public JSwitchFuncLay(Context context) {
        this(context, null);
    }

    public JSwitchFuncLay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JSwitchFuncLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void dispatchBroadcast(String action, Bundle param) {
        for (FuncLay lay: funcLays.values()) {
            lay.onReceiveBroadcast(action, param);
        }
    }

    public void resumeAll() {
        for (FuncLay lay: funcLays.values()) {
            lay.doOnResume();
        }
    }

    public void stopAll() {
        for (FuncLay lay: funcLays.values()) {
            lay.doOnStop();
        }
    }

    /**
     * Classes are compared by identity. For an unknown class nothing changes. For a known class,
     * every other child is set to GONE rather than INVISIBLE, so hidden children take no layout
     * space. initData runs on the shown child each time it is shown, not only the first time.
     */
    public void showFuncLay(Class<? extends FuncLay> clazz) {
        if (funcLays.containsKey(clazz)) {
            FuncLay showLay = funcLays.get(clazz);

            for (Map.Entry<Class<? extends FuncLay>, FuncLay> entry: funcLays.entrySet()) {
                Class<? extends FuncLay> cls = entry.getKey();
                boolean show = cls == clazz;
                entry.getValue().setVisibility(show ? View.VISIBLE : View.GONE);
            }

            showLay.initData();
        }
    }

    public void setFuncLays(Class<? extends FuncLay>... funcLaysClass) {
        Context context = getContext();
        if (funcLaysClass != null) {
            for (Class<? extends FuncLay> clazz: funcLaysClass) {
                try {
                    // The class needs a public constructor taking only a Context. If lookup or
                    // construction throws, the stack trace is printed and only that class is
                    // skipped.
                    Constructor<FuncLay> constructor = (Constructor<FuncLay>) clazz.getConstructor(Context.class);
                    FuncLay lay = constructor.newInstance(context);
                    funcLays.put(clazz, lay);
                    addView(lay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every child receives the result, even after an earlier child has returned true. The method
     * returns true if any child handled it.
     */
    public boolean dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean has = false;
        for (FuncLay lay: funcLays.values()) {
            boolean res = lay.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (!has) {
                has = res;
            }
        }

        return has;
    }
}
