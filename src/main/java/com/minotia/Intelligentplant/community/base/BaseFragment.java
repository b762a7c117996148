package com.minotia.Intelligentplant.community.base;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

/**
 * Stands in for the app's missing fragment base class of the main tabs: a short toast and debug
 * logging.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The screens register for their EventBus results themselves; a destroyed one stops hearing
     * them, so it no longer reacts to results meant for the screens still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
