/*
 * Scroll view that passes horizontal drags to an optional parent ViewPager and keeps vertical
 * scrolling for itself. onTouchEvent records the down position and, on each move, measures the
 * horizontal distance from it. Under 40 pixels the scroll view handles the event. Otherwise the
 * event goes to the pager, or is refused when no pager was set through setParentPager.
 */
package com.brasazo.appstoenjoy.newappenterprise.customLists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

public class CustomScrollView extends ScrollView{
   ViewPager parentPager;
    float touchX = 0;
    float touchY = 0;
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentPager(ViewPager parent){
        this.parentPager = parent;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch(ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float xdiff = Math.abs(touchX - ev.getX());
                // For a down at x=100, a move to x=130 gives 30 and keeps scrolling, while a move
                // to x=150 gives 50 and goes to the pager.
                if(xdiff < 40){
                    break;
                }
                else if(parentPager == null){
                    return false;
                }
                // horizontal swipes are passed on to the parent pager
                return parentPager.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                // Up and cancel clear the stored point before the superclass handles the event.
                touchX = 0;
                touchY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchX = 0;
                touchY = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
