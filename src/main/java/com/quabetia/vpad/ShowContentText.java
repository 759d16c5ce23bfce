/*
 * newInstance stores two strings in the argument bundle, which survives the fragment being
 * recreated. Only param1 is read: onCreate reads it, and onCreateView puts it into the content
 * text view.
 */
package com.quabetia.vpad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

//显示文本内容(可滚动): param1 为要显示的文字
public class ShowContentText extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;

    public static ShowContentText newInstance(String param1, String param2) {
        ShowContentText fragment = new ShowContentText();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so mParam1 stays null and the
        // text view shows nothing.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_content_text, container, false);
        ((TextView) v.findViewById(R.id.content_text)).setText(mParam1);
        return v;
    }
}
