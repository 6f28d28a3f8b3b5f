package com.lorvilia.caihongtoforcustomer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvilia.caihongtoforcustomer.util.country.CountrySortModel;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Helpers shared by the Robolectric tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until cond holds: async results reach the main thread only while it idles. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the backend stand-in on a free port and points the app at it. */
    public static BackendServer backend() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("site.base.url", server.baseUrl());
        return server;
    }

    /**
     * Serves body under path from a local server that HttpURLConnection reaches as its http proxy,
     * so the app's fixed addresses load from this machine; close() stops it and drops the proxy.
     */
    public static AutoCloseable serveThroughProxy(String path, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return () -> {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        };
    }

    /** MyApplication appends the country list on every onCreate; keep one copy. */
    public static void trimCountries() {
        List<CountrySortModel> all = MyApplication.getAllCountryList();
        int n = MyApplication.getContext().getResources().getStringArray(R.array.country_code_list_ch).length;
        all.subList(0, all.size() - n).clear();
    }
}
