package com.quabetia.vpad;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the launcher, or YTOMain with -Dvpad.start=YTOMain, under
 * Robolectric with the stand-ins, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.setUp();
        Class<? extends Activity> c = "YTOMain".equals(System.getProperty("vpad.start")) ? YTOMain.class : MainMenuAtivy.class;
        Activity a = Robolectric.buildActivity(c).setup().get();
        Host.waitFor(() -> new java.io.File("/sdcard/ZyDiagSys/CarInf").exists());
        System.out.println("== " + c.getSimpleName() + " ==\n" + Host.texts(a));
        Host.tearDown();
    }
}
