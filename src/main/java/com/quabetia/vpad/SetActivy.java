/*
 * The "mine" tab fragment. It inflates four rows, registers itself as the click listener of each,
 * and maps the clicked row's id to the activity it starts: VCI management, the about page, brand
 * presets or the diesel main menu. A click on any other view id falls through the switch and does
 * nothing.
 */
package com.quabetia.vpad;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//"我的"页: VCI管理、关于、品牌预设、柴油车诊断
public class SetActivy extends Fragment implements View.OnClickListener {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.set_activy, container, false);
        v.findViewById(R.id.set_vci).setOnClickListener(this);
        v.findViewById(R.id.set_guanyu).setOnClickListener(this);
        v.findViewById(R.id.set_selcar).setOnClickListener(this);
        v.findViewById(R.id.set_diesel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_vci:
                startActivity(new Intent(getActivity(), VCIupdate.class));
                break;
            case R.id.set_guanyu:
                startActivity(new Intent(getActivity(), GuanyuActivy.class));
                break;
            case R.id.set_selcar:
                startActivity(new Intent(getActivity(), SelCarActivy.class));
                break;
            case R.id.set_diesel:
                // The diesel row opens DiagMainMenu, whose own buttons lead on to the diesel car
                // grid.
                startActivity(new Intent(getActivity(), DiagMainMenu.class));
                break;
        }
    }
}
