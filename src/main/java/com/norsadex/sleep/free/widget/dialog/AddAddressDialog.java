/*
 * Lets the user choose a location: a "select" row, one of up to three saved addresses, or an entry
 * that asks to add a new address. The saved addresses come from preferences as one slash-separated
 * string, read when the dialog object is built. setAddress picks which row starts checked.
 * onCreate fills the rows, hides those with no saved address and checks one. OK reports the
 * checked row and its address to ClickOk, the add entry reports 0 with an empty string, and cancel
 * only closes.
 */
package com.norsadex.sleep.free.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.ThemeColorManager;

public class AddAddressDialog extends Dialog implements View.OnClickListener {

    RelativeLayout relaOne;
    RelativeLayout relaTwo;
    RelativeLayout relaThree;
    RelativeLayout relaSelect;
    RadioButton rbOne;
    RadioButton rbTwo;
    RadioButton rbThree;
    RadioButton rbSelect;
    LinearLayout lineAddAddress;
    TextView tvOne;
    TextView tvTwo;
    TextView tvThree;
    TextView tvOk;
    TextView tvCancel;
    Context context;
    /**
     * Slash-separated list of saved addresses; for example, "Paris/Rome" fills two rows.
     */
    String searchAddress;
    String addressOne;
    String addressTwo;
    String addressThree;
    String address;
    /**
     * Kept so the OK handler can fetch the chosen address by index position - 2.
     */
    String[] split;
    /**
     * A color resource id, filled in during onCreate rather than in the constructor.
     */
    public int backgroundColor2;
    ClickOk clickOk;
    /**
     * 1 means the select row and 2–4 mean saved addresses one to three. 0 is reported only for
     * add-address. The value stays -1 until onCreate calls checkRow.
     */
    int position = -1;

    public AddAddressDialog setClickOk(ClickOk clickOk) {
        this.clickOk = clickOk;
        return this;
    }


    public AddAddressDialog(@NonNull Context context) {
        super(context);
        initState(context);
    }

    public AddAddressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initState(context);
    }

    protected AddAddressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initState(context);
    }

    /**
     * Must be called before show, since onCreate reads the address once to choose the starting
     * row. It is matched with equals against the saved addresses.
     */
    public AddAddressDialog setAddress(String address) {
        this.address = address;
        return this;
    }

    public void initState(Context context) {
        this.context = context;
        // Read once here, so an address saved after this object is built does not appear in it.
        searchAddress = CustomSharedPreferences.newInstance(context).getSearchAddress();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_address);
        ThemeColorManager themeColorManager = new ThemeColorManager(context);
        backgroundColor2 = themeColorManager.getBackgroundColor2();
        lineAddAddress = findViewById(R.id.line_add_address);
        tvOne = findViewById(R.id.tv_address_one);
        tvTwo = findViewById(R.id.tv_address_two);
        tvThree = findViewById(R.id.tv_address_three);
        tvOk = findViewById(R.id.tv_ok);
        tvCancel = findViewById(R.id.tv_cancel);
        tvOk.setTextColor(context.getResources().getColor(backgroundColor2));
        tvCancel.setTextColor(context.getResources().getColor(backgroundColor2));
        relaOne = findViewById(R.id.rela_address_one);
        relaTwo = findViewById(R.id.rela_address_two);
        relaThree = findViewById(R.id.rela_address_three);
        relaSelect = findViewById(R.id.rela_select);
        rbOne = findViewById(R.id.rb_address_one);
        rbTwo = findViewById(R.id.rb_address_two);
        rbThree = findViewById(R.id.rb_address_three);
        rbSelect = findViewById(R.id.rb_select);
        lineAddAddress.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        relaOne.setOnClickListener(this);
        relaTwo.setOnClickListener(this);
        relaThree.setOnClickListener(this);
        relaSelect.setOnClickListener(this);
        if (searchAddress != null && !"".equals(searchAddress)) {
            // String.split drops trailing empty parts, so "A/B/" gives two parts, while "/A" gives
            // two parts with an empty first one. More than three parts match no case below: no row
            // text is set and no row is hidden.
            split = searchAddress.split("/");
            switch (split.length) {
                case 1:
                    addressOne = split[0];
                    tvOne.setText(addressOne);
                    relaTwo.setVisibility(View.GONE);
                    relaThree.setVisibility(View.GONE);
                    break;
                case 2:
                    addressOne = split[0];
                    addressTwo = split[1];
                    tvOne.setText(addressOne);
                    tvTwo.setText(addressTwo);
                    relaThree.setVisibility(View.GONE);
                    break;
                case 3:
                    addressOne = split[0];
                    addressTwo = split[1];
                    addressThree = split[2];
                    tvOne.setText(addressOne);
                    tvTwo.setText(addressTwo);
                    tvThree.setText(addressThree);
                    break;
            }
        } else {
            // With nothing saved, only the select row and the add entry remain.
            relaOne.setVisibility(View.GONE);
            relaTwo.setVisibility(View.GONE);
            relaThree.setVisibility(View.GONE);
        }
        // A null or unmatched address falls back to the select row. For example, with "Paris/Rome"
        // saved, setAddress("Rome") matches addressTwo and checks row 3.
        if (address == null) {
            checkRow(1);
        } else if (address.equals(addressOne)) {
            checkRow(2);
        } else if (address.equals(addressTwo)) {
            checkRow(3);
        } else if (address.equals(addressThree)) {
            checkRow(4);
        } else {
            checkRow(1);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_address_one:
                checkRow(2);
                break;
            case R.id.rela_address_three:
                checkRow(4);
                break;
            case R.id.rela_address_two:
                checkRow(3);
                break;
            case R.id.rela_select:
                checkRow(1);
                break;
            case R.id.line_add_address:
                // Position 0 with an empty string asks the caller to add an address; the checked
                // row is ignored.
                if (clickOk != null) clickOk.onOkClick(0, "");
                dismiss();
                break;
            case R.id.tv_ok:
                if (clickOk != null) {
                    // Row 1 sends an empty string. Rows 2 to 4 map to split indexes 0 to 2, so
                    // position 3 sends split[1]. Those rows are shown or matched only when split
                    // was filled, so split is non-null here.
                    if (position == 1) {
                        clickOk.onOkClick(position, "");
                    } else {
                        clickOk.onOkClick(position, split[position - 2]);
                    }
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Clears all four radios before checking one, so exactly one stays checked. Any row outside 1
     * to 4 checks the first saved address, but position keeps the value that was passed in.
     */
    public void checkRow(int row) {
        position = row;
        rbSelect.setChecked(false);
        rbOne.setChecked(false);
        rbTwo.setChecked(false);
        rbThree.setChecked(false);
        switch (row) {
            case 1:
                rbSelect.setChecked(true);
                break;
            case 2:
                rbOne.setChecked(true);
                break;
            case 3:
                rbTwo.setChecked(true);
                break;
            case 4:
                rbThree.setChecked(true);
                break;
            default:
                rbOne.setChecked(true);
                break;
        }
    }

    public interface ClickOk {
        /**
         * position follows the codes above; string is the chosen address, or empty for the select
         * row and the add entry.
         */
        void onOkClick(int position, String string);
    }
}
