/*
 * Base layout for a send-code control that counts down 60 seconds and tells subclasses whether
 * sending is allowed. Subclasses build their views in initView and redraw in updateUi. updateUi
 * runs on construction, on each setPhone and on every handler tick. startCountDown marks the view
 * as counting and starts a handler that posts itself a message each second. The counting flag is
 * cleared in isSendable once the handler's seconds reach zero, and sending is allowed only when
 * not counting and the phone has at least 11 characters.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public abstract class CountDownLay extends LinearLayout {
    public CountDownLay(Context context) {
        super(context);
        init(context);
    }

    public CountDownLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected Context context;

    /**
     * Recomputes the send permission before each redraw, so calling isSendable here may also end
     * the counting state as a side effect.
     */
    private void refreshView() {
        updateUi(isSendable(phone), counting);
    }

    private void init(Context context) {
        this.context = context;
        initView(context);
        refreshView();
    }

    @SuppressWarnings("unused") private String phone;

    private boolean isSendable(String phone) {
        if (counting && countDown.getSecondsLeft() <= 0) {
            counting = false;
        }
        // A null phone counts as length zero, so it is never sendable.
        int phoneLen = null == phone ? 0 : phone.length();
        return !counting && phoneLen >= 11;
    }

    private CountDownHandler countDown;
    private boolean counting = false;

    protected abstract void initView(Context context);

    protected abstract void updateUi(boolean allowSend, boolean isCounting);

    public final void setPhone(String phone) {
        this.phone = phone;
        refreshView();
    }

    public void startCountDown() {
        // The handler is created on the first start and reused afterwards; Handler's no-argument
        // constructor binds it to the calling thread's Looper.
        if (null == countDown) countDown = new CountDownHandler(this);
        counting = true;
        countDown.start();
    }

    protected int getSecCountDown() {
        return countDown.getSecondsLeft();
    }

    private static class CountDownHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the view alive; once the view is collected,
         * handleMessage does nothing and the tick chain ends.
         */
        private final WeakReference<CountDownLay> ownerRef;

        @SuppressWarnings("all") public CountDownHandler(CountDownLay owner) {
            ownerRef = new WeakReference<>(owner);
        }

        private int secondsLeft;

        public int getSecondsLeft() {
            return secondsLeft;
        }

        public final static int MSG_START = 1, MSG_ING = 2, MSG_STOP = 3;

        public void start() {
            clear();
            sendEmptyMessage(MSG_START);
        }

        public void stop() {
            clear();
            sendEmptyMessage(MSG_STOP);
        }

        public void clear() {
            removeMessages(MSG_START);
            removeMessages(MSG_ING);
            removeMessages(MSG_STOP);
            this.secondsLeft = 0;
        }

        @Override public void handleMessage(Message msg) {
            CountDownLay owner = ownerRef.get();
            if (null != owner) {
                switch (msg.what) {
                    case MSG_START:
                        secondsLeft = 60;
                        owner.refreshView();
                        sendEmptyMessageDelayed(MSG_ING, 1000);
                        break;
                    case MSG_ING:
                        secondsLeft--;
                        // Example: start sets 60 and refreshes, ticks a second apart refresh at 59
                        // down to 1, and the tick reaching 0 calls stop, whose MSG_STOP refreshes
                        // at 0.
                        if (secondsLeft <= 0) {
                            stop();
                        } else {
                            owner.refreshView();
                            sendEmptyMessageDelayed(MSG_ING, 1000);
                        }
                        break;
                    case MSG_STOP:
                        secondsLeft = 0;
                        owner.refreshView();
                        break;
                }
            }
        }
    }
}
