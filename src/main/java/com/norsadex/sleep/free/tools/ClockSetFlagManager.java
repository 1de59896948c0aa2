/*
 * Decides whether one alarm should show its alert when several enabled alarms ring today at the
 * same hour, minute and AM/PM. The constructor loads this alarm and the ordered list of all alarm
 * ids from CustomSharedPreferences. isShow then uses isHaveSenior to check whether another such
 * alarm has a close type of higher rank. It uses isFirstOfGrade to let only the earliest-listed
 * alarm of the same close type show. From highest to lowest, the ranks are 5, 4, 2, 1, 3, 0.
 */
package com.norsadex.sleep.free.tools;

import android.content.Context;
import android.util.Log;

import com.norsadex.sleep.free.model.AlarmClock;

import java.util.Calendar;
import java.util.List;

public class ClockSetFlagManager {
    Context context;
    String id;
    AlarmClock alarmClock;
    /**
     * Ids of all stored alarms. Their order decides which alarm of a close type counts as first.
     */
    List<String> alarmId;

    public ClockSetFlagManager(Context context, String id) {
        this.context = context;
        this.id = id;
        alarmClock = CustomSharedPreferences.newInstance(context).getAlarm(id);
        alarmId = CustomSharedPreferences.newInstance(context).getAlarmId();

    }


    /**
     * Only close types ranked above this alarm's own type are checked. For example, take a type-3
     * alarm and a type-1 alarm both at 07:30 today: the type-3 alarm finds a type-1 senior and
     * hides, while the type-1 alarm finds no 5, 4 or 2 and shows if it is first of type 1. A close
     * type outside 0 to 5 leaves isShow true.
     */
    public synchronized boolean isShow() {
        boolean isShow = true;
        if (alarmClock.getCloseType() == 0) {
            if (isHaveSenior(5)) {
                isShow = false;
            } else if (isHaveSenior(4)) {
                isShow = false;
            } else if (isHaveSenior(2)) {
                isShow = false;
            } else if (isHaveSenior(1)) {
                isShow = false;
            } else if (isHaveSenior(3)) {
                isShow = false;
            } else if (isFirstOfGrade(0)) {
                Log.e("isShow: ", "true");
                isShow = true;
            } else {
                Log.e("isShow: ", "false");
                isShow = false;
            }
        } else if (alarmClock.getCloseType() == 3) {
            if (isHaveSenior(5)) {
                isShow = false;
            } else if (isHaveSenior(4)) {
                isShow = false;
            } else if (isHaveSenior(2)) {
                isShow = false;
            } else if (isHaveSenior(1)) {
                isShow = false;
            } else if (isFirstOfGrade(3)) {
                isShow = true;
            } else {
                isShow = false;
            }
        } else if (alarmClock.getCloseType() == 1) {
            if (isHaveSenior(5)) {
                isShow = false;
            } else if (isHaveSenior(4)) {
                isShow = false;
            } else if (isHaveSenior(2)) {
                isShow = false;
            } else if (isFirstOfGrade(1)) {
                isShow = true;
            } else {
                isShow = false;
            }
        } else if (alarmClock.getCloseType() == 2) {
            if (isHaveSenior(5)) {
                isShow = false;
            } else if (isHaveSenior(4)) {
                isShow = false;
            } else if (isFirstOfGrade(2)) {
                isShow = true;
            } else {
                isShow = false;
            }
        } else if (alarmClock.getCloseType() == 4) {
            if (isHaveSenior(5)) {
                isShow = false;
            } else if (isFirstOfGrade(4)) {
                isShow = true;
            } else {
                isShow = false;
            }
        } else if (alarmClock.getCloseType() == 5) {
            // Type 5 has the highest rank, so only the order among type-5 alarms matters.
            if (isFirstOfGrade(5)) {
                isShow = true;
            } else {
                isShow = false;
            }
        }
        return isShow;
    }

    /**
     * True if any enabled alarm with the same hour and minute has close type grade and rings
     * today. Non-repeating alarms always count; repeating ones count only when today is selected.
     * AM/PM (getTimeOfDay()) must match too.
     */
    private boolean isHaveSenior(int grade) {
        // Each id is read back from preferences on every call. This alarm is in the list too, but
        // isShow never passes its own type as grade, so it cannot match itself.
        for (String id : alarmId) {
            AlarmClock alarmClock = CustomSharedPreferences.newInstance(context).getAlarm(id);
            if (alarmClock.isPlay() && alarmClock.getHour() == this.alarmClock.getHour() && alarmClock.getMin() == this.alarmClock.getMin() && alarmClock.getTimeOfDay() == this.alarmClock.getTimeOfDay() && alarmClock.getCloseType() == grade) {
                if (alarmClock.isRepeat()) {
                    int i = getTodayIndex();
                    boolean[] dayOfWeek = alarmClock.getDayOfWeek();
                    if (dayOfWeek[i]) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True unless an alarm listed before this id matches on hour, minute, AM/PM, ringing today and close
     * type grade. The scan stops at this id, so if the id is not in the list, every alarm is
     * checked.
     */
    private boolean isFirstOfGrade(int grade) {
        boolean found = true;
        for (String id : alarmId) {
            // Only alarms listed before this one are compared, so among alarms of one type, the
            // first in list order is the one that shows.
            if (id.equals(this.id)) {
                break;
            } else {
                AlarmClock alarmClock = CustomSharedPreferences.newInstance(context).getAlarm(id);
                if (alarmClock.isPlay() && alarmClock.getHour() == this.alarmClock.getHour() && alarmClock.getMin() == this.alarmClock.getMin() && alarmClock.getTimeOfDay() == this.alarmClock.getTimeOfDay()) {
                    if (alarmClock.isRepeat()) {
                        int i = getTodayIndex();
                        boolean[] dayOfWeek = alarmClock.getDayOfWeek();
                        if (dayOfWeek[i]) {
                            if (alarmClock.getCloseType() == grade) {
                                found = false;
                                break;
                            }
                        }
                    } else {
                        if (alarmClock.getCloseType() == grade) {
                            found = false;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Same Monday-based mapping as in ClockManager, from Monday 0 to Sunday 6, giving the index
     * into getDayOfWeek().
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

}
