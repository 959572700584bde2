/*
 * Runs a java.util.Timer every 3000 ms from creation, and each tick posts an empty message to a
 * Handler that logs a running count. The timer is created in onCreate and cancelled in onDestroy,
 * and bound clients reach the service object through ServiceBinder.
 */
package com.pelvitec.threemedicallinkage.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelvitec.threemedicallinkage.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshService extends Service {
    private static final String TAG = RefreshService.class.getSimpleName();
    TimeCount time;
    private Timer theTimer;
    private int locateCount = 0;

    double Latitude;
    double Longitude;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, normally
     * the main thread, so the log runs there and not on the Timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.e(TAG,"定位了"+(locateCount++));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startTime();
    }

    void startTime(){
        // The null check keeps repeated calls from starting a second timer; stopTimer resets the
        // field to null, so the timer can be started again.
        if (theTimer == null){
            theTimer = new Timer();
            theTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            },0,3000);
        }
    }

    public void stopTimer(){
        if (theTimer != null){
            theTimer.cancel();
            theTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    private void connectToServer(){
        LogUtil.e(TAG,"与服务器建立了连接");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    public class ServiceBinder extends Binder{
        public RefreshService getTheService(){
            return RefreshService.this;
        }
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            time.start();
        }

    }
}
