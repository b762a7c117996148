package com.minotia.Intelligentplant.community.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.RainRobot.RainRobotPlus.R;

/**
 * Written for the missing theme picker the settings page opens: the choice is kept as the int
 * config/theme (0 light, 1 dark) and this screen shows itself in it.
 */
public class ThemeActivity extends BaseActivity {
    private static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Dark};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        int theme = config.getInt("theme", 0);
        setTheme(THEMES[theme]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_theme);
        group.check(theme == 1 ? R.id.rb_dark : R.id.rb_light);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                config.edit().putInt("theme", checkedId == R.id.rb_dark ? 1 : 0).commit();
                recreate();
            }
        });
    }
}
