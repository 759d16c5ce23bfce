/*
 * Inherits all of its behaviour from SpinnerAdapter; the hint row must already be the list's first
 * element.
 */
package com.quabetia.vpad;

import android.content.Context;

import java.util.List;

//升级文件列表适配器: 第0行是提示"请选择相应的文件:", 其后每行一个文件名
public class ShowFileListAdapter extends SpinnerAdapter {

    public ShowFileListAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
