/*
 * Receives GCM registration ids and push messages. Each new registration id is subscribed with the
 * user's preferred language. The service itself is the callback, so the outcome only reaches the
 * log through onSubscribed or onUnsubscribed. A push is copied field by field from the intent
 * extras into a PushNotification. That object rides in the notification's tap intent to
 * ReportDetailActivity.
 */
package com.obvara.android.munizapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.logging.core.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.obvara.android.munizapp.activity.ReportDetailActivity;
import com.obvara.android.munizapp.model.PushNotification;
import com.obvara.android.munizapp.remote.SubscribeCallback;
import com.obvara.android.munizapp.remote.SubscribeRequest;
import com.obvara.android.munizapp.util.PreferencesHelper;

/**
 * Receives what GCM hands the app: a new registration id is subscribed to the municipality's push
 * notifications, as MainActivity does with a stored one, and a push message is posted as a
 * notification that opens its report.
 */
public class GCMIntentService extends GCMBaseIntentService implements SubscribeCallback {
    private static Log LOG = Log.getLog(GCMIntentService.class);

    @Override
    protected void onRegistered(Context context, String registrationId) {
        LOG.debug("Subscribing GCM registration id: " + registrationId);
        // The SubscribeRequest is built and used in one step. The language comes from
        // PreferencesHelper at the moment of registration, not from any value stored here.
        new SubscribeRequest(context).subscribe(this, registrationId, PreferencesHelper.getPreferredLanguage(context));
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        PushNotification push = new PushNotification();
        push.setFrom(intent.getStringExtra("from"));
        push.setCollapseKey(intent.getStringExtra("collapse_key"));
        push.setAlert(intent.getStringExtra("alert"));
        push.setMunicipalityId(intent.getStringExtra("municipalityid"));
        push.setIssueId(intent.getStringExtra("issueId"));

        // The intent is started from a service context, not from an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK. ReportDetailActivity reads the whole PushNotification from the
        // EXTRA_PUSH_MESSAGE extra.
        Intent open = new Intent(context, ReportDetailActivity.class)
                .putExtra("com.obvara.android.munizapp.EXTRA_PUSH_MESSAGE", push)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent take this push's extras. The
        // notification id is derived from the issue id, so a second push for the same issue
        // replaces the first notification, while pushes for different issues stack. A missing
        // issue id becomes the string "null" and shares one id.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_actionbar_munizapp)
                .setContentTitle(context.getString(R.string.label_app_name))
                .setContentText(push.getAlert())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .getNotification();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(String.valueOf(push.getIssueId()).hashCode(), notification);
    }

    @Override
    public void onSubscribed() {
        LOG.debug("Subscription SUCCESS");
    }

    @Override
    public void onUnsubscribed() {
        LOG.warn("Subscription FAILED");
    }
}
