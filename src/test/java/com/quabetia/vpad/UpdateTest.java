/*
 * Robolectric tests that drive the two launcher activities, the car-data download screen,
 * DownLoaderTask and the FTP class against HTTP and FTP servers started on the loopback address.
 * Each test starts after Host.setUp, an emptied /sdcard and a deleted /sdcard/zsmobev.apk, and
 * ends with Host.tearDown. Dialogs, toasts and started intents are read through Robolectric
 * shadows. Asynchronous outcomes are checked through conditions given to Host.waitFor, on dialog
 * titles, toasts, files or list sizes. Static state a test changes, such as staticVal fields or
 * the installed versionCode, is put back in finally blocks. Helpers build an HTTP server that cuts
 * every non-JSON reply short, and an FTP server with one writable and one read-only user.
 */
package com.quabetia.vpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** App update, car-data download and FTP upload against the update-server stand-in and a local FTP server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Where both launchers' update download must land; it is deleted before each download, so the
     * byte check reads only what that download wrote.
     */
    private static final File APK = new File("/sdcard/zsmobev.apk");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.emptySdcard();
        APK.delete();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Both launchers, after a VCI firmware update: "软件更新" → download with progress → "下载完成" → install view. */
    @Test
    public void appUpdate() throws Exception {
        // A static field outlives the test, so the finally block sets it back to false for every
        // later test in the same JVM.
        staticVal.vciUpd = true;
        try {
            update(MainMenuAtivy.class);
            // Without this delete, the second launcher's byte check could pass on the file the
            // first one downloaded.
            APK.delete();
            update(YTOMain.class);
        } finally {
            staticVal.vciUpd = false;
        }
    }

    private void update(Class<? extends Activity> c) throws Exception {
        // Kept so the wait below ends only on a dialog this launch opened; on the second call the
        // first launcher's completion dialog is still the latest one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Activity a = Robolectric.buildActivity(c).setup().get();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(d).getTitle().toString());
        assertEquals("当前版本：1.0\n发现新版本：1.1\n新版本:修复若干问题\n是否更新？", shadowOf(d).getMessage().toString());
        click(d);
        // String.valueOf turns a missing title into the text null, so the condition stays false
        // instead of throwing while an untitled dialog is current.
        Host.waitFor(() -> "下载完成".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The latest dialog is now the completion one, so the progress dialog is looked up among
        // all shown dialogs; get() fails the test if none was a ProgressDialog.
        ProgressDialog p = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof ProgressDialog).findFirst().get();
        assertEquals("正在下载...", shadowOf(p).getTitle().toString());
        assertFalse(p.isShowing());
        assertArrayEquals("APK stand-in\n".getBytes(), Files.readAllBytes(APK.toPath()));
        click(ShadowAlertDialog.getLatestAlertDialog());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The installer gets a content URI under the fileprovider authority, not a file path.
        assertEquals("content://com.quabetia.vpad.fileprovider/external/zsmobev.apk", i.getData().toString());
        assertTrue(a.isFinishing());
    }

    /** The APK missing on the server, or its body cut short: "下载失败", no "下载完成", no file left as if downloaded. */
    @Test
    public void appUpdateFailure() throws Exception {
        staticVal.vciUpd = true;
        // Only the direct DownLoaderTask below uses this server; the launcher asks whatever
        // vpad.server already names.
        HttpServer s = cutShort();
        try {
            Activity a = Robolectric.buildActivity(MainMenuAtivy.class).setup().get();
            Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Set after the update dialog opened and before its click, so the download asks for a
            // package the server lacks.
            staticVal.appName = "none.apk";
            new File("/sdcard/none.apk").delete();
            click(ShadowAlertDialog.getLatestAlertDialog());
            Host.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File("/sdcard/none.apk").exists());
            // Clears the first failure's toast so the next wait can only end on the second one.
            ShadowToast.reset();
            // This server declares 1000 bytes for the package but sends 10, so the download ends
            // short.
            new DownLoaderTask("http://127.0.0.1:" + s.getAddress().getPort() + "/apkupd/zsmobev.apk", "/sdcard", a).execute();
            Host.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(APK.exists());
            // The progress dialog is still the latest: no 下载完成 dialog followed the failure.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        } finally {
            staticVal.vciUpd = false;
            staticVal.appName = "zsmobev.apk";
            s.stop(0);
        }
    }

    /** A list that names the package inside a folder: the package the download saved under /sdcard is the one offered. */
    @Test
    public void apkNamedWithAFolder() throws Exception {
        // The match includes the description key and its first character 新, so only the package
        // entry becomes apk/zsmobev.apk.
        byte[] list = new String(Files.readAllBytes(new File("stubs/server/appver").toPath()), "UTF-8")
                .replace("\"zsmobev.apk\",\"description\":\"新", "\"apk/zsmobev.apk\",\"description\":\"新").getBytes("UTF-8");
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            // Paths ending in appver get the rewritten list; every other request, the package
            // under its folder path included, gets the same 13 bytes the download check expects.
            byte[] b = ex.getRequestURI().getPath().endsWith("appver") ? list : "APK stand-in\n".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        try {
            System.setProperty("vpad.server", "http://127.0.0.1:" + s.getAddress().getPort());
            // Both launchers must still save the package as /sdcard/zsmobev.apk and offer it by
            // that name, though the list names it inside a folder.
            appUpdate();
        } finally {
            s.stop(0);
        }
    }

    /** The dialog's positive button; its click reaches the listener through the main looper. */
    private static void click(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before click returns, so callers can check its effects at
        // once.
        ShadowLooper.idleMainLooper();
    }

    /** A list whose version is not newer than the installed one, or no server: no dialog. */
    @Test
    public void noUpdateDialog() throws Exception {
        // The package manager's own record of this app, changed in place so the listed version is
        // no longer newer.
        PackageInfo pi = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        pi.versionCode = 2;
        try {
            Robolectric.buildActivity(MainMenuAtivy.class).setup();
            Host.waitFor(() -> new File("/sdcard/ZyDiagSys/CarInf/NER").exists()); // after the check, on its thread
            // Runs anything already posted, so a dialog the check queued would be showing before
            // the null check.
            ShadowLooper.idleMainLooper();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Restored so later tests again get the update offer.
            pi.versionCode = 1;
        }
        System.setProperty("vpad.server", unreachable());
        Robolectric.buildActivity(YTOMain.class).setup();
        Host.waitFor(() -> new File("/sdcard/ZyDiagSys/CarInf/HaoChi").exists());
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A server that answers only once the launcher has opened: the check waits off the UI thread, its dialog follows. */
    @Test
    public void slowServer() throws Exception {
        byte[] body = Files.readAllBytes(new File("stubs/server/appver").toPath());
        // A socket the test answers by hand; a backlog of 5 keeps the launcher's connection queued
        // until accept runs.
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("vpad.server", "http://127.0.0.1:" + ss.getLocalPort());
            for (Class<? extends Activity> c : Arrays.asList(MainMenuAtivy.class, YTOMain.class)) {
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                // setup returns before accept; if the check ran on the UI thread, setup would wait
                // on a reply only sent after it returns, and the test would hang.
                Robolectric.buildActivity(c).setup();
                try (Socket s = ss.accept()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!r.readLine().isEmpty()) ;
                    // An HTTP/1.0 reply with an exact Content-Length; leaving the try block closes
                    // the socket and ends it.
                    s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                    s.getOutputStream().write(body);
                }
                Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
                assertEquals("软件更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            }
        }
    }

    /** Home tab's update button → list from the server; a row's start button and "全部更新" install the cars. */
    @Test
    public void carDataDownload() throws Exception {
        MainMenuAtivy m = Robolectric.buildActivity(MainMenuAtivy.class).setup().get();
        // The NER folder shows the startup check has finished before the update button is pressed.
        Host.waitFor(() -> new File("/sdcard/ZyDiagSys/CarInf/NER").exists());
        m.findViewById(R.id.update).performClick();
        // Started from the intent the launcher fired, so DownActivity gets whatever extras the
        // button set.
        DownActivity d = Robolectric.buildActivity(DownActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ListView lv = d.findViewById(R.id.lvFile);
        Host.waitFor(() -> lv.getChildCount() == 2);
        assertTrue(Host.texts(lv).startsWith("测试车型\nV1.0\n测试车型数据\n"));
        assertTrue(Host.texts(lv).contains("测试新能源\nV1.0\n测试新能源数据\n"));
        // Starting the first row installs 测试车型 and drops it from the list.
        lv.getChildAt(0).findViewById(R.id.btStart).performClick();
        Host.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertInstalled("Chn/TEST1/");
        assertTrue(Host.texts(lv).startsWith("测试新能源"));
        d.findViewById(R.id.allup).performClick();
        Host.waitFor(() -> lv.getAdapter().getCount() == 0);
        assertInstalled("NER/TEST2/");
    }

    /** A second row started after the first was installed leaves the list only once its own car is installed. */
    @Test
    public void carDataRowAfterRow() throws Exception {
        DownActivity d = Robolectric.buildActivity(DownActivity.class).setup().get();
        ListView lv = d.findViewById(R.id.lvFile);
        Host.waitFor(() -> lv.getChildCount() == 2);
        lv.getChildAt(0).findViewById(R.id.btStart).performClick();
        Host.waitFor(() -> lv.getAdapter().getCount() == 1);
        // With the first row gone, child 0 is the 测试新能源 row.
        lv.getChildAt(0).findViewById(R.id.btStart).performClick();
        Host.waitFor(() -> lv.getAdapter().getCount() == 0);
        assertInstalled("NER/TEST2/");
    }

    /** A car archive cut short: error dialog, its row stays, nothing installed. */
    @Test
    public void carDataCutShort() throws Exception {
        HttpServer s = cutShort();
        try {
            // The car list arrives whole; every archive stops after 10 bytes.
            System.setProperty("vpad.server", "http://127.0.0.1:" + s.getAddress().getPort());
            DownActivity d = Robolectric.buildActivity(DownActivity.class).setup().get();
            ListView lv = d.findViewById(R.id.lvFile);
            Host.waitFor(() -> lv.getChildCount() == 2);
            lv.getChildAt(0).findViewById(R.id.btStart).performClick();
            assertError("网络连接出错!请检查网络");
            // The failed row stays: both rows are still in the adapter.
            assertEquals(2, lv.getAdapter().getCount());
            assertFalse(new File("/sdcard/ZyDiagSys/CarInf/Chn/TEST1").exists());
        } finally {
            s.stop(0);
        }
    }

    /** An installed car whose init.xml does not parse is listed; a list the server does not have: error dialog. */
    @Test
    public void carListFailures() throws Exception {
        // TEST1's init.xml is not XML, yet both rows are still listed.
        FileUtil.write("/sdcard/ZyDiagSys/CarInf/Chn/TEST1/init.xml", "not xml");
        DownActivity d = Robolectric.buildActivity(DownActivity.class).setup().get();
        ListView lv = d.findViewById(R.id.lvFile);
        Host.waitFor(() -> lv.getChildCount() == 2);
        // Appends /none, so the list request goes to a path the server does not serve.
        System.setProperty("vpad.server", System.getProperty("vpad.server") + "/none");
        Robolectric.buildActivity(DownActivity.class).setup();
        assertError("服务器异常");
    }

    private static void assertError(String message) {
        // The null check keeps shadowOf from being given no dialog before one opens.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "出错信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A server on this machine: the stand-in's car list whole, every other reply cut short (10 of 1000 bytes). */
    private static HttpServer cutShort() throws IOException {
        // Read as UTF-8 and re-encoded in GB2312, so the app receives the car list in that
        // charset.
        byte[] list = new String(Files.readAllBytes(new File("stubs/server/cars.json").toPath()), StandardCharsets.UTF_8)
                .getBytes("GB2312");
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            boolean json = ex.getRequestURI().getPath().endsWith(".json");
            // Declares 1000 bytes and writes 10, so the reply ends 990 bytes short of its stated
            // length.
            ex.sendResponseHeaders(200, json ? list.length : 1000);
            ex.getResponseBody().write(json ? list : new byte[10]);
            ex.close();
        });
        s.start();
        return s;
    }

    private static void assertInstalled(String car) {
        for (String f : new String[] {"CarInf/" + car + "init.xml", "CarInf/" + car + "car.png", "CarInf/" + car + "libDiag.so",
                "CarInfCP/" + car + "init.xml", "CarInfCP/" + car + "car.png"})
            assertTrue(f, new File("/sdcard/ZyDiagSys/" + f).isFile());
        // The archive is named after the part between the first and the trailing slash: for
        // Chn/TEST1/, indexOf gives 3, substring(4, 9) is TEST1, and /sdcard/TEST1.zip must be
        // gone.
        assertFalse(new File("/sdcard/" + car.substring(car.indexOf('/') + 1, car.length() - 1) + ".zip").exists());
    }

    /** From YTOMain's 升级: an installed car at the listed version is not listed, an older one is; no server: error dialog. */
    @Test
    public void carListRules() throws Exception {
        Host.installCar();
        // V0.9 is older than the V1.0 the server lists, so TEST1 must still be offered.
        FileUtil.write("/sdcard/ZyDiagSys/CarInf/Chn/TEST1/init.xml", "<root><version>V0.9</version></root>");
        FileUtil.copyFile(new File(Host.CAR + "car.png"), "/sdcard/ZyDiagSys/CarInfCP/Chn/TEST1/car.png");
        YTOMain y = Robolectric.buildActivity(YTOMain.class).setup().get();
        y.findViewById(R.id.shengji).performClick();
        Intent i = shadowOf(y).getNextStartedActivity();
        DownActivity d = Robolectric.buildActivity(DownActivity.class, i).setup().get();
        ListView lv = d.findViewById(R.id.lvFile);
        // The wait ends at one child; the adapter count then confirms no second row.
        Host.waitFor(() -> lv.getChildCount() == 1);
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(Host.texts(lv).startsWith("测试车型\n"));

        System.setProperty("vpad.server", unreachable());
        // The same intent from YTOMain, now with nothing listening at the server address.
        DownActivity e = Robolectric.buildActivity(DownActivity.class, i).setup().get();
        Host.waitFor(() -> "出错信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接出错!请检查网络", shadowOf(a).getMessage().toString());
        click(a);
        assertTrue(e.isFinishing());
    }

    /** A folder, then a single file, to a local FTP server; the callers' remote folder "\". */
    @Test
    public void ftpUpload() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        FtpServer s = ftpServer(home);
        try {
            File dir = Files.createTempDirectory("collect").toFile();
            FileUtil.write(dir + "/a.txt", "abc");
            FileUtil.write(dir + "/b.txt", "de");
            FTP ftp = new FTP("127.0.0.1:" + port(s), "vpad", "pw");
            ftp.openConnect();
            // A single backslash as remote folder; the files land directly in the home folder.
            Result r = ftp.uploading(dir, "\\");
            assertTrue(r.isSucceed());
            // The Result's size is the total sent: 3 bytes of a.txt plus 2 of b.txt.
            assertEquals(5, r.getSize());
            assertEquals("abc", new String(Files.readAllBytes(new File(home, "a.txt").toPath())));
            assertEquals("de", new String(Files.readAllBytes(new File(home, "b.txt").toPath())));
            FileUtil.write(dir + "/c.txt", "fghi");
            r = ftp.uploading(new File(dir, "c.txt"), "\\");
            assertTrue(r.isSucceed());
            assertEquals(4, r.getSize());
            assertEquals("fghi", new String(Files.readAllBytes(new File(home, "c.txt").toPath())));
            ftp.closeConnect();
        } finally {
            s.stop();
        }
    }

    /** A wrong password fails to open; a user without write permission gets a failed Result. */
    @Test
    public void ftpFailures() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        FtpServer s = ftpServer(home);
        try {
            try {
                // The AssertionError is not an IOException, so it escapes the catch and fails the
                // test if the login is accepted.
                new FTP("127.0.0.1:" + port(s), "vpad", "wrong").openConnect();
                throw new AssertionError("login accepted");
            } catch (IOException expected) {
            }
            File f = Files.createTempFile("collect", ".txt").toFile();
            FileUtil.write(f.getPath(), "abc");
            // The right password, but a user without write permission.
            FTP ftp = new FTP("127.0.0.1:" + port(s), "reader", "pw");
            ftp.openConnect();
            assertFalse(ftp.uploading(f, "\\").isSucceed());
            assertFalse(new File(home, f.getName()).exists());
            ftp.closeConnect();
        } finally {
            s.stop();
        }
    }

    private static FtpServer ftpServer(File home) throws Exception {
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // port() reads the port actually bound after start.
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        UserManager um = new PropertiesUserManagerFactory().createUserManager();
        for (String name : new String[] {"vpad", "reader"}) {
            BaseUser u = new BaseUser();
            u.setName(name);
            u.setPassword("pw");
            u.setHomeDirectory(home.getPath());
            // Only vpad may write; reader has no authorities, so the server refuses its uploads.
            if (name.equals("vpad"))
                u.setAuthorities(Collections.singletonList(new WritePermission()));
            um.save(u);
        }
        sf.setUserManager(um);
        FtpServer s = sf.createServer();
        s.start();
        return s;
    }

    private static int port(FtpServer s) {
        // The FtpServer interface has no listener accessor, hence the cast to the DefaultFtpServer
        // that ftpServer built.
        return ((DefaultFtpServer) s).getListener("default").getPort();
    }

    /** An address on this machine where nothing listens. */
    private static String unreachable() throws IOException {
        // Binds a free port and closes it on return, so the address names a port with no listener.
        try (ServerSocket ss = new ServerSocket(0)) {
            return "http://127.0.0.1:" + ss.getLocalPort();
        }
    }
}
