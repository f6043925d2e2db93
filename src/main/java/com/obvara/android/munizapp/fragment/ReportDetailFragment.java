/*
 * Shows one report, taken from the fragment arguments: its title, address, description, photo
 * grid, vote count or status badge, and the municipality's message thread. Messages come from two
 * sources started together, a cached Municipality read through DataLoader (onDataLoaded) and a
 * network MessagesRequest (onMessagesLoaded); whichever arrives draws the thread and sets the
 * shared messages field. Network results are then written back to the cache when the report is
 * from the user's own list or from a favorite brand. Voting goes through VoteRequest, with the
 * host cast to ReportDetailActivity for its vote menu, whose text decides between voting and
 * undoing. The instance is retained, so messages and votes survive rotation, and the report is
 * re-read from the arguments in most methods.
 */
package com.obvara.android.munizapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.adapter.ImageGridAdapter;
import com.obvara.android.munizapp.activity.AttachmentActivity;
import com.obvara.android.munizapp.activity.BaseActivity;
import com.obvara.android.munizapp.activity.GalleryActivity;
import com.obvara.android.munizapp.activity.MapActivity;
import com.obvara.android.munizapp.activity.ReportDetailActivity;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Attachment;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.ImageUrls;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.model.MessageThread;
import com.obvara.android.munizapp.model.Municipality;
import com.obvara.android.munizapp.model.PathBitmap;
import com.obvara.android.munizapp.model.ReportMessage;
import com.obvara.android.munizapp.model.StatusLabel;
import com.obvara.android.munizapp.remote.MessagesCallback;
import com.obvara.android.munizapp.remote.MessagesRequest;
import com.obvara.android.munizapp.remote.VoteCallback;
import com.obvara.android.munizapp.remote.VoteRequest;
import com.obvara.android.munizapp.util.AddressListener;
import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.DataLoader;
import com.obvara.android.munizapp.util.ExpandingLinearLayout;
import com.obvara.android.munizapp.util.LocationWatcher;
import com.obvara.android.munizapp.util.PreferencesHelper;
import com.obvara.android.munizapp.util.StoreCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import logging.android.util.Logger;

/**
 * Implements the click, message, vote, cache and geocoding callbacks itself, so each asynchronous
 * result lands back on this instance.
 */
public class ReportDetailFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessagesCallback, VoteCallback, StoreCallback, AddressListener {
    private TextView titleView;
    private TextView addressView;
    private TextView detailsView;
    private GridView photoGrid;
    /**
     * Set in onCreateView from the arguments; onItemClick reads the image list from it.
     */
    private Issue report;
    /**
     * Reassigned for each message that has attachments, so after displayMessages it points at the
     * last such message's holder.
     */
    private LinearLayout attachmentHolder;
    private TextView votesView;
    /**
     * The host activity, set in onAttach; postVote tells it whether a vote or an undo is being
     * posted.
     */
    private VotePostListener voteListener;
    /**
     * Thread currently on screen, null until the first cache or network result; callers of
     * displayMessages test it to decide whether to animate, and it outlives rotation because the
     * instance is retained.
     */
    private MessageThread messages;
    /**
     * Count shown by onStart for votable reports; starts at the report's count in onCreate and
     * takes the server count after each successful vote.
     */
    private int votes;
    private Logger logger = Logger.getLogger(this);
    /**
     * Municipality read from the cache in onDataLoaded or created in onMessagesLoaded; holds
     * message threads keyed by report id and is what gets saved.
     */
    private Municipality messageCache;

    /**
     * Everything goes into the arguments Bundle so the system can rebuild the fragment; report and
     * brands must be Serializable. calledFromReportsList picks the user-keyed cache over the
     * brand-keyed one in loadMessages and onMessagesLoaded.
     */
    public static ReportDetailFragment newInstance(Issue report, String municipalityName, BrandList brands,
                                                   boolean calledFromReportsList) {
        ReportDetailFragment detailFragment = new ReportDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT", report);
        args.putSerializable("com.obvara.android.munizapp.fragment.ARG_BRANDS", brands);
        args.putString("com.obvara.android.munizapp.fragment.ARG_MUNICIPALITY_NAME", municipalityName);
        args.putBoolean("com.obvara.android.munizapp.fragment.ARG_IS_CALLED_FROM_MY_REPORTS_LIST", calledFromReportsList);
        detailFragment.setArguments(args);

        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_detail_layout, null);
        titleView = (TextView) rootView.findViewById(R.id.tvReportTitle);
        addressView = (TextView) rootView.findViewById(R.id.tvReportAddress);
        // Address clicks go to onClick, which opens the report on the map.
        addressView.setOnClickListener(this);
        detailsView = (TextView) rootView.findViewById(R.id.tvReportDetails);
        photoGrid = (GridView) rootView.findViewById(R.id.gvReportDetailPhotos);
        votesView = (TextView) rootView.findViewById(R.id.tvVotes);

        // Photo taps go to onItemClick, which maps the grid position back to an index in the
        // report's images.
        photoGrid.setOnItemClickListener(this);

        //displaying report details
        report = (Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT");
        // showReport writes into the views found above, so it must run after they are assigned.
        showReport(report);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so displayMessages can reach the message holder through
        // getView(); on a retained instance after rotation it redraws the held thread instead of
        // fetching.
        loadMessages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //this assignment is for data to be initialized in case fragment is retained
        votes = ((Issue)getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getVotes();
        //retained so that messages already loaded are not fetched again when the screen is rotated
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is checked here, at attach time, rather than at the first vote; the rethrow
            // keeps the exception type and adds the activity to the message.
            voteListener = (VotePostListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "should implement VotePostListener");
        }
    }

    /**
     * Does nothing for a null report. An empty address is replaced by resolveAddress, which
     * returns an empty string while a lookup runs and lets onAddressFound set the text later. An
     * empty caption or description leaves the layout's text in place.
     */
    public void showReport(Issue report) {
        if (report != null) {
            logger.debug("Report Id: " + report.getId());
            String address = report.getAddress();
            if (TextUtils.isEmpty(report.getAddress())) {
                address = resolveAddress(report);
            }
            addressView.setText(address);
            addressView.setFocusableInTouchMode(true);
            addressView.requestFocus();

            if (!TextUtils.isEmpty(report.getCaption())) {
                titleView.setText(report.getCaption());
            }

            if (!TextUtils.isEmpty(report.getDescription())) {
                detailsView.setText(report.getDescription());
            }

            displayPhotos(report);
        }
    }

    /**
     * With a thread already held, it is redrawn without animation and nothing is fetched.
     * Otherwise two loads start: a cache read keyed by the user id or by the report's brand id,
     * and a network fetch by report id. Both report back to this fragment and either may arrive
     * first.
     */
    private void loadMessages() {
        if (messages != null) {
            //these messages exists already and we do not need to fetch new
            displayMessages(messages, false);
        } else {
            if (getArguments().getBoolean("com.obvara.android.munizapp.fragment.ARG_IS_CALLED_FROM_MY_REPORTS_LIST")) {
                logger.debug("Retrieving Reports messages belong to the user");
                //try to load messages from cache
                DataLoader.loadData(getActivity(), this, 11634, PreferencesHelper.getUserId(getActivity()));
            } else {
                logger.debug("Retrieving Reports messages if it belongs to a favoritemunicipality");
                //try to load messages from cache
                BrandList brands = (BrandList) getArguments().get("com.obvara.android.munizapp.fragment.ARG_BRANDS");
                Issue myreport = (Issue) getArguments().get("com.obvara.android.munizapp.fragment.ARG_REPORT");
                // The brand is found by the report's municipality id, and its brand id keys the
                // cache, in the same form onMessagesLoaded uses when it first saves for a favorite
                // brand.
                Brand brand = brands.findById(myreport.getMunicipalityId());
                DataLoader.loadData(getActivity(), this, 11634, String.valueOf(brand.getBrandId()));
            }

            // fetch all the messages
            new MessagesRequest(getActivity()).fetchMessages(this, ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId());

        }
    }

    /**
     * Clears llMessageHolder, then inflates one row per message with the municipality name, a
     * formatted date and the text, plus one clickable row per attachment. A detached fragment or a
     * null or empty thread leaves the current views untouched. showAnimation true expands the
     * container through ExpandingLinearLayout; false just makes it visible.
     */
    private void displayMessages(MessageThread messagesThread, boolean showAnimation) {
        if (getActivity() != null && getActivity().getLayoutInflater() != null && messagesThread != null && !messagesThread.getReportMessages().isEmpty()) {
            ((LinearLayout) getView().findViewById(R.id.llMessageHolder)).removeAllViews();
            View messageLayout;
            Calendar calendarForDate;
            for (ReportMessage msg : messagesThread.getReportMessages()) {
                messageLayout = getActivity().getLayoutInflater().inflate(R.layout.report_message_layout, null);
                // The month pattern of four or more M letters gives the full month name. Example:
                // the 3rd of a month at 14:05 gives day 3 and time "14:05", the minute 5 padded to
                // "05"; the hour is not padded, so 9:07 shows "9:07".
                calendarForDate = AppUtils.parseTimestamp(msg.getDate());
                // need to add a 0 before the minutes when < 10 just to keep consistency
                String text = getString(R.string.label_report_message_date, new SimpleDateFormat("MMMMMMMMM").format(calendarForDate.getTime()),
                        calendarForDate.get(Calendar.DAY_OF_MONTH),
                        calendarForDate.get(Calendar.HOUR_OF_DAY) + ":" + (calendarForDate.get(Calendar.MINUTE) < 10 ? "0" + calendarForDate.get(Calendar.MINUTE) : String.valueOf(calendarForDate.get(Calendar.MINUTE))));
                ((TextView) messageLayout.findViewById(R.id.tvMunicipalityName)).setText(getArguments().getString("com.obvara.android.munizapp.fragment.ARG_MUNICIPALITY_NAME"));
                ((TextView) messageLayout.findViewById(R.id.tvMessageDate)).setText(text);
                ((TextView) messageLayout.findViewById(R.id.tvMessageDetail)).setText(msg.getMessage());

                // A message with no attachments gets no rows; each attachment row carries its
                // Attachment as its tag, read back in onClick.
                if (msg.getAttachments() != null) {
                    attachmentHolder = (LinearLayout) messageLayout.findViewById(R.id.llAttachmentHolder);
                    View attachmentRow;
                    for (int i = 0; i < msg.getAttachments().length; i++) {
                        attachmentRow = getActivity().getLayoutInflater().inflate(R.layout.attachment_row, null);
                        ((TextView) attachmentRow.findViewById(R.id.tvAttachmentName)).setText(msg.getAttachments()[i].getName());
                        attachmentRow.setTag(msg.getAttachments()[i]);
                        // onClick treats any clicked LinearLayout as an attachment row and casts
                        // this tag.
                        attachmentRow.setOnClickListener(this);
                        attachmentHolder.addView(attachmentRow);
                    }
                }
                ((LinearLayout) getView().findViewById(R.id.llMessageHolder)).addView(messageLayout);
            }
            if (showAnimation) {
                logger.debug("displayMessages: fading in");
                ((ExpandingLinearLayout) getView().findViewById(R.id.llMessages)).showContent();
            } else {
                logger.debug("displayMessages: come visible");
                getView().findViewById(R.id.llMessages).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the not-available text when the location is missing, when either coordinate is
     * exactly 0, or when there is no network. Online with both coordinates set, it starts an
     * asynchronous lookup and returns an empty string; LocationWatcher then calls onAddressFound
     * on this fragment.
     */
    private String resolveAddress(Issue report) {
        String address = "";
        if (report.getLocation() == null || report.getLocation().getLatitude() == 0 || report.getLocation().getLongitude() == 0) {
            address = getString(R.string.text_address_not_available);
        } else {
            if (report.getLocation().getLatitude() != 0 && report.getLocation().getLongitude() != 0) {
                if (AppUtils.isNetworkConnected(getActivity())) {
                    double lat = report.getLocation().getLatitude();
                    double lng = report.getLocation().getLongitude();

                    LocationWatcher.requestAddress(getActivity(), lat, lng, this);
                } else {
                    address = getString(R.string.text_address_not_available);
                }
            } else {
                address = getString(R.string.text_address_not_available);
            }
        }

        return address;
    }

    /**
     * Each image uses its thumbnail URL, falling back to the optimized URL; images with neither
     * are left out of the grid, which onItemClick accounts for. A null image list leaves the grid
     * untouched.
     */
    private void displayPhotos(Issue report) {
        if (report.getImages() != null) {
            ArrayList<PathBitmap> photos = new ArrayList<PathBitmap>();
            ArrayList<ImageUrls> images = report.getImages();
            for (ImageUrls urls : images) {
                if (!TextUtils.isEmpty(urls.getThumbnail())) {
                    photos.add(new PathBitmap(urls.getThumbnail(), null));
                } else {
                    if (!TextUtils.isEmpty(urls.getOptimized())) {
                        logger.debug("Thumbnail URL was null. Fetching optimized image");
                        photos.add(new PathBitmap(urls.getOptimized(), null));
                    }
                }
            }

            ViewGroup.LayoutParams params = photoGrid.getLayoutParams();
            // The grid height is set by hand from a row count of two images per row. Example: 5
            // images give ceil(5 / 2.0) = 3 rows, so the height is 3 times the item height (image
            // size plus padding on both sides), converted from dp to pixels. The count uses every
            // image, including ones left out of the grid.
            int itemHeight = ImageGridAdapter.IMAGE_SIZE + (ImageGridAdapter.IMAGE_PADDING * 2);
            int rows = (int) Math.ceil((images.size() / 2.0));
            params.height = (int) AppUtils.dpToPixels(getActivity(), rows * itemHeight);
            photoGrid.setLayoutParams(params);

            photoGrid.setAdapter(new ImageGridAdapter(getActivity(), photos, true));
            photoGrid.clearFocus();
        }
    }

    /**
     * Offline, only a network dialog is shown. Online, the vote menu's current text picks the
     * action: the vote label posts a vote, the undo label posts an undo, and any other text does
     * nothing.
     */
    public void onVoteClicked() {
        if(!AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showDialogFragment(getString(R.string.err_network_dialog_title),
                    getString(R.string.err_network_message), getFragmentManager(),
                    "com.obvara.android.munizapp.util.TAG_NETWORK_ERROR_DIALOG", false, true);
        } else {
            if (TextUtils.equals(((ReportDetailActivity) getActivity()).getVoteMenu().getText(), getString(R.string.menu_vote))) {
                logger.debug("User has clicked on Vote menu when title was: VOTE");
                postVote(true);
            } else if (TextUtils.equals(((ReportDetailActivity) getActivity()).getVoteMenu().getText(), getString(R.string.menu_undo))) {
                logger.debug("User has clicked on Vote menu when title was: UNDO");
                postVote(false);
            }
        }
    }

    /**
     * Hides the vote menu and shows the progress spinner until onVoteRecorded or onVoteFailed
     * restores them, so a second post cannot start meanwhile. isVoted true votes, false undoes.
     */
    public void postVote(boolean isVoted) {
        logger.debug("Posting Vote.....");
        voteListener.setVoted(isVoted);
        ((ReportDetailActivity) getActivity()).setVoteMenuVisible(false);
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        new VoteRequest(getActivity()).vote(this, ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId(), isVoted);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        logger.debug("Clicked on: " + position);
        //launch activity for photo gallery
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        // The grid leaves out images without a URL (displayPhotos), so its position is counted
        // over the shown ones to give the index in getImages().
        int index = 0;
        // Example: images 0 and 2 have URLs and image 1 has none, so the grid shows them at
        // positions 0 and 1; tapping position 1 counts image 0 as shown 0, skips image 1, counts
        // image 2 as shown 1 and stops with index 2. With no match, index ends at the list size.
        for (int shown = -1; index < report.getImages().size(); index++) {
            ImageUrls urls = report.getImages().get(index);
            if ((!TextUtils.isEmpty(urls.getThumbnail()) || !TextUtils.isEmpty(urls.getOptimized())) && ++shown == position) {
                break;
            }
        }
        // The gallery gets the full list, including images the grid left out, which is why the
        // index must be into getImages().
        intent.putExtra("com.obvara.android.munizapp.activity.EXTRA_IMAGES", report.getImages());
        intent.putExtra("com.obvara.android.munizapp.activity.EXTRA_POSITION", index);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        //the address opens the map, an attachment row opens the attachment
        if (v.getId() == R.id.tvReportAddress) {
            Issue report = (Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT");
            // Same rule as resolveAddress: no location, or a coordinate of exactly 0, means there
            // is nothing to put on the map.
            if (report.getLocation() == null || report.getLocation().getLatitude() == 0 || report.getLocation().getLongitude() == 0) {
                logger.warn("Report does not have any location info");
                return;
            }
            //show the report on the map
            Intent intent = new Intent(getActivity(), MapActivity.class);
            ArrayList<Issue> reports = new ArrayList<Issue>();
            reports.add(report);
            // MapActivity takes a list, so the single report is wrapped in an IssueList; the
            // brands go along unchanged.
            intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT", new IssueList(reports));
            intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_BRANDS", getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_BRANDS"));
            intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_IS_CALLED_FROM_REPORT_DETAIL", true);
            startActivity(intent);
        } else {
            // In this file, only the address view and attachment rows get this listener; the
            // LinearLayout check guards the cast of the tag.
            if (v instanceof LinearLayout) {
                Attachment attachment = (Attachment) v.getTag();
                Intent intent = new Intent(getActivity(), AttachmentActivity.class);
                intent.putExtra("com.obvara.android.munizapp.activity.EXTRA_DOC_URL", attachment.getUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //the reason we do this is to be able to show actual number of votes even after configuration changes
        StatusLabel label = AppUtils.buildStatusBadge(getActivity(), (Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT"));
        // A votable status shows the votes field through the plural resource, which picks the form
        // by the count and also inserts it, in purple; any other status shows the badge's own text
        // and color.
        if (label.isVotable()) {
            votesView.setText(Html.fromHtml(getActivity().getResources().getQuantityString(R.plurals.votes, votes, votes)));
            votesView.setTextColor(getResources().getColor(R.color.status_purple));
        } else {
            votesView.setText(label.getText());
            votesView.setTextColor(label.getColor());
        }
    }

    /**
     * Handles the network result. A non-empty thread is drawn, kept and cached: reports from the
     * user's list are saved under the user id and the method returns; other reports are saved only
     * when their municipality is a favorite brand. A null or empty thread changes nothing on
     * screen.
     */
    @Override
    public void onMessagesLoaded(MessageThread messages) {
        if (messages != null && !messages.getReportMessages().isEmpty()) {
            logger.debug("Fetched total " + messages.getReportMessages().size() + " messages for report with ID: " + ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId());
            // The null check on this.messages must come before the assignment below, so only the
            // first thread to arrive is animated, here when the cache gave nothing.
            displayMessages(messages, this.messages == null);
            this.messages = messages;

            // these are from the MyReports screen
            if (getArguments().getBoolean("com.obvara.android.munizapp.fragment.ARG_IS_CALLED_FROM_MY_REPORTS_LIST")) {
                logger.debug("These messages belong to a Report from MyReportsList. So going to cache it");
                Issue myReport = (Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT");
                if (messageCache != null) {
                    logger.debug("We have already cached previous messages belong to the user with ID:" + PreferencesHelper.getUserId(getActivity()) + " therefore going to update cached data");
                } else {
                    // this is the FIRST time we cache main report.
                    logger.debug("Going to cache messages for  FIRST time belong to the user with ID:" + PreferencesHelper.getUserId(getActivity()));
                    // A new cache object is created only when onDataLoaded has not supplied one;
                    // otherwise the loaded Municipality gets this thread added.
                    messageCache = new Municipality();
                }
                //for reports submitted this is the same as user id
                messageCache.putMessages(myReport.getId(), this.messages);
                messageCache.setMunicipalityId(PreferencesHelper.getUserId(getActivity()));
                // Saved under the user id, the same key loadMessages reads for reports from the
                // user's list.
                DataLoader.saveDataObjects(getActivity(), messageCache, this, 11634, PreferencesHelper.getUserId(getActivity()));
                return;
            }

            //get list of favorite brands
            ArrayList<Brand> brands = ((BrandList) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_BRANDS")).getFavoriteBrands(getActivity(), 3);
            boolean isMessageBelongsToAFav = false;
            // A null favorites list means nothing is cached and no warning is logged.
            if (brands != null) {
                for (Brand favbrand : brands) {
                    //checking whether the responses that we are attempting to cache belong to the given municipality
                    if (favbrand.getBrandId() == Integer.valueOf(((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getMunicipalityId())) {
                        isMessageBelongsToAFav = true;
                        logger.debug("These messages belong to a Report which is in a favorite municipality with ID: " + favbrand.getBrandId() + "  so going to cache it");
                        Issue myreport = (Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT");
                        // An existing cache is saved under its own municipality id; otherwise a
                        // new Municipality is keyed by this brand id, matching the key
                        // loadMessages builds.
                        if (messageCache != null) {
                            messageCache.putMessages(myreport.getId(), this.messages);
                            DataLoader.saveDataObjects(getActivity(), messageCache, this, 11634, messageCache.getMunicipalityId());
                        } else {
                            Municipality municipality = new Municipality();
                            municipality.putMessages(myreport.getId(), this.messages);
                            municipality.setMunicipalityId(String.valueOf(favbrand.getBrandId()));
                            DataLoader.saveDataObjects(getActivity(), municipality, this, 11634, municipality.getMunicipalityId());
                        }
                        // Only the first matching favorite is used.
                        break;
                    }
                }
                if (!isMessageBelongsToAFav) {
                    logger.warn("These messages do not belong to a Report from fav municipality. So not caching these");
                }

            }
        } else {
            logger.warn("Messages are fetched, but they are NULL or EMPTY for report with ID: " + ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId());
        }
    }

    @Override
    public void onMessagesFailed(ApiResult apiResult) {
        // Only logs; anything the cache already drew stays on screen.
        logger.error("No MESSAGE  is present for report ID: " + ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId());
    }

    @Override
    public void onVoteRecorded(Issue updatedReport) {
        // Skipped once detached, since the menu, spinner and resources all need the activity.
        if (getActivity() != null) {
            logger.debug("Vote post SUCCESSFUL for report ID:" + ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId() +
                    " Number of votes: " + updatedReport.getVotes());
            //setting the correct title to the menu item
            if (updatedReport.getVotes() > ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getVotes()) {
                logger.debug("Setting Vote menuItem title to: " + getString(R.string.menu_undo));
                ((ReportDetailActivity) getActivity()).getVoteMenu().setText(getString(R.string.menu_undo));
            } else if (updatedReport.getVotes() == ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getVotes()) {
                logger.debug("Setting Vote menuItem title to: " + getString(R.string.menu_vote));
                ((ReportDetailActivity) getActivity()).getVoteMenu().setText(getString(R.string.menu_vote));
            }

            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            ((ReportDetailActivity) getActivity()).setVoteMenuVisible(true);
            //setting the new number of votes
            votesView.setText(Html.fromHtml(getActivity().getResources().getQuantityString(R.plurals.votes, updatedReport.getVotes(), updatedReport.getVotes())));
            //update votes number for current report
            votes = updatedReport.getVotes();
        }
    }

    @Override
    public void onVoteFailed(ApiResult apiResult) {
        // Restores the menu and spinner that postVote hid, shows an error dialog and sends an
        // analytics error event; the vote count and menu text are unchanged.
        if (getActivity() != null) {
            logger.error("Vote post FAILED for report ID: " + ((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId());
            getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            ((ReportDetailActivity) getActivity()).setVoteMenuVisible(true);
            AppUtils.showDialogFragment(getString(R.string.label_app_name), getString(R.string.err_vote_post_unsuccessful),
                    getFragmentManager(), "com.obvara.android.munizapp.fragment.TAG_VOTE_UNSUCCESSFUL_DIALOG", false, true);

            ((BaseActivity) getActivity()).getTracker().sendEvent(getString(R.string.analytics_category_error), getString(R.string.analytics_action_send),
                    getString(R.string.analytics_label_vote), 0L
            );


        }
    }

    @Override
    public void onDataRemoved(String dataKey) {
        //not used
    }

    @Override
    public void onDataLoaded(BaseModel data, String dataKey) {
        // The cache callback for messages arrives through onDataLoaded. Only a Municipality
        // payload is used.
        if (data != null && data instanceof Municipality) {
            // The Municipality is kept even when it holds no thread for this report, so
            // onMessagesLoaded adds to it rather than creating a new one.
            messageCache = (Municipality) data;
            MessageThread thread = messageCache.getMessagesFor(((Issue) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORT")).getId());
            if (thread != null && !thread.getReportMessages().isEmpty()) {
                // Animates only when no network thread has been shown yet; if one has, this cached
                // thread replaces it on screen and in messages.
                displayMessages(thread, messages == null);
                messages = thread;
                logger.debug("Retrieved " + messages.getReportMessages().size() + " messages from cache");
            }
        }
    }

    @Override
    public void onLoadFailed(Exception e, String dataKey) {
        logger.error("Messages caching FAILED!");
    }

    @Override
    public void onSaveFailed(Exception e, String dataKey) {
        logger.warn("No message is present in cache");
    }

    @Override
    public void onDataSaved(String dataKey) {
        logger.debug("Messages are cached SUCCESSFULLY");
    }

    @Override
    public void onRemoveFailed(Exception e, String dataKey) {
        //not used
    }

    @Override
    public void onAddressFound(Address address) {
        // Called by LocationWatcher after resolveAddress starts a lookup. A null address, or one
        // with no locality, shows the not-available text. Example: locality "Centro" and admin
        // area "Norte" show "Centro, Norte"; with no admin area just "Centro".
        if (address != null && !TextUtils.isEmpty(address.getLocality())) {
            // Locality and admin area are joined with a comma; a missing admin area is left out.
            addressView.setText(TextUtils.isEmpty(address.getAdminArea()) ? address.getLocality()
                    : address.getLocality() + ", " + address.getAdminArea());
        } else {
            addressView.setText(getString(R.string.text_address_not_available));
        }
    }
}
