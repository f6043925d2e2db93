/*
 * Runs each remote request class against the local municipality server that the StandInServer rule
 * provides, with municipality 1 chosen before every test. Requests answer through callbacks. Every
 * callback stores what it got in the shared received reference, and await blocks until that is
 * set, then takes and clears it so the next request in the same test starts from null. A single
 * Issues class serves all the issue callback interfaces, since each test waits for one answer at a
 * time. Where the server exposes its stored state, results are checked against it.
 */
package com.obvara.android.munizapp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvara.android.munizapp.StandInServer;
import com.obvara.android.munizapp.Wait;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.FileData;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.model.MessageThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.MunicipalityServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * The rule supplies the server whose url builds the expected addresses below and whose stored
     * reports are read back.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    /** What a callback received: a model, or the failure. */
    private final AtomicReference<Object> received = new AtomicReference<Object>();

    /**
     * The unchecked cast lets each caller take the type it expects. If an ApiResult failure
     * arrives instead, the assignment throws ClassCastException and the test fails. Clearing with
     * getAndSet(null) makes the next await wait for its own answer instead of reading the previous
     * one.
     */
    private <T> T await() {
        Wait.until(() -> received.get() != null);
        return (T) received.getAndSet(null);
    }

    /** Both callbacks of an issue request, recording what arrives. */
    class Issues implements IssueCallback, VoteCallback, NewIssueCallback, AttachmentCallback, IssuesListCallback {
        public void onIssueLoaded(Issue report) {
            received.set(report);
        }

        public void onIssueFailed(ApiResult error) {
            received.set(error);
        }

        public void onVoteRecorded(Issue report) {
            received.set(report);
        }

        public void onVoteFailed(ApiResult error) {
            received.set(error);
        }

        public void onSubmitted(Issue report) {
            received.set(report);
        }

        public void onSubmitFailed(ApiResult error) {
            received.set(error);
        }

        public void onAttachmentUploaded(Issue report) {
            received.set(report);
        }

        public void onAttachmentFailed(ApiResult error) {
            received.set(error);
        }

        public void onIssuesLoaded(IssueList issues) {
            received.set(issues);
        }

        public void onIssuesFailed(ApiResult error) {
            received.set(error);
        }
    }

    @Before
    public void chooseLakeside() {
        // Every test works on municipality 1, the one the tests call Lakeside.
        standIn.choose(1);
    }

    /**
     * Collects captions so the two pages can be compared by content.
     */
    private List<String> captions(IssueList issues) {
        List<String> captions = new ArrayList<String>();
        for (Issue issue : issues.getIssues()) {
            captions.add(issue.getCaption());
        }
        return captions;
    }

    @Test
    public void brandsComeNearestFirst() {
        new BrandsRequest(StandInServer.context()).fetchNearby(new BrandsCallback() {
            public void onBrandsLoaded(BrandList brands) {
                received.set(brands);
            }

            public void onBrandsFailed(ApiResult error) {
                received.set(error);
            }
        }, 55.6, 21.0);
        BrandList brands = await();
        assertEquals("Riverton", brands.getBrands().get(0).getName());
        // Base addresses come back built from the server's own url, so municipality 1's ends in
        // municipalities/1/.
        assertEquals(standIn.server.url() + "municipalities/1/", brands.findById(1).getBaseUri());
    }

    @Test
    public void issueListsAreFilteredAndPaged() {
        IssuesListRequest request = new IssuesListRequest(StandInServer.context());
        // The paging pairs 0,20 and then 20,40 split Lakeside's 25 reports into 20 and 5.
        request.fetchIssues(new Issues(), "recent", null, null, null, 0, 20);
        IssueList first = await();
        assertEquals(20, first.getIssues().size());
        request.fetchIssues(new Issues(), "recent", null, null, null, 20, 40);
        IssueList second = await();
        // Lakeside has 25 reports: the second page holds the last 5, none of them on the first
        assertEquals(5, second.getIssues().size());
        for (String caption : captions(second)) {
            assertFalse(captions(first).contains(caption));
        }

        request.fetchIssues(new Issues(), "popular", null, null, null, 0, 20);
        IssueList popular = await();
        // Each popular report has at least as many votes as the one after it.
        for (int i = 1; i < popular.getIssues().size(); i++) {
            assertTrue(popular.getIssues().get(i - 1).getVotes() >= popular.getIssues().get(i).getVotes());
        }

        // a filter goes out as the text it is, spaces and all
        request.fetchIssues(new Issues(), "recent first", null, null, null, 0, 20);
        assertEquals(20, ((IssueList) await()).getIssues().size());

        // With the user filter and null paging, every report returned belongs to resident-1.
        request.fetchIssues(new Issues(), "user", null, null, null, null, null);
        IssueList mine = await();
        for (Issue issue : mine.getIssues()) {
            assertEquals("resident-1", issue.getUserId());
        }
    }

    @Test
    public void oneIssueAndItsMessagesAreFetched() {
        new IssueRequest(StandInServer.context()).fetchIssue(new Issues(), "21");
        Issue issue = await();
        assertEquals("Pothole 21", issue.getCaption());

        new MessagesRequest(StandInServer.context()).fetchMessages(new MessagesCallback() {
            public void onMessagesLoaded(MessageThread messages) {
                received.set(messages);
            }

            public void onMessagesFailed(ApiResult error) {
                received.set(error);
            }
        }, "21");
        MessageThread messages = await();
        assertEquals(2, messages.getReportMessages().size());
        // The attachment address comes back resolved against the server's url.
        assertEquals(standIn.server.url() + "files/repair-plan.txt",
                messages.getReportMessages().get(1).getAttachments()[0].getUrl());
    }

    @Test
    public void newIssueIsStoredAndTakesAPhotoWithProgress() {
        new NewIssueRequest(StandInServer.context()).submitIssue(new Issues(), "Leaning lamp post", "It leans over the road",
                "3 Oak St", null, null, 10, 11, 21, 20, 54.7, 20.5, 1);
        Issue created = await();
        assertEquals("received", created.getStatus());
        // The stored copy records the submitting user and the municipality chosen in
        // chooseLakeside.
        MunicipalityServer.Report stored = standIn.server.report(created.getId());
        assertEquals("resident-1", stored.userId);
        assertEquals(1, stored.municipalityId);

        final List<Long> progress = new ArrayList<Long>();
        AttachmentRequest upload = new AttachmentRequest(StandInServer.context());
        // The listener collects each progress value. The last one must exceed the 5000 photo
        // bytes, so the count covers more than the photo alone.
        upload.setProgressListener(progress::add);
        byte[] photo = new byte[5000];
        upload.uploadAttachment(new Issues(), created.getId(), "JPG", new FileData("photo.jpg", null, "image", photo));
        Issue withPhoto = await();
        assertEquals(1, withPhoto.getImages().size());
        assertTrue(progress.get(progress.size() - 1) > photo.length);
    }

    @Test
    public void voteAndUndoChangeTheCount() {
        // Reads the starting count from the server, so the check holds whatever vote count the
        // data set gives report 2.
        int votes = standIn.server.report("2").votes;
        new VoteRequest(StandInServer.context()).vote(new Issues(), "2", true);
        Issue voted = await();
        assertEquals(votes + 1, voted.getVotes());
        assertTrue(voted.isUserVoted());

        // Voting false takes the vote back, restoring both the original count and the voted flag.
        new VoteRequest(StandInServer.context()).vote(new Issues(), "2", false);
        Issue undone = await();
        assertEquals(votes, undone.getVotes());
        assertFalse(undone.isUserVoted());
    }

    @Test
    public void subscribeStoresTheToken() {
        new SubscribeRequest(StandInServer.context()).subscribe(new SubscribeCallback() {
            public void onSubscribed() {
                received.set("subscribed");
            }

            public void onUnsubscribed() {
                received.set("refused");
            }
        }, "token-7", "en");
        assertEquals("subscribed", await());
        // The server keeps the language it received for each token.
        assertEquals("en", standIn.server.subscriptions.get("token-7"));
    }

    @Test
    public void unknownIssueFailsAfterTheRetry() {
        long start = System.currentTimeMillis();
        new IssueRequest(StandInServer.context()).fetchIssue(new Issues(), "999");
        // await returns the first answer that is set, so a failure reported before the retry would
        // make the elapsed-time check below fail.
        ApiResult failure = await();
        assertNotNull(failure);
        // one retry, 3 s after the first answer
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }
}
