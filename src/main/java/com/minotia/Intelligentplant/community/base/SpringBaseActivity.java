package com.minotia.Intelligentplant.community.base;

import android.os.Bundle;

/**
 * Written for the missing base of textActivity: a BaseActivity whose subclass says whether the
 * title bar shows, and hears which device type it is bound to.
 */
public abstract class SpringBaseActivity extends BaseActivity {

    protected abstract boolean isTitleBarEnabled();

    protected abstract void onDeviceBound(TypeHolder holder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTitleBarEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
