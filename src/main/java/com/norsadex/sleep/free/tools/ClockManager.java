/*
 * Schedules, cancels and plays one stored alarm. A ClockManager wraps a single AlarmClock, either
 * loaded by id from CustomSharedPreferences or passed in. Every scheduling method posts a
 * CallAlarm broadcast through AlarmManager, using the action "start" plus the alarm id and the
 * alarm's flag as request code, so a later schedule or closeClock acts on the same pending alarm.
 * setting computes the first ring time and reports the alarm as open through clockChange,
 * settingNext computes the following repeat, and setting5Min and settingNMin set a snooze from
 * now. When the alarm fires, start begins vibration and music, and stopVibration and stopMusic end
 * them.
 */
package com.norsadex.sleep.free.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.receiver.CallAlarm;
import com.norsadex.sleep.free.service.MediaPlayerService;
import com.norsadex.sleep.free.tools.http.HttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClockManager {
    /**
     * Context used for system services, preferences, starting MediaPlayerService and showing the
     * toast.
     */
    Context context;
    /**
     * The alarm that every method reads; it is set once by a constructor.
     */
    AlarmClock alarmClock;

    public ClockManager(Context context, String id) {
        this.context = context;
        // The field starts out null, so the condition holds and the stored alarm with this id is
        // loaded.
        if (alarmClock == null || !alarmClock.getId().equals(id)) {
            alarmClock = CustomSharedPreferences.newInstance(context).getAlarm(id);
        }
    }

    public ClockManager(Context context, AlarmClock alarmClock) {
        this.context = context;
        // The field starts out null, so the passed alarm is stored as is.
        if (this.alarmClock == null || !this.alarmClock.getId().equals(alarmClock.getId())) {
            this.alarmClock = alarmClock;
        }
    }

    /**
     * Begins the alert for a firing alarm. It vibrates if the alarm has vibration enabled, and it
     * plays music by asking MediaPlayerService, with action clock_creat, to play the URL of the
     * alarm's music model. It does nothing when no alarm was found.
     */
    public void start() {
        if (alarmClock != null) {
            if (alarmClock.isVibration()) {
                new VibratorManager(context).start();
            }
            if (alarmClock.isMusic()) {
                Intent musicIntent = new Intent(context, MediaPlayerService.class);
                musicIntent.setAction("clock_creat");
                musicIntent.putExtra("music", alarmClock.getMusicModel().getUrl());
                context.startService(musicIntent);
            }
        }
    }

    /**
     * Arms the alarm for its first ring. It first reports the alarm as open (not deleted) to the
     * server via clockChange. It then schedules a CallAlarm broadcast at the time from
     * getRingTimeInMillis, which also shows the countdown toast.
     */
    public void setting() {
        clockChange(true, false);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CallAlarm.class);
        intent.putExtra("id", alarmClock.getId());
        intent.setAction("start" + alarmClock.getId());
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmClock.getFlag(), intent, alarmClock.getFlag());
        int dayOfWeek = getTodayIndex();
        long time = getRingTimeInMillis(alarmClock, dayOfWeek);
        // From API 19 a plain set() may be delayed and batched by the system, so setExact keeps
        // the ring on the minute; on older versions set() is exact.
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }


    /**
     * Reschedules a repeating alarm after it rang, for the next selected weekday at the alarm's
     * hour and minute, with no toast and no server report. With only one day selected, this is the
     * same weekday one week later.
     */
    public void settingNext() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CallAlarm.class);
        intent.putExtra("id", alarmClock.getId());
        intent.setAction("start" + alarmClock.getId());
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmClock.getFlag(), intent, alarmClock.getFlag());
        int dayOfWeek = getTodayIndex();
        long time = getNextRingTimeInMillis(alarmClock, dayOfWeek);
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * Snooze that schedules the same pending broadcast 300000 ms (5 minutes) from now, replacing
     * any pending ring of this alarm.
     */
    public void setting5Min() {
        Calendar calendar = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CallAlarm.class);
        intent.putExtra("id", alarmClock.getId());
        intent.setAction("start" + alarmClock.getId());
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmClock.getFlag(), intent, alarmClock.getFlag());
        long time = calendar.getTimeInMillis() + 1000 * 60 * 5;
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * Snooze for sleepLater minutes from now; for example, 10 gives now plus 600000 ms.
     */
    public void settingNMin(int sleepLater) {
        Calendar calendar = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CallAlarm.class);
        intent.putExtra("id", alarmClock.getId());
        intent.setAction("start" + alarmClock.getId());
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmClock.getFlag(), intent, alarmClock.getFlag());
        // The product is computed in int, which holds it exactly for values up to 35791 minutes.
        long time = calendar.getTimeInMillis() + 1000 * 60 * sleepLater;
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }


    /**
     * Stops vibration through a fresh VibratorManager, not the instance that start created.
     */
    public void stopVibration() {
        VibratorManager vibratorManager = new VibratorManager(context);
        vibratorManager.cancel();
    }

    /**
     * Asks MediaPlayerService, with action clock_close, to stop playing.
     */
    public void stopMusic() {
        Intent musicIntent = new Intent(context, MediaPlayerService.class);
        musicIntent.setAction("clock_close");
        context.startService(musicIntent);
    }

    /**
     * Cancels this alarm's pending broadcast. The intent lacks the id extra, but extras play no
     * part in PendingIntent matching, so it still matches the scheduled one. When isOne is true, a
     * repeating alarm is then rescheduled through settingNext.
     */
    public void closeClock(boolean isOne) {
        Intent intent = new Intent(context, CallAlarm.class);
        intent.setAction("start" + alarmClock.getId());
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmClock.getFlag(), intent, alarmClock.getFlag());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        if (isOne && alarmClock.isRepeat()) {
            settingNext();
        }
    }

    /**
     * Maps Calendar's Sunday-first day to the Monday-based index used by the day arrays, from
     * Monday 0 to Sunday 6, and logs the day.
     */
    private int getTodayIndex() {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = 0;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeek = 6;
                Log.i("MainActivityFilter", "今天是周日");
                break;
            case Calendar.MONDAY:
                dayOfWeek = 0;
                Log.i("MainActivityFilter", "今天是周一");
                break;
            case Calendar.TUESDAY:
                dayOfWeek = 1;
                Log.i("MainActivityFilter", "今天是周二");
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = 2;
                Log.i("MainActivityFilter", "今天是周三");
                break;
            case Calendar.THURSDAY:
                dayOfWeek = 3;
                Log.i("MainActivityFilter", "今天是周四");
                break;
            case Calendar.FRIDAY:
                dayOfWeek = 4;
                Log.i("MainActivityFilter", "今天是周五");
                break;
            case Calendar.SATURDAY:
                dayOfWeek = 5;
                Log.i("MainActivityFilter", "今天是周六");
                break;
        }
        return dayOfWeek;
    }

    /**
     * Returns the next ring time for clock and shows a countdown toast. today is the current day's
     * Monday-based index, and a getTimeOfDay() of 1 adds 12 to getHour().
     */
    public long getRingTimeInMillis(AlarmClock clock, int today) {
        Calendar c = Calendar.getInstance();
        int dayDiff;
        if (clock.isRepeat()) {
            boolean[] dayOfWeek = clock.getDayOfWeek();
            // Today is a selected day. The alarm rings today if its minute is still ahead;
            // otherwise it rings on the next selected day, or in 7 days when today is the only
            // selected day.
            if (dayOfWeek[today]) {
                int hour;
                if (clock.getTimeOfDay() == 1) {
                    hour = clock.getHour() + 12;
                } else {
                    hour = clock.getHour();
                }
                // An alarm set for the current minute counts as already passed. For example, at
                // 07:30 a 07:30 alarm takes its dayDiff from getMinDayDiff.
                if (hour > c.get(Calendar.HOUR_OF_DAY) || (hour == c.get(Calendar.HOUR_OF_DAY) && clock.getMin() > c.get(Calendar.MINUTE))) {
                    dayDiff = 0;
                } else {
                    dayDiff = getMinDayDiff(clock, today);
                    if (dayDiff == 0) {
                        dayDiff = 7;
                    }
                }
            } else {
                // If no day is selected at all, getMinDayDiff returns 0 and the alarm lands today.
                dayDiff = getMinDayDiff(clock, today);
            }
        } else {
            // A one-time alarm rings today if its time is later than now, else tomorrow; at 08:00,
            // for example, a 07:30 alarm gets dayDiff 1.
            int hour;
            if (clock.getTimeOfDay() == 1) {
                hour = clock.getHour() + 12;
            } else {
                hour = clock.getHour();
            }
            if (hour > c.get(Calendar.HOUR_OF_DAY)) {
                dayDiff = 0;
            } else if (hour == c.get(Calendar.HOUR_OF_DAY)) {
                if (clock.getMin() > c.get(Calendar.MINUTE)) {
                    dayDiff = 0;
                } else {
                    dayDiff = 1;
                }
            } else {
                dayDiff = 1;
            }
        }
        // Here c still holds the current time. set() only overwrites the date and time fields, so
        // MILLISECOND keeps its value from now. Adding dayDiff past the month's last day rolls
        // over into the next month, because Calendar is lenient by default.
        long nowMillis = c.getTimeInMillis();
        if (clock.getTimeOfDay() == 0) {
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + dayDiff, clock.getHour(), clock.getMin(), 0);
        } else {
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + dayDiff, clock.getHour() + 12, clock.getMin(), 0);
        }
        long setMillis = c.getTimeInMillis();
        // Minutes are truncated. For example, from 22:15 to 07:30 the next day is 555 minutes,
        // which gives 0 days, 9 hours and 15 minutes and the text 9hours, a full-width comma, then
        // 15minutes.
        long totalMinutes = (setMillis - nowMillis) / 1000 / 60;
        int min = (int) (totalMinutes % 60);
        long totalHours = totalMinutes / 60;
        int hour = (int) (totalHours % 24);
        int day = (int) (totalHours / 24);
        StringBuffer sb = new StringBuffer("The alarm clock will ring in ");
        boolean haveDay = false;
        if (day == 1) {
            sb.append(day + "day");
            haveDay = true;
        } else if (day != 0) {
            sb.append(day + "days");
            haveDay = true;
        }
        boolean haveHour = false;
        if (hour == 1) {
            haveHour = true;
            if (haveDay) {
                sb.append("，");
            }
            sb.append(hour + "hour");
        } else if (hour != 0) {
            haveHour = true;
            if (haveDay) {
                sb.append("，");
            }
            sb.append(hour + "hours");
        }
        if (min == 1) {
            if (haveHour || haveDay) {
                sb.append("，");
            }
            sb.append(min + "minute");
        } else if (min != 0) {
            if (haveHour || haveDay) {
                sb.append("，");
            }
            sb.append(min + "minutes");
        } else if (!haveDay && !haveHour) {
            sb.append("1minute");
        }
        ToastManager.showToast(context, 1, sb.toString());
        return c.getTimeInMillis();
    }


    /**
     * 小闹钟作用后设置下一次的闹钟；
     */
    public long getNextRingTimeInMillis(AlarmClock clock, int today) {
        Calendar c = Calendar.getInstance();
        // The current time is ignored, so the result is always at least one day ahead. A 0,
        // meaning no other selected day, becomes 7, which is the same weekday next week.
        int dayDiff = getMinDayDiff(clock, today);
        if (dayDiff == 0) {
            dayDiff = 7;
        }
        if (clock.getTimeOfDay() == 0) {
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + dayDiff, clock.getHour(), clock.getMin(), 0);
        } else {
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + dayDiff, clock.getHour() + 12, clock.getMin(), 0);
        }
        return c.getTimeInMillis();
    }

    /**
     * Counts days from today (Monday 0) to the next selected day other than today. It
     * searches forward to Sunday, then wraps from Monday. Returns 1 to 6, or 0 when no other day
     * is selected. For example, Friday (4) with only Tuesday (1) set gives 7 - (4 - 1) = 4.
     */
    public int getMinDayDiff(AlarmClock clock, int today) {
        int dayDiff = 0;
        boolean[] dayOfWeek = clock.getDayOfWeek();
        for (int i = today + 1; i < 7; i++) {
            if (dayOfWeek[i]) {
                // In this first loop i is always above today, so only the first branch applies.
                if (i >= today) {
                    dayDiff = i - today;
                } else {
                    dayDiff = 7 - (today - i);
                }
                break;
            }
        }
        if (dayDiff == 0) {
            for (int i = 0; i < today; i++) {
                if (dayOfWeek[i]) {
                    // Here i is below today, so 7 - (today - i) is used; for example, Sunday (6)
                    // with only Monday (0) set gives 1.
                    if (i >= today) {
                        dayDiff = i - today;
                    } else {
                        dayDiff = 7 - (today - i);
                    }
                    break;
                }
            }
        }
        return dayDiff;
    }

    /**
     * 要刪除，要關閉
     */
    public void clockChange(boolean isOpen, boolean isDelete) {
        // Deleting only asks the server to remove the alarm. Otherwise the alarm's state is
        // reported, and only when an IMEI is stored.
        if (isDelete) {
            HttpManager httpManager = new HttpManager();
            httpManager.deleteClockInfo(alarmClock.getId());
        } else {
            String imei = CustomSharedPreferences.newInstance(context).getImei();
            if (imei != null) {
                HttpManager httpManager = new HttpManager();
                // Time type 0 sends the current time with mode 1, and other types send the
                // selected weekday names with mode 2. The fourth argument is 0 when opening and 1
                // when closing.
                if (alarmClock.getTimeType() == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    // 获取当前日期和时间
                    Date date = new Date();
                    // 使用SimpleDateFormat对象将Date对象格式化为时分秒
                    String format = sdf.format(date);
                    if (isOpen) {
                        httpManager.clockInfoChange(alarmClock.getId(), imei, format, 0, 1);
                    } else {
                        httpManager.clockInfoChange(alarmClock.getId(), imei, format, 1, 1);
                    }
                } else {
                    List<String> list = new ArrayList<>();
                    if (alarmClock.isMo()) {
                        list.add("Monday");
                    }
                    if (alarmClock.isTu()) {
                        list.add("Tuesday");
                    }
                    if (alarmClock.isWe()) {
                        list.add("Wednesday");
                    }
                    if (alarmClock.isTh()) {
                        list.add("Thursday");
                    }
                    if (alarmClock.isFr()) {
                        list.add("Friday");
                    }
                    if (alarmClock.isSa()) {
                        list.add("Saturday");
                    }
                    if (alarmClock.isSu()) {
                        list.add("Sunday");
                    }
                    // List.toString gives, for example, [Monday, Friday], which becomes
                    // Monday_Friday.
                    String s = list.toString();
                    String replace = s.replace("[", "").replace("]", "").replace(", ", "_");
                    Log.e("clockChange: ", replace);
                    if (isOpen) {
                        httpManager.clockInfoChange(alarmClock.getId(), imei, replace, 0, 2);
                    } else {
                        httpManager.clockInfoChange(alarmClock.getId(), imei, replace, 1, 2);
                    }
                }
            }
        }
    }
}
