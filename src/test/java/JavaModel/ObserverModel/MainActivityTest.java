/*
 * Checks that MainActivity's observer logs each value published through the DataSubject singleton
 * while the activity is resumed, and that it stops logging once the activity is paused. The check
 * searches Robolectric's captured log under tag "Test" for the exact message.
 */
package JavaModel.ObserverModel;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Test")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void observerReceivesPublishedDataOnlyWhileResumed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ObserverData data = new ObserverData();
        data.setValue(7);
        DataSubject.getInstance().publish(data);
        assertTrue(logged("mData---->>7"));

        controller.pause();
        data.setValue(8);
        DataSubject.getInstance().publish(data);
        // The same ObserverData object is published again with a new value, so only the value
        // differs between the two posts.
        assertTrue(!logged("mData---->>8"));
    }
}
