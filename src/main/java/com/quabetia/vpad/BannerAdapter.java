/*
 * Feeds a fixed list of views to a ViewPager as an endless loop. The page count is
 * Integer.MAX_VALUE, and each position maps to the view at position % size, so the same views are
 * reused instead of recreated. A view is detached from any current parent before it is added
 * again, and views are removed only when the list holds more than three.
 */
package com.quabetia.vpad;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Banner的一个Adapter
 * 主要作用是控制banner的复用（如左滑-》返回-》右滑，则原先的view不销毁，继续使用）
 * 同时实现无限循环
 */
public class BannerAdapter extends PagerAdapter{

    // view列表多于此数量时才移除view
    private final int cacheCount = 3;

    // view列表信息
    private List<View>viewList ;

    // 列表大小
    private int size ;

    public BannerAdapter(List<View> viewList)
    {
        this.viewList = viewList;
        // 初始化大小
        size = viewList.size();
    }

    @Override
    public int getCount() {

        // 无限循环；
        return Integer.MAX_VALUE;
    }

    /**
     * 检查view对象对应的key是否一致
     * 如果view对应正确，就返回正确的结果
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }


    /**
     * view列表多于3个时才移除对应的view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(viewList.size()>cacheCount)/*view列表多于3个时才移除*/{
            // With three or fewer views nothing is removed here, and instantiateItem reattaches
            // the view instead.
            container.removeView(viewList.get(position%size));
        }
    }

    /**
     * 初始化每个item
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // 这里需要取余才能确保能多次循环使用
        ViewGroup viewGroup = (ViewGroup)viewList.get(position%size).getParent();// 寻找到当前view的父类
        // 判断如果父类不为空，则调到其中的一个view以防止已被添加到响应的父类
        if (viewGroup!=null)/*防止重复渲染*/{
            viewGroup.removeView(viewList.get(position%size));
        }
        container.addView(viewList.get(position%size));// 添加对应位置的view
        return viewList.get(position%size);
    }

}
