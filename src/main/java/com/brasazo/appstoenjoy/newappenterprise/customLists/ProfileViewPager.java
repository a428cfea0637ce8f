package com.brasazo.appstoenjoy.newappenterprise.customLists;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The profile's pager (posts, pending tasks, completed tasks). Pages change by swiping or through
 * the profile's menu tabs.
 */
public class ProfileViewPager extends ViewPager {

    public ProfileViewPager(Context context) {
        super(context);
    }

    public ProfileViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
