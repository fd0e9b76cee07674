/*
 * Serves files from a local HttpServer and checks SimpleFileDownloadThread's queue: tasks are
 * fetched in the order queued, each callback gets whether the data matched its MD5 together with
 * the bytes, and a failed fetch gets an empty array. A task queued with the stop flag ends the
 * thread after its callback, so tasks queued behind it are never fetched. A latch of four waits
 * for the four callbacks before the results are checked.
 */
package com.game.featured.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SimpleFileDownloadThreadTest {

    private static final byte[] FRUIT = "fruit".getBytes(StandardCharsets.US_ASCII);
    private static final String FRUIT_MD5 = "e0deff349b2c61f5f796ccaa344a4930"; // printf fruit | md5sum

    @Test
    public void downloadsQueuedFilesInOrderChecksMd5AndStopsAfterFlaggedTask() throws Exception {
        List<String> requested = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            if (path.equals("/missing")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, FRUIT.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(FRUIT);
                }
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, Object[]> results = new ConcurrentHashMap<>();
            CountDownLatch done = new CountDownLatch(4);
            SimpleFileDownloadThread thread = new SimpleFileDownloadThread();
            thread.init();
            int down;
            // Binds a socket and closes it, leaving a port that nothing listens on.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                down = closed.getLocalPort();
            }
            // the last task's server is down: it is told as invalid and its stop flag still ends the thread
            for (String[] t : new String[][] {{"/good", FRUIT_MD5}, {"/bad", "0123"}, {"/missing", FRUIT_MD5}, {"/down", FRUIT_MD5}}) {
                String name = t[0];
                String url = (name.equals("/down") ? "http://127.0.0.1:" + down : base) + name;
                // The last argument, the stop flag, is true only for /down, the last of the four.
                thread.downloadFileToMemoryAsync(url, t[1], (valid, data) -> {
                    results.put(name, new Object[] {valid, data});
                    done.countDown();
                }, name.equals("/down"));
            }
            // Queued behind the stopping task, so it is never requested.
            thread.downloadFileToMemoryAsync(base + "/after-stop", FRUIT_MD5, (valid, data) -> { }, false);

            assertTrue(done.await(20, TimeUnit.SECONDS));
            thread.join(5000);
            assertFalse(thread.isAlive());
            // /down never reached the server and /after-stop was never sent, so only three paths
            // were seen, in queue order.
            assertEquals(Arrays.asList("/good", "/bad", "/missing"), requested);
            assertEquals(true, results.get("/good")[0]);
            assertArrayEquals(FRUIT, (byte[]) results.get("/good")[1]);
            // /bad got the same bytes, but its MD5 does not match them, so it is not valid.
            assertEquals(false, results.get("/bad")[0]);
            assertEquals(false, results.get("/missing")[0]);
            assertEquals(0, ((byte[]) results.get("/missing")[1]).length);
            assertEquals(false, results.get("/down")[0]);
            assertEquals(0, ((byte[]) results.get("/down")[1]).length);
        } finally {
            server.stop(0);
        }
    }
}
