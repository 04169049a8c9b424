/*
 * Answers theme questions from the context's resources: whether night mode is on, and the action
 * bar colour.
 */
package app.core.manager;

import android.content.Context;
import android.content.res.Configuration;

import androidx.core.content.ContextCompat;

import app.core.data.model.ThemeConfig;
import com.nunnasia.R;

public class ThemeManager {

    public Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    public boolean isDarkTheme() {
        // Only the night bits of uiMode are compared, so both NO and UNDEFINED read as light.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public ThemeConfig getThemeConfig() {
        ThemeConfig themeConfig = new ThemeConfig();
        themeConfig.ActionBarBgColor = ContextCompat.getColor(context, R.color.action_bar_bg);
        return themeConfig;
    }
}
