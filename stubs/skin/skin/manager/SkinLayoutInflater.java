package skin.manager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Part of the stand-in for the skin library left under the obfuscated names a.a.* (not served): makes the view of a
 * layout tag for an activity, or gives null to leave it to the next one.
 */
public interface SkinLayoutInflater {

    View createView(Activity activity, View parent, String name, Context context, AttributeSet attrs);
}
