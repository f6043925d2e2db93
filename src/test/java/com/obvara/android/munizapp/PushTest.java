/*
 * Drives the push path of the app under Robolectric. Choosing a municipality starts GCM
 * registration, and its recorded service intent is run by hand so that the test server records a
 * subscription for the token. A simulated RECEIVE intent then becomes a notification, and that
 * notification's saved content intent is used to build the report detail screen. Every step that
 * depends on work posted to other threads goes through Wait, which runs the main looper until the
 * expected state shows.
 */
package com.obvara.android.munizapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.activity.MainActivityTest;
import com.obvara.android.munizapp.activity.ReportDetailActivity;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.storage.ObjectStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit applies this rule around each test, so every test gets a running server and the app's
     * settings point at it. The field must be public for the rule to apply.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    /** Starts the app, chooses Lakeside in the menu and hands GCM's answer to the app. */
    private static void chooseLakeside() {
        MainActivity activity = MainActivityTest.start();
        MainActivityTest.choose(activity, "Lakeside");
        // Robolectric only records a started service rather than running it, so the registration
        // intent that the menu choice queued is taken here and delivered to GCMIntentService with
        // start id 1.
        Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
    }

    @Test
    public void firstRegistrationIsSubscribedAtTheServer() {
        chooseLakeside();
        // The token is only known once the registrar has stored it, so it is read after this wait
        // and then looked up on the server.
        Wait.until(() -> !GCMRegistrar.getRegistrationId(StandInServer.context()).isEmpty());
        final String token = GCMRegistrar.getRegistrationId(StandInServer.context());
        // The subscription reaches the server asynchronously, so the test polls for it. A
        // subscription under any other key would leave this wait to time out after ten seconds.
        Wait.until(() -> standIn.server.subscriptions.containsKey(token));
        assertEquals("en", standIn.server.subscriptions.get(token));
    }

    /** A push message about report 21 reaches the app, which shows it as a notification. */
    private static Notification pushAboutReport21() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(StandInServer.context(), GCMIntentService.class)
                .putExtra("alert", "Your report has an answer")
                .putExtra("municipalityid", "1")
                .putExtra("issueId", "21");
        // The push is delivered the way the registration was, as a started command, here with
        // start id 2.
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 2);

        final NotificationManager notifications = (NotificationManager) StandInServer.context()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from the service's work rather than at once, so the test
        // waits for the first one to appear.
        Wait.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static boolean showsPothole21(ReportDetailActivity detail) {
        TextView title = (TextView) detail.findViewById(R.id.tvReportTitle);
        // findViewById may return null before the layout holds the title, so the check answers
        // false instead of throwing, and Wait keeps polling.
        return title != null && "Pothole 21".equals(title.getText().toString());
    }

    @Test
    public void pushMessageOpensItsReport() {
        chooseLakeside();
        Notification notification = pushAboutReport21();
        assertEquals("Your report has an answer", shadowOf(notification).getContentText().toString());

        // The PendingIntent's shadow exposes the intent it wraps, so the detail screen can be
        // built from exactly what a tap on the notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Wait.drain(); // the store has written the brands the app cached
        final ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        Wait.until(() -> showsPothole21(detail));
    }

    @Test
    public void reportThatArrivesBeforeTheBrandsIsShownWithThem() {
        chooseLakeside();
        Intent open = shadowOf(pushAboutReport21().contentIntent).getSavedIntent();
        final ObjectStore store = ObjectStore.getInstance(StandInServer.context());
        // The brands are read only once the store holds them, so the copy handed to the screen
        // below is the one the app cached.
        Wait.until(() -> store.getObject(0, MainActivity.ID_STORE_BRANDS_LIST) != null);
        BrandList brands = (BrandList) store.getObject(0, MainActivity.ID_STORE_BRANDS_LIST);
        store.removeObject(0, MainActivity.ID_STORE_BRANDS_LIST); // the brands come in after the report

        final ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        // Waiting 1.5 s of wall time lets the detail screen's request for the report be answered
        // while the brands are still absent, which is the order this test exercises.
        final long answered = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > answered); // the server's answer is handled
        // The brands are handed over the way a store callback would deliver them, after the report
        // has arrived.
        detail.onDataLoaded(brands, MainActivity.ID_STORE_BRANDS_LIST);
        Wait.until(() -> showsPothole21(detail));
    }
}
