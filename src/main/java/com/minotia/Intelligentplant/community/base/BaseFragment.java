package com.minotia.Intelligentplant.community.base;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

/**
 * Stands in for the app's missing fragment base class of the main tabs: a short toast and debug
 * logging.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
