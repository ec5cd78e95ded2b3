/*
 * Starts the python3 stub server once per JVM and publishes its base URL in the stub.server system
 * property, so later calls return that URL without starting another process. start is
 * synchronized, so callers racing on the first start still share one process.
 */
package com.mp3.freedownload.musicdownloader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.File;

/** Starts stubs/server/server.py once per test JVM and points the app at it (system property stub.server). */
public final class StubServer {
    public static final String PROPERTY = "stub.server";

    private StubServer() {}

    public static synchronized String start() throws Exception {
        String url = System.getProperty(PROPERTY);
        // Once the property is set, whether by an earlier call or by a test, it is returned as is.
        if (url != null) return url;
        // The server's error output is merged into its standard output, so a startup error is the
        // first line read below.
        final Process process = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), "0")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line = out.readLine();
        // The first line must announce the address; any other line, or end of output, aborts with
        // that line in the message.
        if (line == null || !line.startsWith("listening on ")) throw new IllegalStateException("stub server: " + line);
        // The hook destroys the server when the JVM exits, so the process does not outlive the
        // tests.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        url = line.substring("listening on ".length()).trim();
        System.setProperty(PROPERTY, url);
        return url;
    }
}
