/*
 * Shows a dialog with two NumberPickerView wheels, one for hours and one for minutes, built inside
 * the base dialog's content area when addContentView runs. initPicker gives each wheel zero-padded
 * labels and a matching integer range, so the value a wheel reports is the hour or minute itself.
 * dialogClick sends both wheel values, the confirm flag and the dialog itself to the registered
 * SleepTimeChange listener. dialogClick itself never calls dismiss.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.norsadex.sleep.free.R;

public class SleepTimeChangeDialog extends CustomDialog {
    NumberPickerView pickerHour;
    NumberPickerView pickerMin;
    SleepTimeChange sleepTimeChange;

    /**
     * Returns this so the call can be chained after the constructor. If no listener is set before
     * dialogClick runs, that click reports nothing.
     */
    public SleepTimeChangeDialog setSleepTimeChange(SleepTimeChange sleepTimeChange) {
        this.sleepTimeChange = sleepTimeChange;
        return this;
    }

    public SleepTimeChangeDialog(@NonNull Context context) {
        super(context);
    }

    public SleepTimeChangeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SleepTimeChangeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dialogClick(boolean confirm) {
        // Reports on both confirm and cancel; the last argument carries which one it was. The
        // pickers read here are assigned in addContentView, so that method must have run first.
        if (sleepTimeChange != null) {
            sleepTimeChange.onSleepTimeChange(this, pickerHour.getValue(), pickerMin.getValue(), confirm);
        }
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_sleep_time, null);
        pickerHour = view.findViewById(R.id.picker_hour);
        pickerMin = view.findViewById(R.id.picker_min);
        initPicker();
        lineContent.addView(view);
    }

    private void initPicker() {
        String[] hourString = new String[24];
        for (int i = 0; i < 24; ++i) {
            // Values below 10 get a leading zero: 7 becomes "07" and 13 stays "13". Label i is
            // shown for value i.
            if (i < 10)
                hourString[i] = "0" + i;
            else hourString[i] = "" + i;
        }
        pickerHour.setDisplayedValues(hourString);
        // A range of 0 to 23 lines up with the 24 labels, so getValue returns the hour directly;
        // the minute picker below does the same with 0 to 59.
        pickerHour.setMinValue(0);
        pickerHour.setMaxValue(23);
        String minString[] = new String[60];
        for (int i = 0; i < 60; ++i) {
            if (i < 10)
                minString[i] = "0" + i;
            else minString[i] = "" + i;
        }
        pickerMin.setDisplayedValues(minString);

        pickerMin.setMinValue(0);
        pickerMin.setMaxValue(59);
    }

    public interface SleepTimeChange {
        public void onSleepTimeChange(SleepTimeChangeDialog dialog, int hour, int min, boolean sure);
    }
}
