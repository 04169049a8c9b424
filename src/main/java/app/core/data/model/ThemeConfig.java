/*
 * Theme colours that ThemeManager.getThemeConfig fills from colour resources.
 */
package app.core.data.model;

public class ThemeConfig {

    public int ActionBarBgColor;
}
