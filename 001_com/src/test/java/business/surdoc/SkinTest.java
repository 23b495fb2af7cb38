/*
 * Checks skin switching from the skins screen that settings opens. openSkins logs alice in,
 * reaches that screen and stores its title bar and skin grid in fields, and choose clicks a tile
 * by its title and confirms. The title bar's background is read as a ColorDrawable colour, so any
 * other drawable stands for the app's own built-in look.
 */
package business.surdoc;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import business.solroza.R;

import static org.junit.Assert.assertFalse;

public class SkinTest extends SurdocTestCase {

    /**
     * Set by openSkins, which each test calls first.
     */
    private Activity skins;
    private View titleBar;
    private RecyclerView grid;

    /** Chooses the black skin on the skins screen (from settings): its package loads and the title bar shows its title_bar_ba. */
    @Test
    public void chooseSkin() {
        openSkins();
        // Before any choice, the title bar shows the app's own drawable, not a plain colour.
        assertFalse(titleBar.getBackground() instanceof ColorDrawable);
        choose("Black");
        // The Black skin gives the title bar opaque black.
        waitUntil(() -> color(titleBar.getBackground()) == 0xff000000);
    }

    /** Choosing the built-in skin after a package skin gives the title bar the app's own title_bar_ba again. */
    @Test
    public void builtinSkinRestoresOwnLook() {
        openSkins();
        choose("Red");
        // The Red skin's title bar colour, checked before switching back to the built-in Blue
        // skin.
        waitUntil(() -> color(titleBar.getBackground()) == 0xffd32f2f);
        choose("Blue");
        waitUntil(() -> !(titleBar.getBackground() instanceof ColorDrawable));
    }

    private void openSkins() {
        Activity main = login("alice", "secret");
        main.findViewById(R.id.settings_btn).performClick();
        next().findViewById(R.id.swap_skin_button).performClick();
        skins = next();
        // The title bar is taken as the parent view of the title text.
        titleBar = (View) skins.findViewById(R.id.title_tv).getParent();
        grid = skins.findViewById(R.id.main_list_recyclerview);
        // The grid counts as loaded once all five skin tiles are shown.
        waitUntil(() -> grid.getChildCount() == 5);
    }

    private void choose(String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(title)) {
                grid.getChildAt(i).performClick();
                // The tile click only selects a skin; ok_button applies it.
                skins.findViewById(R.id.ok_button).performClick();
                return;
            }
        }
        throw new AssertionError("no skin " + title);
    }

    private static int color(Drawable drawable) {
        // Gives 0 for any drawable that is not a plain colour, which matches neither expected
        // opaque colour.
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : 0;
    }
}
