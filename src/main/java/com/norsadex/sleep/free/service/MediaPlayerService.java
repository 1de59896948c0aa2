/*
 * Plays alarm, sleep, timing and preview sounds and runs four separate one-second countdowns that
 * clients drive directly. Intents from starting or binding go through handleAction, which maps the
 * action string to creatMediaPlay or stopMediaPlay. Bound clients reach the service through
 * MediaBinder, call the countdown methods and register listeners. The player is shared through
 * synchronized methods, while each countdown changes its counters on its own worker thread, so
 * listener callbacks run there rather than on the main thread.
 */
package com.norsadex.sleep.free.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norsadex.sleep.free.model.MusicModel;

import java.io.IOException;

public class MediaPlayerService extends Service {
    /**
     * Null whenever nothing is loaded; creatMediaPlay creates it lazily, while stopMediaPlay and
     * onDestroy release it and set it back to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * Lets the alarm fade-in keep stepping; stopMediaPlay clears it and setMusic sets it again
     * before each new fade.
     */
    boolean isJianbian = true;
    public int timingPositionApp = 0;
    public int timingPositionLocal = -1;
    public MusicModel musicModel;
    public int position;
    /**
     * Last action accepted by handleAction, used there to skip repeats and read by the prepared
     * listener to decide whether to fade in.
     */
    String action;
    private MediaPlayInterface mediaPlayInterface;
    boolean isExit;

    public void setMediaPlayInterface(MediaPlayInterface mediaPlayInterface) {
        this.mediaPlayInterface = mediaPlayInterface;
    }

    /**
     * Binding also runs the intent's action, so a bind intent carrying a create action starts
     * sound; each bind gets a fresh binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        handleAction(intent);
        return new MediaBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public synchronized void onDestroy() {
        // The countdowns end with the service, so none reaches zero on a released player.
        sleep_isStart = timing_isStart = min_isStart = xiaoshuiStart = false;
        for (Thread thread : new Thread[]{sleep_thread, timing_thread, min_thread, xiaoshuiThread}) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing unless music is a non-empty URI string. For alarm, timing and preview it
     * releases the current player and cancels a running sleep countdown through its listener, so
     * the new sound ends the sleep session; any other action reuses the existing player.
     */
    public synchronized void creatMediaPlay(String action, String music) {
        if (music != null && !"".equals(music)) {
            if ("clock_creat".equals(action) || "timing_creat".equals(action) || "try_creat".equals(action)) {
                // This leaves mediaPlayer null, so the branch below always builds a fresh player
                // for these three actions.
                stopMediaPlay();
                if (sleep_isStart && sleep_threadChange != null) {
                    sleep_threadChange.isCancel();
                }
                sleep_isStart = false;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else if (music != null && !"".equals(music)) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }
            // The alarm plays on the alarm stream so it follows the alarm volume; every other
            // action uses the music stream.
            if ("clock_creat".equals(action)) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // A preview plays once; every other sound loops until something stops it.
            if ("try_creat".equals(action)) {
                mediaPlayer.setLooping(false);
            } else {
                mediaPlayer.setLooping(true);
            }
            setMusic(music);
        }
    }

    /**
     * Needs mediaPlayer non-null and idle, as creatMediaPlay leaves it. Data source and prepare
     * run on the calling thread; an IOException from either is only printed, and the player is
     * then never started.
     */
    public void setMusic(String music) {
        if (music != null && !"".equals(music)) {
            try {
                mediaPlayer.setDataSource(this, Uri.parse(music));
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // This reads the action field set in handleAction, not the parameter of
                        // creatMediaPlay.
                        if ("clock_creat".equals(action)) {
                            final float volume = 1f;// full gain: the alarm stream's current volume
                            mediaPlayer.start();
                            // Re-armed for each new alarm sound, since stopMediaPlay on the
                            // previous player left it false.
                            isJianbian = true;
                            // The fade sleeps between steps, so it runs on its own thread to keep
                            // the prepared callback from blocking for about 15 s.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    volumeChange(volume);
                                }
                            }).start();

                        } else {
                            mediaPlayer.start();
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps the volume to 1/5, 2/5 ... 5/5 of the given gain, 3 s apart. For gain 1 (the stream's
     * current volume) that gives 0.2, 0.4, 0.6, 0.8 and 1.0.
     */
    public void volumeChange(float volume) {
        // Snapshot of the player this fade belongs to; once the field points to another player or
        // null, the next check ends the loop.
        MediaPlayer player = mediaPlayer;
        for (int i = 1; i < 6; i++) {
            // isJianbian is cleared by stopMediaPlay, which ends the fade early, as does a new
            // player. The check and the step hold the lock that stopMediaPlay takes.
            synchronized (this) {
                if (!isJianbian || player != mediaPlayer) {
                    break;
                }
                mediaPlayer.setVolume(volume * i / 5f, volume * i / 5f);
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calling it when no player exists does nothing. Afterwards mediaPlayer is null, so the next
     * creatMediaPlay builds a new player.
     */
    public synchronized void stopMediaPlay() {
        if (mediaPlayer != null) {
            isJianbian = false;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A null intent is ignored; a non-null one must carry an action. An intent is skipped only
     * when its action equals the last one, a player exists and it has no music, e.g. a second
     * sleep_creat without music. this.action is set before the switch, so the prepared listener
     * sees the new action; unknown actions only update this.action.
     */
    public void handleAction(Intent intent) {
        if (intent != null) {
            String music = intent.getStringExtra("music");
            String action = intent.getAction();
            if (!action.equals(this.action) || mediaPlayer == null || (music != null && !"".equals(music))) {
                this.action = action;
                switch (action) {
                    case "clock_creat":
                    case "sleep_creat":
                    case "timing_creat":
                    case "try_creat":
                        creatMediaPlay(action, music);
                        break;
                    case "clock_close":
                    case "sleep_close":
                    case "timing_close":
                    case "try_close":
                        stopMediaPlay();
                        break;
                }
            }
        }
    }

    public synchronized boolean isPlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    public class MediaBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    SleepThreadChange sleep_threadChange;
    Thread sleep_thread;
    public int sleep_secont_now = 0;
    public int sleep_min_now = 0;
    public int sleep_hour_now = 0;
    public boolean sleep_isStart = false;

    public interface SleepThreadChange {
        void isStart(int secont, int min, int hour);

        void isCancel();
    }

    public void setSleepThreadChange(SleepThreadChange sleepThreadChange) {
        this.sleep_threadChange = sleepThreadChange;
    }

    /**
     * Loads the remaining time as seconds, minutes and hours and starts a thread that ticks it
     * down once a second; any earlier thread is left as it is.
     */
    public void sleep_start(int secont_now, int min_now, int hour_now) {
        this.sleep_isStart = true;
        this.sleep_secont_now = secont_now;
        this.sleep_min_now = min_now;
        this.sleep_hour_now = hour_now;
        this.sleep_thread = new Thread(new CountDownRunnable());
        sleep_thread.start();
    }

    /**
     * Needs sleep_start to have run, since it interrupts sleep_thread. The counters are kept, so
     * this pauses; sleep_cancel also zeroes them.
     */
    public void sleep_stop() {
        this.sleep_isStart = false;
        this.sleep_thread.interrupt();
    }

    public void sleep_cancel() {
        this.sleep_stop();
        this.sleep_secont_now = 0;
        this.sleep_min_now = 0;
        this.sleep_hour_now = 0;
    }

    public class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            while (sleep_isStart) {
                try {
                    Thread.sleep(1000);
                    sleep_countDown();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Borrows like a clock: 0 s 1 min 0 h becomes 59 s 0 min, and 0 s 0 min 1 h becomes 59 s 59
     * min 0 h. The listener gets every new value, including the final 0,0,0, before isCancel and
     * the stop of the sound.
     */
    public void sleep_countDown() {
        if (sleep_secont_now == 0) {
            if (sleep_min_now == 0) {
                // Already at zero on entry: return without any callback, and sleep_isStart stays
                // true, so the thread keeps waking each second until stopped.
                if (sleep_hour_now == 0) {
                    return;
                } else {
                    sleep_hour_now = sleep_hour_now - 1;
                    sleep_min_now = 59;
                    sleep_secont_now = 59;
                }
            } else {
                sleep_min_now = sleep_min_now - 1;
                sleep_secont_now = 59;
            }
        } else {
            sleep_secont_now = sleep_secont_now - 1;
        }
        if (sleep_threadChange != null) {
            sleep_threadChange.isStart(sleep_secont_now, sleep_min_now, sleep_hour_now);
        }
        if (sleep_hour_now == 0 && sleep_min_now == 0 && sleep_secont_now == 0) {
            sleep_isStart = false;
            if (sleep_threadChange != null) {
                sleep_threadChange.isCancel();
            }
            stopMediaPlay();
        }
    }

    TimingThreadChange timing_threadChange;
    Thread timing_thread;
    public int timing_secont_now = 0;
    public int timing_min_now = 0;
    public int timing_hour_now = 0;
    public boolean timing_isStart = false;
    public boolean timing_isStop = false;

    public interface TimingThreadChange {
        void isStart(int secont, int min, int hour);

        void isCancel();
    }

    public void setTimingThreadChange(TimingThreadChange threadChange) {
        this.timing_threadChange = threadChange;
    }

    public void timing_start(int secont_now, int min_now, int hour_now) {
        this.timing_isStart = true;
        this.timing_secont_now = secont_now;
        this.timing_min_now = min_now;
        this.timing_hour_now = hour_now;
        this.timing_thread = new Thread(new TimingCountDownRunnable());
        timing_thread.start();
    }

    public void timing_stop() {
        this.timing_isStart = false;
        this.timing_thread.interrupt();
    }

    /**
     * A running countdown is only stopped, keeping its remaining time; one not running has its
     * counters zeroed, e.g. cancelling a paused 30 s countdown resets it to 0, 0, 0.
     */
    public void timing_cancel(boolean isStop) {
        this.timing_isStop = isStop;
        if (timing_isStart) {
            this.timing_stop();
        } else {
            this.timing_secont_now = 0;
            this.timing_min_now = 0;
            this.timing_hour_now = 0;
        }
    }

    public class TimingCountDownRunnable implements Runnable {
        @Override
        public void run() {
            while (timing_isStart) {
                try {
                    if (timing_isStop) {
                        Thread.sleep(1000);
                        timing_countDown();
                    } else {
                        Thread.sleep(1000);
                        timing_countDown();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Same borrowing as the sleep countdown, but at zero the listener gets only isCancel, not a
     * final isStart with 0,0,0, and the sound keeps playing.
     */
    public void timing_countDown() {
        if (timing_secont_now == 0) {
            if (timing_min_now == 0) {
                if (timing_hour_now == 0) {
                    return;
                } else {
                    timing_hour_now = timing_hour_now - 1;
                    timing_min_now = 59;
                    timing_secont_now = 59;
                }
            } else {
                timing_min_now = timing_min_now - 1;
                timing_secont_now = 59;
            }
        } else {
            timing_secont_now = timing_secont_now - 1;
        }

        if (timing_hour_now == 0 && timing_min_now == 0 && timing_secont_now == 0) {
            timing_isStart = false;
            timing_isStop = false;
            if (timing_threadChange != null) {
                timing_threadChange.isCancel();
            }
        } else {
            if (timing_threadChange != null) {
                timing_threadChange.isStart(timing_secont_now, timing_min_now, timing_hour_now);
            }
        }
    }

    public interface MinThreadChange {
        void isCancel();
    }

    Thread min_thread;
    public boolean min_isStart = false;
    /**
     * Remaining seconds for the min countdown, 120 by default; setTime takes minutes and converts
     * them, e.g. setTime(5) gives 300.
     */
    int time = 30 * 4;
    MinThreadChange minThreadChange;

    public void setTime(int time) {
        this.time = time * 60;
    }

    public void setMinThreadChange(MinThreadChange minThreadChange) {
        if(minThreadChange!=null){
            isExit = true;
        }else {
            isExit = false;
        }
        Log.e("setMinThreadChange: ", "aaa");
        this.minThreadChange = minThreadChange;
    }

    /**
     * Restarting while running first tells the listener isCancel and stops the old thread. time is
     * not reloaded here, so after a finished run it is 0 or less and, with a listener set, the
     * countdown ends on the first tick unless setTime came first.
     */
    public void minStart() {
        Log.e("minStart: ", min_isStart + "");
        if (min_isStart) {
            if (minThreadChange != null) {
                Log.e("minStart: ", "aaa");
                minThreadChange.isCancel();
            }
            minStop();
        }
        min_isStart = true;
        min_thread = new Thread(new MinCountDownRunnable());
        min_thread.start();
    }

    public void minStop() {
        min_isStart = false;
        min_thread.interrupt();
    }

    public class MinCountDownRunnable implements Runnable {
        @Override
        public void run() {
            // Ticks before sleeping, so the first decrement is immediate: from 120, time reaches 0
            // on the 120th tick, about 119 s after start.
            while (min_isStart) {
                try {
                    minCountDown();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public void minCountDown() {
        time--;

        // Only acts when a listener is set; without one, time keeps falling below zero and the
        // thread keeps running. minStop runs on this same thread, so its interrupt makes the next
        // sleep throw and the loop exit.
        if (time <= 0) {
            if (minThreadChange != null) {
                minStop();
                minThreadChange.isCancel();
                stopMediaPlay();
            }

        }


    }

    //-----------------------小睡模式
    int xiaoshui_min;
    /**
     * Remaining minutes and seconds, set through their setters before xiaoshuiStart; the countdown
     * changes them in place.
     */
    int xiaoshui_second;
    Thread xiaoshuiThread;
    boolean xiaoshuiStart;
    XiaoshuiStartInterface xiaoshuiStartInterface;

    public void setXiaoshui_min(int xiaoshui_min) {
        this.xiaoshui_min = xiaoshui_min;
    }

    public void setXiaoshui_second(int xiaoshui_second) {
        this.xiaoshui_second = xiaoshui_second;
    }

    public void setXiaoshuiStartInterface(XiaoshuiStartInterface xiaoshuiStartInterface) {
        this.xiaoshuiStartInterface = xiaoshuiStartInterface;
    }

    public void xiaoshuiStart() {
        xiaoshuiStart = true;
        xiaoshuiThread = new Thread(new XiaoshuiCountDownRunnable());
        xiaoshuiThread.start();
    }

    public void xiaoshuiStop() {
        xiaoshuiStart = false;
        if (xiaoshuiThread != null) {
            xiaoshuiThread.interrupt();
        }
    }

    public class XiaoshuiCountDownRunnable implements Runnable {

        @Override
        public void run() {
            while (xiaoshuiStart) {
                try {
                    Thread.sleep(1000);
                    xiaoshuiCountDown();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Borrows a minute when seconds hit 0, e.g. 1 min 0 s becomes 0 min 59 s. The listener also
     * gets the final 0,0, then the countdown stops itself on its own thread, whose pending
     * interrupt ends the loop; the sound is not touched.
     */
    public void xiaoshuiCountDown() {
        if (xiaoshui_second == 0) {
            if (xiaoshui_min != 0) {
                xiaoshui_min = xiaoshui_min - 1;
                xiaoshui_second = 59;
            }
        } else {
            xiaoshui_second = xiaoshui_second - 1;
        }
        if (xiaoshuiStartInterface != null) {
            xiaoshuiStartInterface.onXiaoshuiStart(xiaoshui_min, xiaoshui_second);
        }
        if (xiaoshui_second == 0 && xiaoshui_min == 0) {
            xiaoshuiStop();
        }
    }

    public interface XiaoshuiStartInterface {
        public void onXiaoshuiStart(int min, int second);
    }
}
