// Stand-in for com.rm.rmswitch.RMSwitch (switch view library, not served): a switch that toggles on click and tells its
// observers each change of state, whether from a click or from setChecked.
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends Switch {
    private final List<RMSwitchObserver> observers = new ArrayList<>();

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // observers is still null while the superclass constructor applies android:checked.
        if (changed && observers != null) for (RMSwitchObserver o : observers) o.onCheckStateChange(this, checked);
    }
}
