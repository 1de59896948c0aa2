/*
 * Shows the saved alarms in a list and lets the user add, edit, preview or delete one. The list is
 * rebuilt from CustomSharedPreferences in initState: the stored id list is read, and each id
 * becomes an AlarmClock through getAlarm. This happens when the view is created and again on every
 * resume, and the result is handed to the adapter. The adapter callbacks open
 * AlarmClockCreatActivity for editing or WakeupActivity for a preview. After a confirmation
 * dialog, a delete cancels the alarm through ClockManager and removes it from storage and from the
 * adapter. initState also switches between the list and the empty-state image, so it needs the
 * views found first.
 */
package com.norsadex.sleep.free.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsadex.sleep.free.R;
import com.norsadex.sleep.free.activity.AlarmClockCreatActivity;
import com.norsadex.sleep.free.activity.WakeupActivity;
import com.norsadex.sleep.free.adapter.AlarmClockAdapter;
import com.norsadex.sleep.free.model.AlarmClock;
import com.norsadex.sleep.free.tools.ClockManager;
import com.norsadex.sleep.free.tools.CustomSharedPreferences;
import com.norsadex.sleep.free.tools.FaceBookManager;
import com.norsadex.sleep.free.tools.FirebaseManager;
import com.norsadex.sleep.free.widget.dialog.AdCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AlarmClockFragment extends Fragment implements View.OnClickListener{

    RecyclerView recyclerView;
    AlarmClockAdapter alarmClockAdapter;
    /**
     * A fresh list is assigned on every initState call, and the adapter only sees it through its
     * constructor or setData.
     */
    List<AlarmClock> alarmClocks;
    /**
     * Set in onAttach; onClick uses it to build the event managers and read string resources.
     */
    Context context;
    ImageView imgNo;
    RelativeLayout relaAdd;

    public static AlarmClockFragment newInstance() {
        return new AlarmClockFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_alarm_clock, container, false);
        recyclerView = inflate.findViewById(R.id.recyclerView);

        imgNo = inflate.findViewById(R.id.img_no);
        relaAdd = inflate.findViewById(R.id.rela_add);
        relaAdd.setOnClickListener(this);
        // Runs before the adapter is built, so alarmClocks is already filled when it is passed to
        // the constructor below. It needs recyclerView and imgNo to be found first.
        initState();
        int themeColor = CustomSharedPreferences.newInstance(getActivity()).getThemeColor();
        // Theme values 1 to 4 pick matching backgrounds for the add button; any other value falls
        // back to the same drawable as 1.
        switch (themeColor) {
            case 1:
                relaAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));

                break;
            case 2:
                relaAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_two));
                break;
            case 3:
                relaAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_three));
                break;
            case 4:
                relaAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select_four));
                break;
            default:
                relaAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_select));
                break;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        alarmClockAdapter = new AlarmClockAdapter(getActivity(), alarmClocks);
        alarmClockAdapter.setOnItemClickListenner(new AlarmClockAdapter.OnItemClickListenner() {
            @Override
            public void itemClick(String id) {
                // Opens the create screen in edit mode, passing false and the tapped alarm's id.
                // The add button instead passes true and null.
                AlarmClockCreatActivity.startActivity(getActivity(), false, id);
            }

            @Override
            public void itemDelete(final String id, final int position) {
                new AdCustomDialog(getActivity(), R.style.Dialog).setName("Delete the alarm clock？").setClick(new AdCustomDialog.Click() {
                    @Override
                    public void onClickListenner(boolean is) {
                        if (is) {
                            // On confirm, the alarm is first stopped through ClockManager and then
                            // removed from the stored id list, the saved record and the adapter,
                            // in that order.
                            ClockManager clockManager = new ClockManager(getActivity(), id);
                            clockManager.closeClock(false);
                            clockManager.clockChange(false, true);
                            // The stored id list is read, edited and written back as a whole;
                            // List.remove(Object) drops the first equal id and leaves the list
                            // unchanged if the id is absent.
                            List<String> alarmId = CustomSharedPreferences.newInstance(getActivity()).getAlarmId();
                            alarmId.remove(id);
                            CustomSharedPreferences.newInstance(getActivity()).putAlarmId(alarmId);
                            CustomSharedPreferences.newInstance(getActivity()).removeAlarm2(id);
                            alarmClockAdapter.removeData(position);
                            int itemCount = alarmClockAdapter.alarmClocks.size();
                            // When the last alarm goes, initState reloads from storage. The id
                            // list is now empty, so the list is hidden and the empty image is
                            // shown.
                            if (itemCount <= 0) {
                                initState();
                            }
                        }
                    }
                }).show();
            }

            @Override
            public void itemPreview(String id) {
                // The alarm is loaded fresh from storage by id instead of taken from the adapter,
                // and true is passed to WakeupActivity for the preview.
                AlarmClock alarm = CustomSharedPreferences.newInstance(getActivity()).getAlarm(id);
                WakeupActivity.startActivity(getActivity(),alarm,true);

            }
        });
        recyclerView.setAdapter(alarmClockAdapter);

        return inflate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads from storage so alarms added or edited in the create screen appear on return. On
        // first display this repeats the load that onCreateView already did.
        initState();
        alarmClockAdapter.setData(alarmClocks);
    }

    private void initState(){
        alarmClocks=new ArrayList<>();
        List<String> alarmId = CustomSharedPreferences.newInstance(getActivity()).getAlarmId();
        // A null or empty id list both count as having no alarms.
        boolean isEmpty = alarmId == null || alarmId.size() == 0;
        if (!isEmpty) {
            for (String item : alarmId) {
                // One getAlarm lookup per stored id, so the list keeps the order of the stored
                // ids.
                alarmClocks.add(CustomSharedPreferences.newInstance(getActivity()).getAlarm(item));
            }
        }
        isHaveClock(isEmpty);
    }

    /**
     * Exactly one of the list and the empty image is visible after this call.
     */
    private void isHaveClock(boolean isEmpty){
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            imgNo.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imgNo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_add:

                // Both managers are built only for what their constructors do with the event name;
                // the objects themselves are not kept.
                new FirebaseManager(context, context.getString(R.string.clock_creat2));
                new FaceBookManager(context, context.getString(R.string.clock_creat2));
                AlarmClockCreatActivity.startActivity(getActivity(), true, null);
                break;
        }
    }

}
