/*
 * onMeasure discards all children, asks the adapter for one fresh view per position, measures each
 * at its natural width and sums those widths into mTotalWidth. onLayout places the children left
 * to right starting at x 0. The gesture detector scrolls within 0 to mTotalWidth minus the view
 * width, and mObserver triggers a new measure when adapter data changes.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

//横向列表: 按适配器顺序横排子项, 可左右拖动, 点击子项触发 performItemClick
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mTotalWidth = 0;
	private GestureDetector mGesture;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// For example, mTotalWidth 900 and width 400 allow scrollX from 0 to 500. When the
				// content is narrower than the view, min gives a negative value and max forces 0.
				int x = Math.max(0, Math.min(getScrollX() + (int) dx, mTotalWidth - getWidth()));
				scrollTo(x, 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are laid out in content coordinates, so adding scrollX converts the
				// touch point. For example, a tap at 50 with scrollX 300 checks x = 350 against
				// each child's left and right edges.
				float x = e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index equals the adapter position, because onMeasure adds
						// exactly one child per position in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		removeAllViewsInLayout();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		mTotalWidth = 0;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// convertView is always null, so no views are recycled and every measure pass requests
			// count new views.
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// An unconstrained width gives each child its natural width. Height follows the parent
			// only when the parent fixes it exactly.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			mTotalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				heightMode == MeasureSpec.EXACTLY ? height : maxHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// super runs first so children still receive touches. The detector sees every event, and
		// either one handling it counts.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
