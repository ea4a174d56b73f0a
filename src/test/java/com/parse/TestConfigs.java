/*
 * Test Application that gives Parse a fresh start for each Robolectric application and can stall
 * server requests. onCreate grants the network-state permission, tears down any Parse left over
 * from an earlier test, and lets Configs initialize it. It then forces the eventually queue into
 * existence. holdRequests replaces the REST client's OkHttp client with one whose interceptor
 * waits on a latch.
 */
package com.parse;

import android.Manifest;

import com.fennevio.fennevio.Configs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application for tests: Robolectric builds a new one per test while Parse keeps its
 * state in the JVM, so Parse is reset before the app initializes it again.
 */
public class TestConfigs extends Configs {
    @Override
    public void onCreate() {
        // Parse's command cache needs it; Robolectric grants no permission of the manifest
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // destroy() is called only after a successful initialize, because Parse's static state
        // outlives each test in the same JVM.
        if (Parse.isInitialized()) Parse.destroy();
        super.onCreate();
        // Made now, while the permission holds: left to initialize's background task, it may be made
        // after this test has ended and its permission is gone, and destroy() then fails on it
        Parse.getEventuallyQueue();
    }

    /** Holds this test's later requests to the server until the latch opens, or ten seconds pass. */
    public static void holdRequests(final CountDownLatch open) throws Exception {
        ParseHttpClient client = ParsePlugins.get().restClient();
        // The OkHttp client is private to ParseHttpClient, so it is swapped through reflection.
        // newBuilder keeps its existing settings and adds only the interceptor.
        Field okHttp = ParseHttpClient.class.getDeclaredField("okHttpClient");
        okHttp.setAccessible(true);
        okHttp.set(client, ((OkHttpClient) okHttp.get(client)).newBuilder().addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                try {
                    // On a timeout, await returns false and the request still goes ahead; only an
                    // interrupt fails it, as an IOException.
                    open.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return chain.proceed(chain.request());
            }
        }).build());
    }
}
