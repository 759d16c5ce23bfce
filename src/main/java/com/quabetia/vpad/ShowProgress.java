/*
 * Reads staticVal.rate once, when its view is created, and shows it both as a bar out of 100 and
 * as text; showing a newer rate takes a new view. The factory stores two strings as arguments, but
 * this class never reads them.
 */
package com.quabetia.vpad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

//进度条(0~100)和"n%": 取 staticVal.rate
public class ShowProgress extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static ShowProgress newInstance(String param1, String param2) {
        ShowProgress fragment = new ShowProgress();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress, container, false);
        ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // With a maximum of 100, rate acts as a percentage: a rate of 42 fills 42 of 100 steps and
        // shows "42%".
        bar.setMax(100);
        // setProgress keeps the bar within 0 to the maximum, but the text below shows the raw
        // number even when it is outside that range.
        bar.setProgress(staticVal.rate);
        ((TextView) v.findViewById(R.id.progress_text)).setText(staticVal.rate + "%");
        return v;
    }
}
