/*
 * Covers what a user can do starting from a report: voting and undoing, the map of closest
 * reports, choosing a location for a new report, search suggestions, the photo gallery,
 * attachments, and banners that follow connectivity. Helpers in this class and in MainActivityTest
 * build each screen from the intent the previous screen started, which mirrors how a user moves
 * through the app. The device's location and connectivity are driven through the Robolectric
 * shadows of the system services, and every asynchronous result is awaited with Wait. The
 * listRebuilt test stops the rule's server and starts a new one on the same port, replacing the
 * rule's server field.
 */
package com.obvara.android.munizapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.StandInServer;
import com.obvara.android.munizapp.Wait;
import com.obvara.android.munizapp.adapter.ReportPagerAdapter;
import com.obvara.android.munizapp.fragment.LocationFragment;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.GeoLocation;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.storage.ObjectStore;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.MunicipalityServer;

/** The report jobs that start from a report: vote, gallery, attachment, maps, location, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Each test gets a running server on the same port, and the app's base URL and user id point
     * at it.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    /** Opens the first report of Lakeside's recent list, as a tap on it does. */
    private static Intent openFirstRecentReport(MainActivity activity) {
        // Waits until the recent list holds 20 reports, then clicks position 1. Position 0 is the
        // pull-to-refresh header. Returns the intent for the detail screen that the main screen
        // started for a result.
        MainActivityTest.choose(activity, "Lakeside");
        MainActivityTest.reports(activity, 1, 20);
        ListView list = ((PullToRefreshListView) ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(1)
                .getView().findViewById(R.id.lvPopularReports)).getRefreshableView();
        list.performItemClick(null, 1, 1);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void voteAndUndoReachTheServerAndTheListsRefreshAfterAVote() {
        final MainActivity activity = MainActivityTest.start();
        Intent open = openFirstRecentReport(activity);
        final ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        final TextView voteMenu = detail.getVoteMenu();
        // The server's vote count before any click is the baseline. Each vote adds one to it, and
        // each undo takes one away.
        final int votes = standIn.server.report("21").votes;
        assertEquals(detail.getString(R.string.menu_vote), voteMenu.getText().toString());

        // Each click flips the menu between vote and undo once the server has answered. The
        // asserts check that the server's count follows: up one, then back to the baseline.
        voteMenu.performClick();
        Wait.until(() -> detail.getString(R.string.menu_undo).equals(voteMenu.getText().toString()));
        assertEquals(votes + 1, standIn.server.report("21").votes);
        voteMenu.performClick();
        Wait.until(() -> detail.getString(R.string.menu_vote).equals(voteMenu.getText().toString()));
        assertEquals(votes, standIn.server.report("21").votes);
        // The third click leaves a vote in place, so the result handed back to the main screen has
        // a vote to reflect.
        voteMenu.performClick();
        Wait.until(() -> detail.getString(R.string.menu_undo).equals(voteMenu.getText().toString()));

        // Finishing sets the detail's result, and receiveResult passes it to the main screen. The
        // main screen then refreshes the list, where report 21 shows votes+1 and the user's vote.
        detail.finish();
        shadowOf(activity).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Wait.until(() -> {
            Issue first = MainActivityTest.reports(activity, 1, 1).get(0);
            return first.getVotes() == votes + 1 && first.isUserVoted();
        });
    }

    /** The device reports this position, as the host's location manager does. */
    static void locate(double latitude, double longitude) {
        // The GPS provider is enabled before the fix is simulated, and the fix carries the current
        // time and an accuracy of 10 m.
        LocationManager manager = (LocationManager) StandInServer.context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** The shown views under the group whose text is the given one, in drawing order. */
    private static List<View> withText(ViewGroup group, String text, List<View> found) {
        // Walks the tree depth first and collects every TextView with exactly this text that is
        // shown. Child groups are searched too, so views inside a hidden group are reached but
        // fail isShown. The found list is filled in place and also returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text) && child.isShown()) {
                found.add(child);
            } else if (child instanceof ViewGroup) {
                withText((ViewGroup) child, text, found);
            }
        }
        return found;
    }

    @Test
    public void closestReportsMapOpensAReportFromItsInfoWindow() {
        // The position is set before the screen starts, so the list of closest reports is loaded
        // around it.
        locate(54.7005, 20.4948);
        final MainActivity activity = MainActivityTest.start();
        MainActivityTest.choose(activity, "Lakeside");
        // Tab 0 holds the closest reports, and Pothole 21 is first because it lies at the device's
        // position.
        List<Issue> closest = MainActivityTest.reports(activity, 0, 20);
        assertEquals("Pothole 21", closest.get(0).getCaption()); // it lies at the device's position
        ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(0).getView().findViewById(R.id.rlMapButtonHolder).performClick();

        Intent mapIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        final ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map_container);
        // Until the marker is tapped, only the marker shows this text. Tapping it opens an info
        // window with the same text, so two views match, and the window comes second in drawing
        // order.
        Wait.until(() -> withText(mapView, "Pothole 21", new ArrayList<View>()).size() == 1);
        withText(mapView, "Pothole 21", new ArrayList<View>()).get(0).performClick(); // the marker
        List<View> markerAndWindow = withText(mapView, "Pothole 21", new ArrayList<View>());
        assertEquals(2, markerAndWindow.size());
        markerAndWindow.get(1).performClick(); // its info window

        Intent detail = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole Issue as a serializable extra, and its id is 21.
        assertEquals("21", ((Issue) detail.getSerializableExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT")).getId());
    }

    /** Lakeside, as the create screen is given it. */
    private Brand lakeside() {
        // Municipality 1 with the server's URL for it, which matches what standIn.choose(1)
        // stores. The create and picker screens read it from the extra.
        return new Brand(1, "Lakeside", standIn.server.url() + "municipalities/1/", null, true, false, null,
                new GeoLocation(54.70, 20.50, 8000), null, null);
    }

    @Test
    public void pickedLocationComesBackToTheCreateScreen() {
        locate(54.7005, 20.4948);
        // This stores municipality 1 and its URL the way the menu does, since this test skips the
        // main screen.
        standIn.choose(1);
        Intent create = new Intent(StandInServer.context(), CreateReportActivity.class)
                .putExtra("com.obvara.android.munizapp.activity.EXTRA_MUNICIPALITY", lakeside());
        final CreateReportActivity form = Robolectric.buildActivity(CreateReportActivity.class, create).setup().get();
        form.findViewById(R.id.llLocationEdit).performClick();

        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        final MapSelectLocationActivity picker = Robolectric.buildActivity(MapSelectLocationActivity.class, pick).setup().get();
        final LocationFragment map = (LocationFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");
        // The picker starts at the device's position set by locate.
        assertEquals(54.7005, map.getLocation().getLatitude(), 1e-9);

        // the marker is dragged to the north-east, where its address is looked up
        View mapView = map.getView();
        touch(mapView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mapView, MotionEvent.ACTION_MOVE, 150, 50);
        touch(mapView, MotionEvent.ACTION_UP, 200, 20);
        // The drag moves right and up on screen, which moves the location north and east of where
        // it started.
        final double latitude = map.getLocation().getLatitude();
        final double longitude = map.getLocation().getLongitude();
        assertTrue(latitude > 54.7005 && longitude > 20.4948);
        // The address is looked up off the main thread, so the test waits until the picker has
        // stored it.
        Wait.until(() -> picker.latestAddress != null);

        // Finishing sets the picker's result, and handing it to the form gives the form the
        // dragged location.
        picker.finish();
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) form.findViewById(R.id.etTitle)).setText("Loose paving stone");
        EditText description = (EditText) form.findViewById(R.id.etDescription);
        description.setText("By the bus stop");
        description.requestFocus();
        // The shadow's current focus is set as well, so the activity's getCurrentFocus returns the
        // description field when the report is sent.
        shadowOf(form).setCurrentFocus(description);
        shadowOf(form).clickMenuItem(5732);
        // Report 29 is the next id after the data file's 28. The send is asynchronous, so the test
        // waits for it to reach the server.
        Wait.until(() -> standIn.server.report("29") != null);
        MunicipalityServer.Report sent = standIn.server.report("29");
        // The coordinates that reach the server are the ones read from the map right after the
        // drag.
        assertEquals(latitude, sent.location.lat, 1e-9);
        assertEquals(longitude, sent.location.lon, 1e-9);
    }

    /**
     * Builds an address with one line, a country and coordinates. The picker shows it as "line,
     * country", as asserted below.
     */
    private static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setCountryName("Lakeland");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Test
    public void tappedSuggestionIsTheOneShown() {
        Intent pick = new Intent(StandInServer.context(), MapSelectLocationActivity.class)
                .putExtra("com.obvara.android.munizapp.activity.EXTRA_MUNICIPALITY", lakeside());
        MapSelectLocationActivity picker = Robolectric.buildActivity(MapSelectLocationActivity.class, pick).setup().get();
        // the geocoder's answer to the typed text
        picker.showSuggestions(picker.searchView, new ArrayList<Address>(Arrays.asList(
                address("Oak St 5", 54.70, 20.49), address("Elm St 9", 54.71, 20.51))));
        // The idle runs the work that showSuggestions posted, so the suggestions are in place
        // before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking suggestion 1 picks Elm St 9, so its text is stored as the address and the map
        // moves to its latitude of 54.71.
        new SearchSuggestionListener(picker).onSuggestionClick(1);
        assertEquals("Elm St 9, Lakeland", picker.latestAddress);
        LocationFragment map = (LocationFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");
        assertEquals(54.71, map.getLocation().getLatitude(), 1e-9);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event uses down and event times of 0 and no meta state. It is recycled after
        // dispatch so it goes back to the platform's event pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Opens the first recent report of Lakeside in its detail screen, once its messages are shown. */
    private static ReportDetailActivity openDetail(MainActivity activity) {
        // Waits until both message rows are shown, so the screen has finished loading before the
        // caller uses it.
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, openFirstRecentReport(activity)).setup().get();
        final LinearLayout messages = (LinearLayout) detail.findViewById(R.id.llMessageHolder);
        Wait.until(() -> messages.getChildCount() == 2);
        return detail;
    }

    @Test
    public void photoOpensTheGalleryWhichPagesThroughThePhotos() {
        ReportDetailActivity detail = openDetail(MainActivityTest.start());
        GridView photos = (GridView) detail.findViewById(R.id.gvReportDetailPhotos);
        // Tapping photo 1 opens the gallery with both photos, on item 1.
        photos.performItemClick(null, 1, 1);

        Intent open = shadowOf(detail).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Moving the pager to item 0 loads that photo's image asynchronously. Its drawable is 16
        // px wide.
        pager.setCurrentItem(0);
        final ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.ivImage);
        Wait.until(() -> first.getDrawable() != null);
        assertEquals(16, first.getDrawable().getIntrinsicWidth()); // street-light-1.png
    }

    @Test
    public void attachmentRowOpensTheAttachmentInTheWebView() {
        ReportDetailActivity detail = openDetail(MainActivityTest.start());
        // The attachment row sits in the second message row, under its attachment holder.
        LinearLayout attachments = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.llMessageHolder)).getChildAt(1)
                .findViewById(R.id.llAttachmentHolder);
        attachments.getChildAt(0).performClick();

        Intent open = shadowOf(detail).getNextStartedActivity();
        // the app shows documents through an online viewer over https, given the attachment's URL
        Uri shown = viewerUrl(open);
        assertEquals("https", shown.getScheme());
        assertEquals(standIn.server.url() + "files/repair-plan.txt", shown.getQueryParameter("url"));
        // a document URL with a query of its own reaches the viewer whole
        String withQuery = standIn.server.url() + "files/repair-plan.txt?version=2&lang=en";
        // The expected value keeps ? and & intact. If the URL were not encoded in the viewer's
        // query, version=2&lang=en would split into parameters of the viewer's own.
        assertEquals(withQuery, viewerUrl(new Intent(StandInServer.context(), AttachmentActivity.class)
                .putExtra("com.obvara.android.munizapp.activity.EXTRA_DOC_URL", withQuery)).getQueryParameter("url"));
    }

    /** The page that the attachment screen opened with this intent loads. */
    private static Uri viewerUrl(Intent open) {
        // The attachment screen loads its page into the WebView during setup, and the shadow
        // records the last URL it was asked to load.
        AttachmentActivity viewer = Robolectric.buildActivity(AttachmentActivity.class, open).setup().get();
        return Uri.parse(shadowOf((WebView) viewer.findViewById(R.id.wvAttachment)).getLastLoadedUrl());
    }

    /** The system tells the app that the connection is lost or back. */
    private static void connectivity(boolean connected) {
        // The shadow's network state is changed before the broadcast, so receivers that query the
        // manager see the new state. The idle then delivers the broadcast on the main looper.
        ConnectivityManager manager = (ConnectivityManager) StandInServer.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        StandInServer.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAndBannersFollowConnectivity() {
        MainActivity activity = MainActivityTest.start();
        MainActivityTest.choose(activity, "Lakeside");
        MainActivityTest.reports(activity, 1, 20);
        // The list's message, the detail's banner and the map's banner are all fetched before
        // connectivity changes, so the same three views are checked when the connection drops and
        // when it returns.
        View listMessage = ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(1).getView().findViewById(R.id.rlUserMessageHolder);
        ReportDetailActivity detail = openDetail(activity);
        View detailBanner = detail.findViewById(R.id.rlDataErrorMessage);
        // The map is opened from the detail's address, so three screens are alive at once when the
        // broadcast arrives.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent(detail)).setup().get();
        View mapBanner = map.findViewById(R.id.rlMapUserMessageHolder);

        // Losing the connection shows all three, and the list's message tells the user to check
        // the data connection. Getting it back hides all three again.
        connectivity(false);
        assertEquals(View.VISIBLE, listMessage.getVisibility());
        assertEquals(activity.getString(R.string.err_check_data_connection),
                ((TextView) listMessage.findViewById(R.id.tvUserMessage)).getText().toString());
        assertEquals(View.VISIBLE, detailBanner.getVisibility());
        assertEquals(View.VISIBLE, mapBanner.getVisibility());

        connectivity(true);
        assertEquals(View.GONE, listMessage.getVisibility());
        assertEquals(View.GONE, detailBanner.getVisibility());
        assertEquals(View.GONE, mapBanner.getVisibility());
    }

    @Test
    public void listRebuiltBeforeItsFirstLoadTriesAgain() throws Exception {
        // no recent reports of Lakeside are cached from an earlier run
        ObjectStore.getInstance(StandInServer.context()).removeObject(1, "com.obvara.android.munizapp.fragment.ID_STORE_RECENT_REPORTS_1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView menu = (ListView) screen.get().findViewById(R.id.lvMunicipality);
        // More than one menu row means the municipalities have loaded, so Lakeside can be chosen.
        Wait.until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1);
        standIn.server.stop(); // the server is out for the first load
        MainActivityTest.choose(screen.get(), "Lakeside");
        // The message holder shows once the first load has failed against the stopped server.
        Wait.until(() -> recentList(screen.get()).getView().findViewById(R.id.rlUserMessageHolder).isShown());
        // The new server reuses the old port because the app has kept the server's URLs, and it
        // replaces the rule's field so after() stops this one.
        standIn.server = MunicipalityServer.start(URI.create(standIn.server.url()).getPort(), new File("stubs/server/municipalities.json"));

        screen.recreate(); // the device turns
        // The rebuilt recent list loads again on its own and, with the server back, shows the 20
        // reports of the first page.
        Wait.until(() -> MainActivityTest.issues(recentList(screen.get())).size() == 20);
    }

    /** The recent reports tab that the pager shows. */
    private static Fragment recentList(MainActivity activity) {
        // The tag follows the "android:switcher:<pager id>:<position>" form that
        // FragmentPagerAdapter gives its fragments, so position 1 finds the recent list restored
        // with the recreated screen.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    /** The map the detail's address opens. */
    private static Intent mapIntent(ReportDetailActivity detail) {
        // Tapping the address starts the map as a plain activity, not for a result, and the map
        // screen is built from that intent.
        detail.findViewById(R.id.tvReportAddress).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }
}
