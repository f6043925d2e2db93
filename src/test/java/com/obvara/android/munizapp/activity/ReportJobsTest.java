package com.obvara.android.munizapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.StandInServer;
import com.obvara.android.munizapp.Wait;
import com.obvara.android.munizapp.adapter.ReportPagerAdapter;
import com.obvara.android.munizapp.model.Issue;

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
}
