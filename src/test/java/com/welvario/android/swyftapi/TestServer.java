package com.welvario.android.swyftapi;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

/**
 * Test helper, registered in pom.xml as a JUnit listener so that it runs before any test: makes
 * sure the stub server (stubs/server) answers at the address of the system property swyft.server,
 * which points the app at it. Without that property it starts one on a free loopback port and
 * sets the property; the process it starts ends with the JVM.
 */
public class TestServer extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    /** Returns the stub server's base URL once it accepts connections. */
    public static synchronized String start() throws Exception {
        String server = System.getProperty("swyft.server", "");
        if (server.isEmpty()) {
            try (ServerSocket socket = new ServerSocket(0)) {
                server = "http://127.0.0.1:" + socket.getLocalPort();
            }
            System.setProperty("swyft.server", server);
        }
        URL url = new URL(server);
        if (!listening(url)) {
            // a system property, not a static field: Robolectric loads this class once per sandbox
            if (System.getProperty("swyft.server.started") == null) {
                System.setProperty("swyft.server.started", "true");
                final Process process = new ProcessBuilder("java", "stubs/server/SwyftStubServer.java",
                        String.valueOf(url.getPort())).directory(new File(System.getProperty("basedir", ".")))
                        .redirectErrorStream(true)
                        .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "swyft-stub-server.log"))
                        .start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            }
            long end = System.currentTimeMillis() + 60000;
            while (!listening(url)) {
                if (System.currentTimeMillis() > end) throw new IOException("stub server did not start at " + server);
                Thread.sleep(200);
            }
        }
        return server;
    }

    /** GETs a path of the stub server and returns the body. */
    public static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static boolean listening(URL url) {
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
