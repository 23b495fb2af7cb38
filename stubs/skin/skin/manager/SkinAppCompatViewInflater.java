package skin.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

/**
 * Part of the stand-in for the skin library left under the obfuscated names a.a.* (not served): makes the views of an
 * AppCompatActivity's layouts as AppCompat does (AppCompatTextView for TextView and so on), so that they keep their
 * AppCompat behaviour while the skin manager serves their drawables.
 */
public class SkinAppCompatViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Activity activity, View parent, String name, Context context, AttributeSet attrs) {
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs);
        }
        return null;
    }
}
