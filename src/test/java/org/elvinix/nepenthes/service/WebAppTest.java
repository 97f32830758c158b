/*
 * Runs the real web app in an embedded Jetty once per test class and gives subclasses a post
 * helper. startServer must run before any post, because post builds its URL from base, which holds
 * the port Jetty picked.
 */
package org.elvinix.nepenthes.service;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts src/main/webapp, with its web.xml and jetty-env.xml, in an embedded Jetty on a free port
 */
public abstract class WebAppTest {
    static final String PASSWORD = "servicePassword=nepenthes";
    private static Server server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes Jetty bind any free port; the chosen port is read back from the connector
        // after start.
        server = new Server(0);
        // EnvConfiguration reads jetty-env.xml and PlusConfiguration binds its entries into JNDI;
        // both are added after FragmentConfiguration.
        Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
                "org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/nepenthes");
        // Classes load from the test classpath first, so the web app runs the classes built for
        // the tests.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/nepenthes/";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * POST a body to a service as a client would, and return the answer
     */
    static String post(String service, String query, String contentType, byte[] body) throws IOException, InterruptedException {
        // The query is appended as given, so callers must URL-encode their own values.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + service + "?" + query))
                .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
