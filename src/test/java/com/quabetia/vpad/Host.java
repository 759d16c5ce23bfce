package com.quabetia.vpad;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetia.vpad.bluetooth.BlueToothForJni;
import com.quabetia.vpad.stubs.UpdateServer;
import com.quabetia.vpad.stubs.Vci;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The test host: /sdcard, the VCI and update-server stand-ins, the test car, and waiting on the UI. */
public final class Host {
    public static final String CAR = "/sdcard/ZyDiagSys/CarInf/NER/TEST2/";
    private static String server;

    private Host() {
    }

    /** /sdcard as external storage, the server on this machine as vpad.server, the VCI at power-on. */
    public static void setUp() throws Exception {
        new File("/sdcard").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null)
            server = new UpdateServer().start(0);
        System.setProperty("vpad.server", server);
        Vci.install();
    }

    public static void tearDown() {
        BlueToothForJni.closeBlueTooth();
        staticVal.menu2func = false;  // set by DiagMenu's clicks: the next test starts outside DiagMenu
        // the next test's App installs CrashHandler again: let it find the JVM's own default
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** An empty /sdcard/ZyDiagSys. */
    public static void emptySdcard() {
        FileUtil.deleteFile("/sdcard/ZyDiagSys");
    }

    /** The test car as a car-data download leaves it: data files and the engine stand-in. */
    public static void installCar() throws Exception {
        for (String f : new String[] {"CarInf/NER/TEST2/", "CarInfCP/NER/TEST2/"}) {
            String d = "/sdcard/ZyDiagSys/" + f;
            FileUtil.write(d + "init.xml", "<root><language_cn>测试新能源</language_cn><version>V1.0</version></root>");
            FileUtil.copyFile(new File("src/main/res/drawable/a.png"), d + "car.png");
        }
        FileUtil.copyFile(new File("target/stubs/libDiag.so"), CAR + "libDiag.so");
        FileUtil.copyFile(new File("stubs/server/vci.hex"), CAR + "abs_ram.hex");
    }

    /** Runs the main looper until the condition holds; fails after about 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The texts of the visible views, one a line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), b);
    }
}
