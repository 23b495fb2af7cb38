package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for org.holoeverywhere.LayoutInflater (HoloEverywhere, not served): Android's layout inflater that builds
 * HoloEverywhere's widgets for the short tags Button, ProgressBar and Switch, and Android's own widgets for the rest.
 */
public class LayoutInflater extends android.view.LayoutInflater {

    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    public LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        if (name.equals("Button") || name.equals("ProgressBar") || name.equals("Switch")) {
            return createView(name, "org.holoeverywhere.widget.", attrs);
        }
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // not in this package: try the next
            }
        }
        return super.onCreateView(name, attrs);
    }
}
