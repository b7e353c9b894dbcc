/*
 * Holds the one StubServer that all test classes share. get starts it on first use, on the port of
 * the miralio.server URL, and is synchronized so two first callers cannot start two servers.
 */
package com.miralio;

import com.miralio.stubserver.StubServer;

import java.net.URI;

/**
 * The stub server that the tests share: started once, on the port that the build reserved and
 * handed to the app as the setting miralio.server.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start(URI.create(System.getProperty("miralio.server")).getPort());
        }
        return server;
    }
}
