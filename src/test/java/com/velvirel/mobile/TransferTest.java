/*
 * Checks uploadFile, downloadFile and callAjax against a local HttpServer on a free port. One
 * handler routes requests by raw path: /up records each multipart body, /slow blocks until the
 * test releases it, and /echo answers the method, query and body as JSON. Any other path is served
 * from the files map, keyed by "path?query", or gets a 404 when absent. A cached thread pool lets
 * a blocked /slow request coexist with other requests. The static helpers await, sent and
 * dialogMessage poll the main looper and the recorded scripts, and PushTest uses await as well.
 */
package com.velvirel.mobile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import com.sun.net.httpserver.HttpServer;
import com.velvirel.testing.AppRobolectricRunner;
import com.velvirel.testing.Page;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRobolectricRunner.class)
public class TransferTest {
    private HttpServer server;
    private BaseActivity activity;
    private String base;
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, String> files = new ConcurrentHashMap<>(); // "path?query" -> body
    /**
     * slowArrived completes once a /slow request reaches the server; slowRelease holds that
     * request until the test completes it.
     */
    private final CompletableFuture<Void> slowArrived = new CompletableFuture<>();
    private final CompletableFuture<Void> slowRelease = new CompletableFuture<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The whole body is read before answering, so uploads are recorded complete.
            String in = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String out;
            if (path.equals("/up")) {
                uploads.add(in);
                out = "{}";
            } else if (path.equals("/slow")) {
                slowArrived.complete(null);
                // Blocks this handler thread only; the thread pool serves other requests
                // meanwhile.
                slowRelease.join();
                out = "{}";
            } else if (path.equals("/echo")) {
                // The JSON is built by hand, escaping only quotes. An absent query prints as
                // "null", which the callAjax expectations rely on.
                out = "{\"method\":\"" + ex.getRequestMethod() + "\",\"query\":\"" + query + "\",\"body\":\"" + in.replace("\"", "\\\"") + "\"}";
            } else {
                // Rebuilds the files key, for example "/d/" with query "list=true" gives
                // "/d/?list=true". The raw path keeps percent-encoding, so "%20" must appear in
                // the key.
                out = files.get(query == null ? path : path + "?" + query);
            }
            byte[] bytes = out == null ? new byte[0] : out.getBytes(UTF_8);
            // A length of -1 tells HttpExchange there is no body (0 would mean chunked), so a
            // missing file gets an empty 404.
            ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        // Without its own executor, the server would run handlers one at a time, and /slow would
        // hold up /echo.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Page.start().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each time so that
     * posted callbacks run. It then idles once more and checks, listing every script if it times
     * out.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Page.idle();
            Thread.sleep(25);
        }
        Page.idle();
        assertTrue("timed out " + Page.scripts(), done.getAsBoolean());
    }

    static boolean sent(String script) {
        return Page.scripts().contains(script);
    }

    static String dialogMessage() {
        // Reads the latest dialog as a ProgressDialog; String.valueOf turns a null message into
        // "null".
        return String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void uploadFileSendsEachFileWithAppIdAndCustomPath() throws Exception {
        File dir = Files.createTempDirectory("up").toFile();
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        Files.write(a.toPath(), "content-a".getBytes(UTF_8));
        Files.write(b.toPath(), "content-b".getBytes(UTF_8));
        // The value is "url|appId|files|customPath", with the files separated by ';'.
        Page.call("uploadFile", base + "/up|app7|" + a + ";" + b + "|docs/in");
        // The completion callback for b, the last file, is awaited; by then both bodies are
        // recorded, a before b.
        String done = "javascript:application.onFileTransCompletion(\"" + b + "\");";
        await(() -> sent(done));
        assertEquals(2, uploads.size());
        for (int i = 0; i < 2; i++) {
            String body = uploads.get(i);
            // Each file is sent with its own appId and customPath form fields.
            assertTrue(body, body.contains("name=\"appId\"") && body.contains("app7"));
            assertTrue(body, body.contains("name=\"customPath\"") && body.contains("docs/in"));
            assertTrue(body, body.contains("filename=\"" + (i == 0 ? "a" : "b") + ".txt\"")
                    && body.contains(i == 0 ? "content-a" : "content-b"));
        }
    }

    @Test
    public void downloadFileOfAFileAndOfAFolderListing() throws Exception {
        // Downloads are saved under the data directory's download folder.
        String download = activity.dataDir + "/download/";
        files.put("/f/one.txt", "first file");
        Page.call("downloadFile", base + "/f/one.txt");
        // JSONObject.quote builds the path with the same escaping the app uses in its callback.
        await(() -> sent("javascript:application.onFileTransCompletion(" + JSONObject.quote(download + "one.txt") + ");"));
        assertEquals("first file", new String(Files.readAllBytes(new File(download, "one.txt").toPath()), UTF_8));
        // The progress dialog is left showing 100.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        // A URL ending in '/' is a folder. The app fetches "?list=true", gets a JSON array of
        // names, and downloads each one into download/docs, the part after '|'.
        files.put("/d/?list=true", "[\"x.txt\",\"y \\\"z\\\".txt\"]");
        files.put("/d/x.txt", "xx");
        // The name y "z".txt is requested percent-encoded but saved under its literal name.
        files.put("/d/y%20%22z%22.txt", "yz");
        Page.call("downloadFile", base + "/d/|docs");
        await(() -> sent("javascript:application.onFileTransCompletion(" + JSONObject.quote(download + "docs/y \"z\".txt") + ");"));
        assertEquals("xx", new String(Files.readAllBytes(new File(download, "docs/x.txt").toPath()), UTF_8));
        assertEquals("yz", new String(Files.readAllBytes(new File(download, "docs/y \"z\".txt").toPath()), UTF_8));
    }

    @Test
    public void downloadFileReportsErrorsInTheDialog() throws Exception {
        String download = activity.dataDir + "/download/";
        // "../evil.txt" would point outside the target folder. It is served at /evil.txt, so only
        // the name check keeps it out.
        files.put("/e/?list=true", "[\"ok.txt\",\"../evil.txt\"]");
        files.put("/e/ok.txt", "ok");
        files.put("/evil.txt", "evil");
        Page.call("downloadFile", base + "/e/|safe");
        await(() -> dialogMessage().startsWith("发生错误:"));
        // The dialog shows the error prefix followed by the exception text.
        assertEquals("发生错误:Invalid file name: ../evil.txt", dialogMessage());
        assertFalse(new File(download, "evil.txt").exists());

        int before = Page.scripts().size();
        // A 404 shows the error in the dialog and loads no callback, so the script count stays
        // unchanged.
        Page.call("downloadFile", base + "/missing.txt");
        await(() -> dialogMessage().startsWith("发生错误:"));
        assertEquals(before, Page.scripts().size());
    }

    @Test
    public void callAjaxAsyncGetAndPostAndSynchronous() throws Exception {
        // On a GET, param becomes the query a=1; async answers use a double-quoted request id.
        Page.call("callAjax", "{requestId:'r1',url:'" + base + "/echo',param:{a:'1'}}");
        await(() -> sent("javascript:application.callAjaxResult(\"r1\",{\"success\":true,"
                + "\"data\":{\"method\":\"GET\",\"query\":\"a=1\",\"body\":\"\"}});"));
        // A POST sends param form-encoded, with the space as '+', and carries no query.
        Page.call("callAjax", "{requestId:'r2',url:'" + base + "/echo',method:'POST',param:{b:'x y'}}");
        await(() -> sent("javascript:application.callAjaxResult(\"r2\",{\"success\":true,"
                + "\"data\":{\"method\":\"POST\",\"query\":\"null\",\"body\":\"b=x+y\"}});"));
        // postbody sends param as a JSON body with a POST, and the Chinese text must come through
        // intact.
        Page.call("callAjax", "{requestId:'r6',url:'" + base + "/echo',method:'postbody',param:{n:'张三'}}");
        await(() -> sent("javascript:application.callAjaxResult(\"r6\",{\"success\":true,"
                + "\"data\":{\"method\":\"POST\",\"query\":\"null\",\"body\":\"{\\\"n\\\":\\\"张三\\\"}\"}});"));
        // async:'false' answers before call returns, so no wait is needed; this result quotes the
        // id with single quotes.
        Page.call("callAjax", "{requestId:'r3',async:'false',url:'" + base + "/echo',param:{c:'3'}}");
        assertEquals("javascript:application.callAjaxResult('r3',{\"success\":true,"
                + "\"data\":{\"method\":\"GET\",\"query\":\"c=3\",\"body\":\"\"}});", Page.lastScript());

        // a synchronous request while an async one still waits: both answered
        Page.call("callAjax", "{requestId:'r4',url:'" + base + "/slow'}");
        // Waits until the server is holding r4, so r5 really overlaps it.
        await(slowArrived::isDone);
        Page.call("callAjax", "{requestId:'r5',async:'false',url:'" + base + "/echo'}");
        // r5 is answered while r4 is still blocked, so a synchronous call does not wait behind a
        // pending async one.
        assertEquals("javascript:application.callAjaxResult('r5',{\"success\":true,"
                + "\"data\":{\"method\":\"GET\",\"query\":\"null\",\"body\":\"\"}});", Page.lastScript());
        // Releases r4, whose empty {} response arrives as data {}.
        slowRelease.complete(null);
        await(() -> sent("javascript:application.callAjaxResult(\"r4\",{\"success\":true,\"data\":{}});"));
    }
}
