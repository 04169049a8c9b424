/*
 * Tints a menu item's icon with one colour resource in every state.
 */
package app.core.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

public class IconTintUtils {

    /**
     * The resource id is resolved to a colour, then wrapped as a single-colour list.
     */
    public static void tintMenuItem(Context context, MenuItem item, int colorRes) {
        MenuItemCompat.setIconTintList(item, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }
}
