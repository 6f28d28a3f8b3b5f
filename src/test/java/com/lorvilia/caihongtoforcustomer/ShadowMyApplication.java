package com.lorvilia.caihongtoforcustomer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends every test with Application.onTerminate(); MyApplication's System.exit(0) there
 * would end the test JVM, so under the tests it stops at the framework's own onTerminate.
 */
@Implements(MyApplication.class)
public class ShadowMyApplication extends ShadowApplication {

    @Implementation
    protected void onTerminate() {
    }
}
