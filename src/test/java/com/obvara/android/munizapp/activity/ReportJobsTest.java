package com.obvara.android.munizapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.StandInServer;
import com.obvara.android.munizapp.Wait;
import com.obvara.android.munizapp.adapter.ReportPagerAdapter;
import com.obvara.android.munizapp.model.Issue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The report jobs that start from a report: vote, gallery, attachment, maps, location, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** Opens the first report of Lakeside's recent list, as a tap on it does. */
    private static Intent openFirstRecentReport(MainActivity activity) {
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
        final int votes = standIn.server.report("21").votes;
        assertEquals(detail.getString(R.string.menu_vote), voteMenu.getText().toString());

        voteMenu.performClick();
        Wait.until(() -> detail.getString(R.string.menu_undo).equals(voteMenu.getText().toString()));
        assertEquals(votes + 1, standIn.server.report("21").votes);
        voteMenu.performClick();
        Wait.until(() -> detail.getString(R.string.menu_vote).equals(voteMenu.getText().toString()));
        assertEquals(votes, standIn.server.report("21").votes);
        voteMenu.performClick();
        Wait.until(() -> detail.getString(R.string.menu_undo).equals(voteMenu.getText().toString()));

        detail.finish();
        shadowOf(activity).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Wait.until(() -> {
            Issue first = MainActivityTest.reports(activity, 1, 1).get(0);
            return first.getVotes() == votes + 1 && first.isUserVoted();
        });
    }

    /** The device reports this position, as the host's location manager does. */
    static void locate(double latitude, double longitude) {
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
        locate(54.7005, 20.4948);
        final MainActivity activity = MainActivityTest.start();
        MainActivityTest.choose(activity, "Lakeside");
        List<Issue> closest = MainActivityTest.reports(activity, 0, 20);
        assertEquals("Pothole 21", closest.get(0).getCaption()); // it lies at the device's position
        ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(0).getView().findViewById(R.id.rlMapButtonHolder).performClick();

        Intent mapIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        final ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map_container);
        Wait.until(() -> withText(mapView, "Pothole 21", new ArrayList<View>()).size() == 1);
        withText(mapView, "Pothole 21", new ArrayList<View>()).get(0).performClick(); // the marker
        List<View> markerAndWindow = withText(mapView, "Pothole 21", new ArrayList<View>());
        assertEquals(2, markerAndWindow.size());
        markerAndWindow.get(1).performClick(); // its info window

        Intent detail = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("21", ((Issue) detail.getSerializableExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT")).getId());
    }
}
