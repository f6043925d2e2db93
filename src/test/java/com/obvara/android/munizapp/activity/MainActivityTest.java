/*
 * Exercises the main screen against the test server: the municipality menu, the report tabs and
 * their paging, sending a report through the type and category dialog and the create form, the
 * user's own reports, opening a report, and choosing a language. start, choose and reports are
 * shared with other tests, which build on the same order: start the screen, choose a municipality,
 * then wait for a tab's list. Each wait runs the main looper through Wait until the shown state
 * matches, so results posted from background work are in place before they are asserted.
 */
package com.obvara.android.munizapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.StandInServer;
import com.obvara.android.munizapp.Wait;
import com.obvara.android.munizapp.adapter.ReportPagerAdapter;
import com.obvara.android.munizapp.dialog.SelectTypeCategoryDialogFragment;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.MenuItemData;
import com.obvara.android.munizapp.remote.IssuesListCallback;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MunicipalityServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test starts with a fresh server on the same port, with the app's base URL and user id
     * set to it.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    /**
     * Builds the screen through the whole lifecycle with setup() and returns only once the menu
     * lists Lakeside. The municipalities come from the server, so callers can rely on the menu
     * holding them.
     */
    public static MainActivity start() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView menu = (ListView) activity.findViewById(R.id.lvMunicipality);
        // The adapter is null until the menu has been filled, so it is checked first to keep
        // position from throwing.
        Wait.until(() -> menu.getAdapter() != null && position(menu, "Lakeside") >= 0);
        return activity;
    }

    /**
     * Returns the position of the first Brand row with that exact name, or -1 when none has it.
     * Rows of other types, such as menu entries, are skipped.
     */
    private static int position(ListView menu, String brand) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof Brand && ((Brand) item).getName().equals(brand)) {
                return i;
            }
        }
        return -1;
    }

    public static void choose(MainActivity activity, String brand) {
        ListView menu = (ListView) activity.findViewById(R.id.lvMunicipality);
        int position = position(menu, brand);
        // The click is made with no view, and the position doubles as the row id. A name missing
        // from the menu gives position -1.
        menu.performItemClick(null, position, position);
    }

    /** The reports a tab's list shows, once it has loaded them. */
    static List<Issue> reports(MainActivity activity, int tab, final int atLeast) {
        // The tab index picks the pager's fragment: 1 is the recent list in these tests, and 0 is
        // the list of closest reports.
        final Fragment fragment = ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(tab);
        // Waits until at least atLeast reports are shown, then reads them again. A caller can
        // therefore get more reports than it asked for and has to check the exact count itself.
        Wait.until(() -> issues(fragment).size() >= atLeast);
        return issues(fragment);
    }

    static List<Issue> issues(Fragment fragment) {
        List<Issue> issues = new ArrayList<Issue>();
        // The pull-to-refresh widget wraps a plain ListView, and that inner list holds the
        // adapter. The adapter is null before the first load, and in that case the loop below
        // leaves the list empty.
        ListAdapter adapter = ((PullToRefreshListView) fragment.getView().findViewById(R.id.lvPopularReports))
                .getRefreshableView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only Issue rows are collected, so rows of other types do not count as reports.
            if (adapter.getItem(i) instanceof Issue) {
                issues.add((Issue) adapter.getItem(i));
            }
        }
        return issues;
    }

    @Test
    public void startShowsTabsAndTheMunicipalitiesInTheOpenMenu() {
        MainActivity activity = start();
        // The action bar carries three tabs, and the municipality menu starts open.
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        assertTrue(activity.slidingMenu.isMenuShowing());
        ListView menu = (ListView) activity.findViewById(R.id.lvMunicipality);
        assertTrue(position(menu, "Hillview") >= 0);
        assertTrue(position(menu, "Riverton") >= 0);
    }

    @Test
    public void choosingAMunicipalityLoadsItsReports() {
        MainActivity activity = start();
        choose(activity, "Hillview");
        // Choosing a municipality closes the menu and puts the municipality's name in the title.
        assertFalse(activity.slidingMenu.isMenuShowing());
        assertEquals("Hillview", activity.getSupportActionBar().getTitle());
        // At least 3 reports are awaited, and then exactly 3 are expected, each with municipality
        // id 2, which is Hillview's in the data file.
        List<Issue> recent = reports(activity, 1, 3);
        assertEquals(3, recent.size());
        for (Issue issue : recent) {
            assertEquals(2, issue.getMunicipalityId());
        }
        // a page that comes back with no list leaves the shown reports as they are
        Fragment tab = ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(1);
        ((IssuesListCallback) tab).onIssuesLoaded(null);
        assertEquals(recent, issues(tab));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        MainActivity activity = start();
        choose(activity, "Lakeside");
        // The first page holds 20 reports. The next page, triggered below, adds 5 more.
        List<Issue> firstPage = reports(activity, 1, 20);
        assertEquals(20, firstPage.size());
        Fragment recent = ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(1);
        ListView list = ((PullToRefreshListView) recent.getView().findViewById(R.id.lvPopularReports)).getRefreshableView();
        // the list tells its scroll listener that its last row is in view
        ((AbsListView.OnScrollListener) recent).onScroll(list, list.getCount() - 4, 4, list.getCount());
        // The call above passes firstVisible count-4 and visible 4 with total count, so first plus
        // visible equals the total and the end has been reached. The next page then grows the list
        // to 25, and the first 20 reports keep their order.
        List<Issue> both = reports(activity, 1, 25);
        assertEquals(25, both.size());
        assertEquals(firstPage, both.subList(0, 20));
    }

    @Test
    public void reportIsSentThroughTheTypeAndCategoryDialogAndAppearsInTheList() {
        MainActivity activity = start();
        choose(activity, "Lakeside");
        reports(activity, 1, 20);
        // The menu item shows the dialog through a fragment transaction. The idle that follows
        // commits it, so findFragmentByTag can find the dialog.
        shadowOf(activity).clickMenuItem(43240);
        shadowOf(Looper.getMainLooper()).idle();
        SelectTypeCategoryDialogFragment dialog = (SelectTypeCategoryDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.obvara.android.munizapp.activity.TAG_FRAGMENT_REPORT_TYPES");
        ExpandableListView types = (ExpandableListView) dialog.getView().findViewById(R.id.lvTypes);
        // In an ExpandableListView, flat position 0 is the first group. Once that group is open,
        // flat position 1 is its first child, and the same holds for the categories below.
        types.performItemClick(null, 0, 0); // Roads opens
        types.performItemClick(null, 1, 1); // Pothole
        ExpandableListView categories = (ExpandableListView) dialog.getView().findViewById(R.id.lvCategories);
        categories.performItemClick(null, 0, 0); // Safety opens
        categories.performItemClick(null, 1, 1); // Children
        // Picking the category child starts the create form for a result, and the idle runs
        // whatever the picks posted.
        shadowOf(Looper.getMainLooper()).idle();

        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        CreateReportActivity form = Robolectric.buildActivity(CreateReportActivity.class, create).setup().get();
        EditText title = (EditText) form.findViewById(R.id.etTitle);
        EditText description = (EditText) form.findViewById(R.id.etDescription);
        description.setText("The lamp leans over the crossing"); // no field has focus
        // With the title empty, this menu item leaves the form open and sets an error on the title
        // field. No report is sent.
        shadowOf(form).clickMenuItem(5732);
        assertEquals(form.getString(R.string.err_no_title), title.getError().toString());

        title.setText("Leaning lamp post");
        shadowOf(form).clickMenuItem(5732);
        // The idle lets the form show its dialog about the missing location. Pressing the positive
        // button sends the report anyway.
        shadowOf(Looper.getMainLooper()).idle();
        // no location is known: the form asks, and the report goes without one
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form finishes once the send has completed, so after this wait the server already
        // holds the report.
        Wait.until(() -> form.isFinishing());
        MunicipalityServer.Report sent = standIn.server.report("29"); // after the data file's 28
        assertEquals("Leaning lamp post", sent.caption);
        // The picks Roads/Pothole and Safety/Children reach the server as type 10, subtype 11,
        // category 20 and subcategory 21.
        assertEquals(Integer.valueOf(10), sent.typeId);
        assertEquals(Integer.valueOf(11), sent.subTypeId);
        assertEquals(Integer.valueOf(20), sent.categoryId);
        assertEquals(Integer.valueOf(21), sent.subCategoryId);

        // Handing the form's result back to the main screen makes it reload the recent list, where
        // the new report is expected to come first.
        shadowOf(activity).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Wait.until(() -> "Leaning lamp post".equals(reports(activity, 1, 1).get(0).getCaption()));
    }

    /**
     * Works like position, but matches MenuItemData rows by title instead of Brand rows by name.
     * Returns -1 when no row has the title.
     */
    private static int menuPosition(ListView menu, String title) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof MenuItemData && ((MenuItemData) item).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void myReportsListTheUsersReportsOfEveryMunicipality() {
        final MainActivity activity = start();
        choose(activity, "Lakeside");
        final ListView menu = (ListView) activity.findViewById(R.id.lvMunicipality);
        final String myReports = activity.getString(R.string.title_my_reports);
        // The My Reports entry only appears in the menu after a municipality has been chosen and
        // the menu has been rebuilt, so the test waits for it.
        Wait.until(() -> menuPosition(menu, myReports) >= 0);
        // Choosing Lakeside closed the menu, so it is opened again before one of its rows is
        // clicked.
        activity.slidingMenu.toggle();
        menu.performItemClick(null, menuPosition(menu, myReports), 0);
        assertEquals(myReports, activity.getSupportActionBar().getTitle());
        // The idle commits the fragment transaction that shows the user's reports, so the tag
        // lookup can find that fragment.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment mine = activity.getSupportFragmentManager().findFragmentByTag("com.obvara.android.munizapp.fragment.TAG_MY_REPORTS_FRAGMENT");
        Wait.until(() -> issues(mine).size() > 0);
        Set<Integer> municipalities = new HashSet<Integer>();
        for (Issue issue : issues(mine)) {
            assertEquals("resident-1", issue.getUserId());
            municipalities.add(issue.getMunicipalityId());
        }
        // Every listed report belongs to resident-1, the user id that the rule stores. They come
        // from two different municipalities, which shows the list is not limited to the chosen
        // one.
        assertEquals(2, municipalities.size());
    }

    @Test
    public void openedReportShowsItsTextPhotosAndMessages() {
        MainActivity activity = start();
        choose(activity, "Lakeside");
        List<Issue> recent = reports(activity, 1, 20);
        // Pothole 21 heads Lakeside's recent list, and the same report is opened below.
        assertEquals("Pothole 21", recent.get(0).getCaption());
        Fragment tab = ((ReportPagerAdapter) activity.viewPager.getAdapter()).getItem(1);
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.lvPopularReports)).getRefreshableView();
        list.performItemClick(null, 1, 1); // the first report, after the pull-to-refresh header

        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        final ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        // The detail screen takes its header, title, text and two photos from the intent at once.
        // The messages arrive later from the server, so they are awaited.
        assertEquals("Lakeside", ((TextView) detail.findViewById(R.id.tvReportDetailTitle)).getText().toString());
        assertEquals("Pothole 21", ((TextView) detail.findViewById(R.id.tvReportTitle)).getText().toString());
        assertEquals("Pothole reported near Oak St.", ((TextView) detail.findViewById(R.id.tvReportDetails)).getText().toString());
        assertEquals(2, ((GridView) detail.findViewById(R.id.gvReportDetailPhotos)).getAdapter().getCount());
        final LinearLayout messages = (LinearLayout) detail.findViewById(R.id.llMessageHolder);
        // The second of the two message rows carries the message that is checked.
        Wait.until(() -> messages.getChildCount() == 2);
        assertEquals("The repair is planned for next week.",
                ((TextView) messages.getChildAt(1).findViewById(R.id.tvMessageDetail)).getText().toString());
    }

    @Test
    public void chosenLanguageIsStoredAndTheScreenRestarts() {
        MainActivity activity = start();
        choose(activity, "Lakeside");
        ListView menu = (ListView) activity.findViewById(R.id.lvMunicipality);
        menu.performItemClick(null, menuPosition(menu, activity.getString(R.string.title_choose_language)), 0);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity chooser = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ListView options = (ListView) chooser.findViewById(R.id.lvOptionsList);
        // Row 1 of the language list is Deutsch. Clicking it stores the choice and finishes the
        // chooser.
        assertEquals("Deutsch", ((String) options.getAdapter().getItem(1)));
        options.performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());

        // Handing the chooser's result back stores "de". The main screen then finishes itself and
        // starts a fresh MainActivity, so the new language takes effect.
        shadowOf(activity).receiveResult(settings, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("de", PreferencesHelper.getPreferredLanguage(activity));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
