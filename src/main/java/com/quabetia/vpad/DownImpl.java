/*
 * Callback receiving a clicked view and its list row position.
 */
package com.quabetia.vpad;

import android.view.View;

public interface DownImpl {
    public void onItemDo(View v, int position);
}
