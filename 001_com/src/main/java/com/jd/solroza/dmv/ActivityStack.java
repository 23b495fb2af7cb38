/*
 * A Vector of activities whose push appends an activity of type T by calling add.
 */
package com.jd.solroza.dmv;

import android.app.Activity;

import java.util.Vector;

/**
 * activity容器
 */
public class ActivityStack<T extends Activity> extends Vector<Activity> {
    public boolean push(T baseActivity) {
        return add(baseActivity);
    }
}
