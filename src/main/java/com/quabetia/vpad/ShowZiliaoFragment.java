/*
 * Inflates the ziliaofrgment layout as this fragment's view, with no data or listeners;
 * attachToRoot is false, so the container adds it.
 */
package com.quabetia.vpad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShowZiliaoFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ziliaofrgment, container, false);
    }
}
