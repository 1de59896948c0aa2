/*
 * Displays the string passed under the "str" argument in a single TextView.
 */
package com.norsadex.sleep.free.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsadex.sleep.free.R;

public class OneFragment extends Fragment {

    /**
     * Holds the instance made by the latest newInstance call; each call replaces it.
     */
    static OneFragment oneFragment;

    public static OneFragment newInstance(String str) {

        oneFragment = new OneFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateView.
        bundle.putString("str", str);
        oneFragment.setArguments(bundle);
        return oneFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_one, container, false);
        TextView tv = inflate.findViewById(R.id.tv);
        // This requires creation through newInstance. Without it there are no arguments and this
        // line throws.
        tv.setText(getArguments().getString("str"));

        return inflate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
