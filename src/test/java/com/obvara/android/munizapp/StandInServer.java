package com.obvara.android.munizapp;

import android.content.Context;

import com.obvara.android.munizapp.util.LocationWatcher;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import server.MunicipalityServer;

/**
 * Starts the stand-in municipality server on a free loopback port and points the app at it: the
 * default base URL setting, and the given user's stored id.
 */
public class StandInServer extends ExternalResource {
    public MunicipalityServer server;

    @Override
    protected void before() throws Throwable {
        server = MunicipalityServer.start(0, new File("stubs/server/municipalities.json"));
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
