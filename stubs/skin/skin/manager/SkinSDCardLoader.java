package skin.manager;

import android.content.Context;

/**
 * Part of the stand-in for the skin library left under the obfuscated names a.a.* (not served): a loader strategy
 * that tells where the skin package of a given name lies on disk. Its type is the strategy number that
 * SkinManager.loadSkin(name, listener, strategy) picks it by.
 */
public abstract class SkinSDCardLoader {

    protected abstract String getSkinPath(Context context, String skinName);

    public abstract int getType();
}
