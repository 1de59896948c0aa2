/*
 * Lets the user choose one of four themes, numbered 1 to 4, with a live preview. setPosition
 * presets the number, and addContentView wires the four buttons and applies that number through
 * stateChange. stateChange checks the matching button, picks a color resource id and passes it to
 * onPreviewTheme. dialogClick reports the confirm flag and the final position to ThemeChange on
 * both confirm and cancel, then dismisses.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.norsadex.sleep.free.R;

public class ThemeSelectDialog extends CustomDialog {
    RadioButton radioOne;
    RadioButton radioTwo;
    RadioButton radioThree;
    RadioButton radioFour;


    /**
     * Numbering starts at 1: values 1 to 4 map to radioOne through radioFour. The default of 0
     * matches no case.
     */
    int position;
    ThemeChange themeChange;
    /**
     * Holds the color resource id last chosen by stateChange. It is 0 until a position from 1 to 4
     * has been applied.
     */
    int color;

    /**
     * Call this before addContentView so the matching button is checked, and previewed, when the
     * dialog opens.
     */
    public ThemeSelectDialog setPosition(int position) {
        this.position = position;
        return this;
    }

    public ThemeSelectDialog setThemeChange(ThemeChange themeChange) {
        this.themeChange = themeChange;
        return this;
    }

    public ThemeSelectDialog(@NonNull Context context) {
        super(context);
    }

    public ThemeSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ThemeSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dialogClick(boolean confirm) {
        if (themeChange != null) {
            // The position is passed even on cancel; confirm set to false tells the listener that
            // the selection was not accepted.
            themeChange.onThemeChange(confirm, position);
        }
        dismiss();
    }

    @Override
    public void addContentView() {
        LinearLayout lineContent = getLineContent();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_child_theme_select, null);
        radioOne = view.findViewById(R.id.radio_one);
        radioTwo = view.findViewById(R.id.radio_two);
        radioThree = view.findViewById(R.id.radio_three);
        radioFour = view.findViewById(R.id.radio_four);
        radioOne.setOnClickListener(onClickListener);
        radioTwo.setOnClickListener(onClickListener);
        radioThree.setOnClickListener(onClickListener);
        radioFour.setOnClickListener(onClickListener);
        lineContent.addView(view);
        // Runs after the view is added. If a listener is already set, this immediately calls
        // onPreviewTheme for the preset theme, so setThemeChange must come before the content is
        // built for that first preview to reach anyone.
        stateChange(position);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio_one:
                    // Clicks map to 1 through 4, not 0 through 3, which matches the cases in
                    // stateChange.
                    stateChange(1);
                    break;
                case R.id.radio_two:
                    stateChange(2);
                    break;
                case R.id.radio_three:
                    stateChange(3);
                    break;
                case R.id.radio_four:
                    stateChange(4);
                    break;
            }
        }
    };

    private void stateChange(int position) {
        this.position = position;
        radioOne.setChecked(false);
        radioTwo.setChecked(false);
        radioThree.setChecked(false);
        radioFour.setChecked(false);
        switch (position) {
            case 1:
                radioOne.setChecked(true);
                color = R.color.background;
                break;
            case 2:
                radioTwo.setChecked(true);
                color = R.color.background_two;
                break;
            case 3:
                radioThree.setChecked(true);
                color = R.color.background_three;
                break;
            case 4:
                radioFour.setChecked(true);
                color = R.color.background_four;
                break;
        }
        // Called on every stateChange, including the initial one. For a position outside 1 to 4,
        // it passes whatever color held before, which is 0 if no case has ever run.
        if (themeChange != null) {
            themeChange.onPreviewTheme(color);
        }
    }

    public interface ThemeChange {
        public void onThemeChange(boolean confirm, int position);

        public void onPreviewTheme(int resourceId);
    }

}
