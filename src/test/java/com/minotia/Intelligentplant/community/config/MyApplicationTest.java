/*
 * Checks that the Robolectric application starts as MyApplication and that its setup has run.
 * MyApplication.getContext must return that same instance, the Universal Image Loader must be
 * initialised, and the app's database must open for writing.
 */
package com.minotia.Intelligentplant.community.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startSetsContextImageLoaderAndDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getContext());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(MyApplication.getAppCore().getWritableDatabase());
    }
}
