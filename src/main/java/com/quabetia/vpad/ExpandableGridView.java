/*
 * Changes only the height given to GridView's measurement; width is handled as usual.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//不滚动的GridView: 按全部行的高度测量, 两个表格可同屏显示
public class ExpandableGridView extends GridView {

	public ExpandableGridView(Context context) {
		super(context);
	}

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
		// bits store the mode. AT_MOST with that bound lets the grid report the height of all its
		// rows.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
