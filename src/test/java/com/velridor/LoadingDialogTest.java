/*
 * Checks that LoadingDialog.showLoading, called on an activity Robolectric builds, opens a dialog
 * that shows its message, runs its spinner once the window has focus, and hides the message view
 * when the text is empty.
 */
package com.velridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsMessageAndSpinsOrHidesAnEmptyMessage() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        LoadingDialog dialog = LoadingDialog.showLoading(activity, "Loading", false, null);
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Focus is given by hand just before the spinner check, which expects the animation to run
        // only after the window reports focus.
        dialog.onWindowFocusChanged(true);
        assertTrue(((AnimationDrawable) dialog.findViewById(R.id.spinnerImageView).getBackground()).isRunning());

        LoadingDialog empty = LoadingDialog.showLoading(activity, "", true, null);
        // GONE rather than INVISIBLE, so the empty text takes no room.
        assertEquals(View.GONE, empty.findViewById(R.id.message).getVisibility());
    }
}
