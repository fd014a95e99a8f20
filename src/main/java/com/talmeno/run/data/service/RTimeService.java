/*
 * A started service that counts elapsed seconds on a Timer and pushes each new total to a
 * registered Messenger. Clients never touch it directly; they send intents built by the static
 * helpers. registerMessenger stores the receiver and starts a one-second repeating task,
 * sendPenalty adds seconds at once, and the stop intent cancels the timer. The tick task runs on
 * the Timer thread and shares elapsedSeconds with addPenaltyTime, so both update it while holding
 * the service's monitor.
 */
package com.talmeno.run.data.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时服务
 */
public class RTimeService extends Service {
    /**
     * Intent extra keys written by the static helpers and read back in onStartCommand.
     */
    private final static String KEY_OPERATE_TYPE = "operate_type";
    private final static String KEY_MESSENGER = "messenger";
    private final static String KEY_PENALTY_TIME = "penalty_time";

    /**
     * Operation codes stored under KEY_OPERATE_TYPE; a missing extra reads as 0, which matches no
     * case.
     */
    private final static int OPERATE_REG_MESSENGER = 1;
    private final static int OPERATE_STOP_SERVICE = 2;
    private final static int OPERATE_PENALTY_TIME = 3;

    /**
     * Message.what value for receivers to match; arg1 carries the total elapsed seconds.
     */
    public final static int MSG_ELAPSED_TIME = 0x1;

    /**
     * Total seconds including penalties; cancelTimer does not reset it.
     */
    private int elapsedSeconds;
    /**
     * Null while not counting; registration checks it so that only one repeating task is
     * scheduled.
     */
    private Timer timer;
    private Messenger messenger;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, and nothing to do.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final int operate = intent.getIntExtra(KEY_OPERATE_TYPE, 0);
        // Any intent carrying a messenger replaces the receiver, whatever its operation code.
        final Messenger newMessenger = (Messenger) intent.getExtras().get(KEY_MESSENGER);
        if (newMessenger != null) {
            messenger = newMessenger;
        }
        switch (operate) {
            case OPERATE_REG_MESSENGER:
                // A running timer keeps its one task, so registering again only swaps the messenger.
                if (timer == null) {
                    startTimer();
                }
                break;
            case OPERATE_STOP_SERVICE:
                // Only stops the ticks; the service itself is ended by stopService in
                // stopTimerService.
                cancelTimer();
                break;
            case OPERATE_PENALTY_TIME:
                addPenaltyTime(intent.getIntExtra(KEY_PENALTY_TIME, 0));
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 注册接收者并开始计时
     */
    public static void registerMessenger(Context context, Messenger messenger) {
        Intent timerService = new Intent(context, RTimeService.class);
        timerService.putExtra(KEY_OPERATE_TYPE, OPERATE_REG_MESSENGER);
        timerService.putExtra(KEY_MESSENGER, messenger);
        context.startService(timerService);
    }

    /**
     * 停止计时服务
     */
    public static void stopTimerService(Context context) {
        context.stopService(newStopIntent(context));
    }

    /**
     * 停止计时，并返回所用的Intent
     */
    public static Intent newStopIntent(Context context) {
        Intent timerService = new Intent(context, RTimeService.class);
        timerService.putExtra(KEY_OPERATE_TYPE, OPERATE_STOP_SERVICE);
        // Delivers the stop operation at once, so the timer is cancelled even if the caller only
        // keeps the returned intent.
        context.startService(timerService);
        return timerService;
    }

    /**
     * 加罚时
     */
    public static void sendPenalty(Context context, int penaltySeconds) {
        Intent penaltyIntent = new Intent(context, RTimeService.class);
        penaltyIntent.putExtra(KEY_OPERATE_TYPE, OPERATE_PENALTY_TIME);
        penaltyIntent.putExtra(KEY_PENALTY_TIME, penaltySeconds);
        context.startService(penaltyIntent);
    }

    private void sendElapsedTime() {
        if (messenger != null) {
            Message m = Message.obtain();
            m.what = MSG_ELAPSED_TIME;
            m.arg1 = elapsedSeconds;
            try {
                messenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void addPenaltyTime(int penaltySeconds) {
        // Zero or negative penalties are ignored; adding 30 to 95 sends 125 immediately instead of
        // waiting for the next tick.
        if (penaltySeconds > 0) {
            elapsedSeconds += penaltySeconds;
            sendElapsedTime();
        }
    }

    private void startTimer() {
        if (null == timer) {
            timer = new Timer();
        }

        // First tick after one second, then one tick each second after the previous run
        // (fixed-delay), so the count can lag wall time slightly.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Same monitor as the synchronized addPenaltyTime, so a tick and a penalty never
                // interleave their read-modify-write.
                synchronized (RTimeService.this) {
                    elapsedSeconds++;
                    sendElapsedTime();
                }
            }
        }, 1000, 1000);
    }

    private void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is nulled and the next registration
            // builds a new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
