// Stand-in for the update / car-data HTTP server (app version list and APK, car list and car-data zips, VCI firmware, web pages).
package com.quabetia.vpad.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves, relative to the code's server addresses (their scheme, host and port replaced by vpad.server):
 * MainMenuAtivy /apkupd/, YTOMain /, VCIupdate and DownActivity /ZSUPD/Z4KJEV/, DownFragment /ZYALL/.
 * Data files come from stubs/server/, the engine stand-in from target/stubs/libDiag.so (both relative to
 * the working folder, the project root under Maven).
 */
public class UpdateServer {
    static final File DIR = new File("stubs/server");
    static final File ENGINE = new File("target/stubs/libDiag.so");
    static final String VCI = "/ZSUPD/Z4KJEV/";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mNQSDiAFTEMLQkAGplQAUPYyIYAAAAASUVORK5CYII=");
    static final byte[] APK = "APK stand-in\n".getBytes(StandardCharsets.US_ASCII);

    private HttpServer server;

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL, e.g. http://127.0.0.1:8056. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        try {
            body = serve(path);
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        if (path.endsWith(".html"))
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** The body for a path, or null (404). */
    byte[] serve(String p) throws Exception {
        if (p.equals("/video.html"))
            return page("视频信息");
        if (p.equals("/repair.html"))
            return page("维修管理");
        // App update: MainMenuAtivy and YTOMain read element 26 of appver, then fetch its appname.
        if (p.equals("/appver") || p.equals("/apkupd/appver"))
            return file("appver");
        String apk = new JSONArray(text("appver")).getJSONObject(26).getString("appname");
        if (p.equals("/" + apk) || p.equals("/apkupd/" + apk))
            return APK;
        // VCI firmware: VCIupdate reads vciver, then fetches the appname of element 1, 2 or 3.
        if (p.equals(VCI + "vciver"))
            return file("vciver");
        JSONArray vci = new JSONArray(text("vciver"));
        for (int i = 0; i < vci.length(); i++)
            if (p.equals(VCI + vci.getJSONObject(i).getString("appname")))
                return file("vci.hex");
        // Car data: DownActivity's z4cfev.json and DownFragment's EVupd.json, then downPath + fileName.
        if (p.equals(VCI + "z4cfev.json") || p.equals("/ZYALL/EVupd.json"))
            return text("cars.json").getBytes(Charset.forName("GB2312"));
        String name = p.startsWith(VCI) ? p.substring(VCI.length()) : p.startsWith("/ZYALL/") ? p.substring(7) : null;
        JSONArray cars = new JSONArray(text("cars.json"));
        for (int i = 0; i < cars.length(); i++)
            if (cars.getJSONObject(i).getString("fileName").equals(name))
                return zip(cars.getJSONObject(i));
        return null;
    }

    /** <car>/init.xml, <car>/car.png, the ABS RAM program <car>/abs_ram.hex and, once built, <car>/libDiag.so; <car> is fileName without its extension. */
    private byte[] zip(JSONObject car) throws Exception {
        String fileName = car.getString("fileName");
        String dir = fileName.substring(0, fileName.lastIndexOf('.')) + "/";
        String xml = String.format(text("init.xml"), car.getString("carName"), car.getString("version"));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            entry(zos, dir + "init.xml", xml.getBytes(StandardCharsets.UTF_8));
            entry(zos, dir + "car.png", PNG);
            entry(zos, dir + "abs_ram.hex", file("vci.hex"));
            if (ENGINE.isFile())
                entry(zos, dir + "libDiag.so", Files.readAllBytes(ENGINE.toPath()));
        }
        return bos.toByteArray();
    }

    private static void entry(ZipOutputStream zos, String name, byte[] data) throws IOException {
        zos.putNextEntry(new ZipEntry(name));
        zos.write(data);
        zos.closeEntry();
    }

    private static byte[] page(String title) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(DIR, name).toPath());
    }

    private static String text(String name) throws IOException {
        return new String(file(name), StandardCharsets.UTF_8);
    }
}
