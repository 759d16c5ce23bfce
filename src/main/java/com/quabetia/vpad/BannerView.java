/*
 * Shows a horizontally paging banner of supplied views, with a row of dot indicators laid over its
 * bottom edge, and can advance the pages on a timer. setViewList wraps the views in a
 * BannerAdapter and passes it to setAdapter. setAdapter registers a data observer, so adapter
 * changes and page selections both call updateLinearPosition, which resizes and recolours the
 * dots. startLoop creates a main-looper BannerHandler; on each MSG_LOOP it moves to the next page
 * with wrap-around and reposts itself after sLoopInterval. Touches on the pager and detaching from
 * the window cancel or reschedule that message. The dots stay empty until setViewList gets a
 * non-empty list, because updateLinearPosition returns early while viewList is null or empty.
 */
package com.quabetia.vpad;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerView extends FrameLayout {

    //ViewPager指示器
    private LinearLayout mLinearPosition = null;
    //Viewpager自身
    private ViewPager mViewPager = null;
    //每隔五秒刷新一次
    private static long sLoopInterval = 5000;
    //消息常量
    private static final int MSG_LOOP = 1000;

    /**
     * Created lazily by startLoop and cleared on detach. While it is null, touch events neither
     * cancel nor queue ticks.
     */
    private BannerHandler mBannerHandler = null;

    /**
     * Only tested for null or empty in updateLinearPosition. The dot count itself comes from
     * viewSize, which setViewList sets alongside it.
     */
    private List<View> viewList;
    //数据变化时更新指示器
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Called when the adapter notifies a change, so the dots are re-synced with viewSize
            // and the current page.
            updateLinearPosition();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    public BannerView(Context context) {
        super(context);
        // Both constructors build the pager and the indicator row before any attributes are used.
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //开始循环播放广告，或者停止播放广告
    public void startLoop(boolean bStart) {
        if (bStart) {
            if (mBannerHandler == null) {
                mBannerHandler = new BannerHandler(this);
            }
            // Each call queues one more MSG_LOOP. The first tick handled removes any other queued
            // MSG_LOOP before reposting, so repeated calls leave a single pending tick after that.
            mBannerHandler.sendEmptyMessageDelayed(MSG_LOOP, sLoopInterval);//五秒后发送消息
        } else {
            if (mBannerHandler != null) {
                // The handler is only discarded when a tick was pending. If none was queued, for
                // example while a finger is down, it stays, and a later ACTION_UP will restart the
                // loop.
                if (mBannerHandler.hasMessages(MSG_LOOP)) {
                    mBannerHandler.removeMessages(MSG_LOOP);
                    mBannerHandler = null;
                }
            }
        }
    }


    private void init() {
        //初始化ViewPager和指示器
        initViewPager();
        initLinearPosition();
        // The pager is added before the indicator row, so the row, being the later FrameLayout
        // child, draws on top of the pages.
        addView(mViewPager);
        addView(mLinearPosition);
    }
    //初始化ViewPager
    private void initViewPager() {
        mViewPager = new ViewPager(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mViewPager.setLayoutParams(layoutParams);
        //页面变化时，对应指示器也变化
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours the dots for the newly selected page. The dot count is also re-checked
                // against viewSize.
                updateLinearPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //当手指按下时暂停自动播放，手指松开恢复自动播放
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN cancels the pending tick so the page does not flip under the finger.
                // ACTION_UP, or ACTION_CANCEL when a scrolling parent takes the gesture, queues a full new interval.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mBannerHandler != null) {
                            if (mBannerHandler.hasMessages(MSG_LOOP)) {
                                mBannerHandler.removeMessages(MSG_LOOP);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mBannerHandler != null) {
                            mBannerHandler.sendEmptyMessageDelayed(MSG_LOOP, sLoopInterval);
                        }
                        break;

                }
                // Returning false leaves the event to the ViewPager, so swiping still works while
                // the timer is paused.
                return false;
            }
        });

    }

    //初始化指示器
    private void initLinearPosition() {
        mLinearPosition = new LinearLayout(getContext());
        mLinearPosition.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the dot row at the bottom of the banner, lifted by dimen_9dp.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimen_9dp);//指示器距底部的距离
        // The left padding has the same size as the right margin each dot gets, so the spacing is
        // the same on both ends of the row.
        mLinearPosition.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_9dp), 0, 0,0);//指示器左内边距
        mLinearPosition.setLayoutParams(layoutParams);
    }

    //设置适配器
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);//使用DataSetObserver观察PagerAdapter动作
        // Registered on the adapter passed in, so later notifyDataSetChanged calls keep the dots
        // in step.
        adapter.registerDataSetObserver(mDataObserver);
        // Syncs the dots immediately instead of waiting for the first adapter change or page
        // selection.
        updateLinearPosition();
    }

    //更新指示器
    private void updateLinearPosition() {
        //如果集合长度为0，则无需更新指示器
        if (  viewList == null || viewList.size() == 0 ){
            // With no views there is nothing to index, and the modulo by viewSize below would
            // otherwise risk dividing by zero.
            return;
        }
        //当LinearLayout指示器中子View的数量和条目数不一致时，补齐或删除点
        if (mLinearPosition.getChildCount() != viewSize) {
            //点不够时添加，多余时删除
            boolean bAdd = mLinearPosition.getChildCount() - viewSize < 0;
            //需要添加或删除的点数
            int addSize = Math.abs(mLinearPosition.getChildCount() - viewSize);
            // Example: 2 existing dots and viewSize 5 give bAdd true and addSize 3, so three dots
            // are added. 5 dots and viewSize 2 give three removals.
            for (int i = 0; i < addSize; i++) {
                if (bAdd) {
                    ImageView imageView = new ImageView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_9dp);//每个点右外边距离
                    imageView.setLayoutParams(layoutParams);
                    imageView.setBackgroundResource(R.drawable.banner_point);
                    mLinearPosition.addView(imageView);
                } else {
                    // Always removes the first dot. All dots are recoloured below, so which ones
                    // go does not matter.
                    mLinearPosition.removeViewAt(0);
                }
            }
        }
        int selectIndex = mViewPager.getCurrentItem();
        for (int i = 0; i < mLinearPosition.getChildCount(); i++) {
            // The modulo keeps the highlight in range if the current item exceeds viewSize. For
            // example, item 7 with viewSize 5 lights dot 2.
            if (i == selectIndex % viewSize) {
                mLinearPosition.getChildAt(i).setBackgroundResource(R.drawable.banner_point_select);
            } else {
                mLinearPosition.getChildAt(i).setBackgroundResource(R.drawable.banner_point);
            }
        }
    }

    /**
     * Item count used for the dots. It is set only by setViewList and left unchanged when that
     * method gets a null or empty list.
     */
    private int viewSize;

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
        // A null or empty list is still stored, but the previous adapter and viewSize stay in
        // place.
        if (viewList == null || viewList.size() == 0) {
            return;
        }
        // Set before setAdapter, because setAdapter calls updateLinearPosition, which reads
        // viewSize.
        this.viewSize = viewList.size();
        BannerAdapter bannerAdapter = new BannerAdapter(viewList);
        setAdapter(bannerAdapter);
    }

    public void setTransformAnim(boolean transform) {
        // Passing false installs nothing and leaves any transformer set earlier.
        if (transform) {
            // The true argument asks the ViewPager to draw pages in reverse order.
            mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // position is the page's offset from the centre in page widths. Pages beyond
                    // one width on either side are reset upright.
                    if (position < -1f) {
                        page.setRotation(0);
                    } else if (position <= 1f) {
                        // [-1,1]
                        if (position < 0) {
                            page.setPivotX(page.getMeasuredWidth() * 0.5f);
                            page.setPivotY(page.getMeasuredHeight());
                            // Rotates about the bottom centre by 20 degrees per page width. A page
                            // half scrolled off to the left, at -0.5, tilts -10 degrees, and the
                            // neighbour entering from the right at 0.5 tilts 10.
                            page.setRotation(position * 20);
                        } else {
                            page.setPivotX(page.getMeasuredWidth() * 0.5f);
                            page.setPivotY(page.getMeasuredHeight());
                            page.setRotation(position * 20);
                        }
                    } else {
                        page.setRotation(0);
                    }
                }
            });
        }
    }

    //设置轮播速率
    public void setLoopInterval(long loopInterval) {
        // sLoopInterval is static, so this changes every BannerView. Messages already queued keep
        // their old delay; the new value applies from the next scheduling.
        sLoopInterval = loopInterval;
    }

    /**
     * Holds the view only weakly, so a queued tick does not keep a discarded BannerView alive.
     */
    private static class BannerHandler extends Handler {

        private WeakReference<BannerView> weakReference = null;

        public BannerHandler(BannerView bannerView) {
            // Bound to the main looper, so setCurrentItem runs on the UI thread whichever thread
            // created the handler.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(bannerView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returning here sends no new tick, which ends the loop.
            if (weakReference == null) {
                return;
            }
            BannerView bannerView = weakReference.get();
            if (bannerView == null) {
                return;
            }

            if (bannerView.mViewPager != null) {
                if (bannerView.mViewPager.getAdapter() != null) {
                    // An empty adapter also ends the loop, because nothing is reposted.
                    if (bannerView.mViewPager.getAdapter().getCount() > 0) {
                        //动态获得当前item，并叠加一个轮播位置
                        int nIndex = (bannerView.mViewPager.getCurrentItem() + 1) % bannerView.mViewPager.getAdapter().getCount();
                        // Example: at item 2 of 3, (2 + 1) % 3 gives 0, so the banner wraps back
                        // to the first page.
                        bannerView.mViewPager.setCurrentItem(nIndex);
                        // Clears any extra queued ticks so exactly one follows this one.
                        if (hasMessages(MSG_LOOP)) {
                            removeMessages(MSG_LOOP);
                        }
                        sendEmptyMessageDelayed(MSG_LOOP, sLoopInterval);
                    }
                }
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBannerHandler != null) {
            // After a reattach the loop stays off until startLoop(true) is called again.
            mBannerHandler.removeMessages(MSG_LOOP);
            mBannerHandler = null;
        }
    }
}
