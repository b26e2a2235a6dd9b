package com.velberio.bliss_norvorix;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

/** Base of the app's tests: Robolectric with the device paths in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        LocalServer.start();
    }

    @Before
    public void linkDevicePaths() throws Exception {
        DevicePaths.link(RuntimeEnvironment.getApplication());
    }
}
