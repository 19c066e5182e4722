/*
 * Runs GetAppJar.main against a throwaway HTTP server on the loopback address, then checks three
 * things. The downloaded bytes must match what was served. The repo built from the destination
 * must list the placeholder tool. A second download must leave an edited descriptor alone.
 */
package com.selnolia.tools.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Downloading a tool jar from a local HTTP server writes the sample descriptor beside it once.
 */
public class GetAppJarTest extends ToolRepoFixture {

    @Test
    public void downloadsJarAndWritesSampleDescriptorOnce() throws Exception {
        // The served body is a jar with neither descriptor nor class, so only the downloader can
        // add a descriptor.
        final byte[] served = Files.readAllBytes(jar(tmp.newFile("served.jar"), null, null).toPath());
        // Port 0 lets the system pick a free port, which is read back when building the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/repo/hello-1.0.jar", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Declaring the exact body length lets the client read the response to its end.
                exchange.sendResponseHeaders(200, served.length);
                OutputStream body = exchange.getResponseBody();
                body.write(served);
                body.close();
            }
        });
        server.start();
        File dest = new File(tmp.getRoot(), "dest");
        // The second argument is a directory; the saved file takes the url's last segment,
        // hello-1.0.jar.
        String[] args = {"http://127.0.0.1:" + server.getAddress().getPort() + "/repo/hello-1.0.jar"
                , dest.getPath()};
        try {
            GetAppJar.main(args);
            assertArrayEquals(served, Files.readAllBytes(new File(dest, "hello-1.0.jar").toPath()));
            System.setProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY, dest.getPath());
            // The placeholder name can only come from the sample descriptor written beside the
            // jar.
            assertTrue(LaunchRepo.createRepo().containsKey("EDIT-tool-name"));

            File xml = new File(dest, "hello-1.0.xml");
            write(xml, "edited");
            // A second download with the same arguments must not overwrite the existing
            // descriptor.
            GetAppJar.main(args);
            assertEquals("edited", read(xml));
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            server.stop(0);
        }
    }
}
