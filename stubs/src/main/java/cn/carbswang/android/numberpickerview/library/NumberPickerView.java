// Stand-in for the NumberPickerView library: a FrameLayout around android.widget.NumberPicker, which does the work.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

public class NumberPickerView extends FrameLayout {
    private final NumberPicker picker;
    private String[] displayedValues;
    private int minValue;
    private int maxValue;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        picker = new NumberPicker(context);
        // A wheel only: its text field takes no typing.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        apply();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        apply();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        apply();
    }

    // NumberPicker fails on displayed values shorter than its range, so they go on last, and only once they cover it.
    private void apply() {
        picker.setDisplayedValues(null);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        if (displayedValues != null && displayedValues.length > maxValue - minValue) {
            picker.setDisplayedValues(displayedValues);
        }
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    public int getValue() {
        return picker.getValue();
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
