/*
 * Builds the list from the native Step script list when the view is created. The rows are
 * therefore a snapshot: later changes to that list appear only after the view is rebuilt. A tapped
 * row's position is passed to the host activity's onItemDo, so the host must implement ActImpl, or
 * the cast throws ClassCastException.
 */
package com.quabetia.vpad;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

//脚本列表菜单: 显示 Step.jniGetListName(i), 点击后交给所在 Activity 的 onItemDo
public class ShowActMenu1 extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_act_menu, container, false);
        ListView listView = (ListView) v.findViewById(R.id.act_menu_list);
        List<String> list = new ArrayList<String>();
        // Step.jniGetListSum is called again on every pass, and row i takes the name at native
        // index i.
        for (int i = 0; i < Step.jniGetListSum(); i++) {
            list.add(Step.jniGetListName(i));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.text_row, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ActImpl) getActivity()).onItemDo(position);
            }
        });
        return v;
    }

    /**
     * The host activity implements this to receive the tapped index.
     */
    public interface ActImpl {
        void onItemDo(int index);
    }
}
