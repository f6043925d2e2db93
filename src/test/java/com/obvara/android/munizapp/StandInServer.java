package com.obvara.android.munizapp;

import android.content.Context;

import com.obvara.android.munizapp.util.LocationWatcher;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import server.MunicipalityServer;

/**
 * Starts the stand-in municipality server, with the data file's contents, on a loopback port and
 * points the app at it: the default base URL setting, and the user's stored id. The port is the
 * same for every test, as the app's stored caches keep the server's URLs from one test to the next.
 */
public class StandInServer extends ExternalResource {
    private static int port;
    public MunicipalityServer server;

    @Override
    protected void before() throws Throwable {
        server = MunicipalityServer.start(port, new File("stubs/server/municipalities.json"));
        port = URI.create(server.url()).getPort();
        System.setProperty("munizapp.baseUrl", server.url());
        PreferencesHelper.setUserId(context(), "resident-1");
        // the location watcher is a singleton bound to the first test's application
        Field watcher = LocationWatcher.class.getDeclaredField("instance");
        watcher.setAccessible(true);
        watcher.set(null, null);
    }

    @Override
    protected void after() {
        System.clearProperty("munizapp.baseUrl");
        server.stop();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes the municipality the chosen one, as the menu does. */
    public void choose(int municipality) {
        PreferencesHelper.setMunicipalityId(context(), String.valueOf(municipality));
        PreferencesHelper.setLatestMunicipalityUrl(context(), server.url() + "municipalities/" + municipality + "/");
    }
}
