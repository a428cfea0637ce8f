// Stand-in for com.rd.PageIndicatorView (page dots library, not served): one dot per page of the ViewPager that the layout
// names in its piv_viewPager attribute, the current page's dot highlighted.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Colours and the 4 dp dot radius are fixed, and piv_viewPager is the only attribute read; the
 * real PageIndicatorView also takes attributes such as piv_radius and piv_selectedColor, and
 * animates the selection.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private int pagerId = NO_ID;
    private ViewPager pager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++)
            if ("piv_viewPager".equals(attrs.getAttributeName(i))) pagerId = attrs.getAttributeResourceValue(i, NO_ID);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pager != null || pagerId == NO_ID) return;
        pager = getRootView().findViewById(pagerId);
        if (pager == null) return;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        pager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) -> {
            requestLayout();
            invalidate();
        });
    }

    private int pages() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize((int) (pages() * 4 * radius), widthSpec), resolveSize((int) (4 * radius), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = pages();
        float x = (getWidth() - pages * 4 * radius) / 2 + 2 * radius;
        for (int i = 0; i < pages; i++, x += 4 * radius) {
            paint.setColor(i == pager.getCurrentItem() ? 0xFF1E88E5 : 0xFFBDBDBD);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
