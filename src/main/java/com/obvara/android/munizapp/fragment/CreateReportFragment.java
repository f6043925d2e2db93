/*
 * Collects a report's title, description, optional location and up to four photos, then creates
 * the issue on the server and uploads the photos one after another. validateAndSubmit checks the
 * fields and, when location is on but unknown, asks through a dialog whose confirmation lands in
 * onConfirmed. submitReport then sends the issue; onSubmitted starts the first photo upload, and
 * onAttachmentUploaded moves to the next photo until all are sent and the host is told
 * onDataReady. Location comes from the activity's LocationWatcher, the map picker result, the
 * first gallery photo's EXIF data or the municipality default. Results that arrive after
 * onSaveInstanceState are held in pending flags and shown in onResume.
 */
package com.obvara.android.munizapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.adapter.ImageGridAdapter;
import com.obvara.android.munizapp.activity.BaseActivity;
import com.obvara.android.munizapp.activity.CreateReportActivity;
import com.obvara.android.munizapp.activity.MapSelectLocationActivity;
import com.obvara.android.munizapp.dialog.ChoiceDialogFragment;
import com.obvara.android.munizapp.dialog.ChoiceDialogFragmentListener;
import com.obvara.android.munizapp.dialog.NoLocationDialogFragment;
import com.obvara.android.munizapp.dialog.NoLocationListener;
import com.obvara.android.munizapp.dialog.ProgressDialogFragment;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.Category;
import com.obvara.android.munizapp.model.FileData;
import com.obvara.android.munizapp.model.GeoLocation;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.PathBitmap;
import com.obvara.android.munizapp.model.ProductType;
import com.obvara.android.munizapp.network.ProgressListener;
import com.obvara.android.munizapp.remote.AttachmentCallback;
import com.obvara.android.munizapp.remote.AttachmentRequest;
import com.obvara.android.munizapp.remote.NewIssueCallback;
import com.obvara.android.munizapp.remote.NewIssueRequest;
import com.obvara.android.munizapp.util.AddressListener;
import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.LocationUpdateListener;
import com.obvara.android.munizapp.util.LocationWatcher;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CreateReportFragment extends BaseFragment implements OnClickListener, OnFocusChangeListener, OnItemClickListener, ChoiceDialogFragmentListener, NoLocationListener, AttachmentCallback, NewIssueCallback, ProgressListener, AddressListener, LocationUpdateListener {

	private static final String TAG_DIALOG_REMOVE_PHOTO = "com.obvara.android.munizapp.DIALOG_REMOVE_PHOTO";

	private static final String TAG_DIALOG_ADD_PHOTO = "com.obvara.android.munizapp.DIALOG_ADD_PHOTO";

	/**
	 * setLoadingProgress and showErrorDialog find the progress dialog by this tag, so showing and
	 * looking up must use the same value.
	 */
	private static final String TAG_DIALOG_LOADING = "com.obvara.android.munizapp.TAG_DIALOG_LOADING";
	private static final String TAG_REPORT_SUBMIT_ERROR_DIALOG = "com.obvara.android.munizapp.util.TAG_REPORT_SUBMIT_ERROR_DIALOG";
	private static final String TAG_NETWORK_ERROR_DIALOG = "com.obvara.android.munizapp.fragment.TAG_NETWORK_ERROR_DIALOG";

	// request codes
	private static final int REQUEST_ADDRESS_SELECT = 1887;
	/**
	 * Activity request codes are routed in onActivityResult and must differ from one another.
	 */
	private static final int REQUEST_CAPTURE_PHOTO = 1888;
	private static final int REQUEST_GALLERY_PHOTO = 1889;

	// target fragment request codes for dialogs
	private static final int REQUEST_LOCATION_MISSING = 1;
	/**
	 * Passed to dialogs through setTargetFragment; onChoiceSelected branches on REQUEST_ADD_PHOTO
	 * and REQUEST_REMOVE_PHOTO.
	 */
	private static final int REQUEST_ADD_PHOTO = 2;
	private static final int REQUEST_REMOVE_PHOTO = 3;

	/**
	 * Handed to AppUtils.getOutputMediaUri when building the camera output Uri.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Keys shared with MapSelectLocationActivity: location, enabled flag and municipality go out
	 * in onClick, and the address string and location come back in onActivityResult.
	 */
	private static final String EXTRA_LATEST_ADDRESS_STRING = "com.obvara.android.munizapp.activity.EXTRA_LATEST_ADDRESS_STRING";
	private static final String EXTRA_LOCATION_OBJ = "com.obvara.android.munizapp.activity.EXTRA_LOCATION_OBJ";
	private static final String EXTRA_IS_LOCATION_ENABLED = "com.obvara.android.munizapp.activity.EXTRA_IS_LOCATION_ENABLED";
	private static final String EXTRA_MUNICIPALITY = "com.obvara.android.munizapp.activity.EXTRA_MUNICIPALITY";

	/**
	 * Written by newInstance and read back in onCreateView, onClick and buildSuccessMessage.
	 */
	private static final String ARG_TYPE = "com.obvara.android.munizapp.ARG_TYPE";
	private static final String ARG_CATEGORIES = "com.obvara.android.munizapp.ARG_CATEGORIES";
	private static final String ARG_MUNICIPALITY = "com.obvara.android.munizapp.ARG_MUNICIPALITY";

	/**
	 * Only these two flags go into the saved state; every other field survives through
	 * setRetainInstance in onCreate.
	 */
	private static final String STATE_IS_ERRORS_SHOWN = "com.obvara.android.munizapp.STATE_IS_ERRORS_SHOWN";
	private static final String STATE_IS_LOCATION_ALREADY_CHOSEN = "com.obvara.android.munizapp.STATE_IS_LOCATION_ALREADY_CHOSEN";
	private static final String TAG_DIALOG_LOCATION_MISSING = "com.obvara.android.munizapp.TAG_DIALOG_LOCATION_MISSING";
	private static final String TAG_IMAGE_EXISTS = "com.obvara.android.munizapp.TAG_IMAGE_EXISTS";

	/**
	 * Photos picked so far, each a file path plus a grid thumbnail; created in onCreate, limited
	 * to four by the camera button check, and uploaded in list order.
	 */
	ArrayList<PathBitmap> attachedImages;
	private GridView photosGrid;
	ScrollView scrollView;
	private ProductType reportType;
	private Category reportCategory;
	private EditText titleEdit;
	private EditText descriptionEdit;
	private LinearLayout locationEditView;
	private LinearLayout locationAddView;
	private LinearLayout locationEditButton;
	private LinearLayout locationRemoveButton;
	TextView locationText;
	private LocationWatcher locationWatcher;
	private ImageView cameraButton;
	private ImageView facebookShareButton;
	/**
	 * The host activity, cast in onAttach; receives onDataReady once the report and all its photos
	 * are sent.
	 */
	private Refreshable submitListener;
	private ProgressDialogFragment loadingDialog;
	/**
	 * Kept so onDestroy can clear its callback.
	 */
	private NewIssueRequest reportSubmitter;
	/**
	 * Server id of the created issue; every attachment upload is sent against it.
	 */
	private String submittedId;
	/**
	 * Where the camera app is told to write the photo; onActivityResult reads the path from here,
	 * not from the returned intent.
	 */
	private Uri cameraImageUri;
	/**
	 * Address text on screen; set to the placeholder label when no location is known and reapplied
	 * whenever onCreateView rebuilds the view.
	 */
	String locationAddress;
	/**
	 * Current report location; sent as coordinates only while locationEnabled is true.
	 */
	private Location location;
	private boolean errorsShown;
	/**
	 * pendingError and pendingResult are set when a result arrives while detached or after the
	 * state was saved; onResume shows the outcome and clears them.
	 */
	private boolean pendingError;
	private boolean pendingResult;
	/**
	 * Position in attachedImages of the photo being uploaded; onAttachmentUploaded raises it
	 * before picking the next one.
	 */
	int imageIndex = 0;
	private boolean locationEnabled = true;
	/**
	 * Set once the user picks an address or turns location back on; it stops EXIF data from
	 * replacing the location and stops onCreateView from hiding the location row.
	 */
	private boolean locationAlreadyChosen;
	/**
	 * True from onSaveInstanceState until the next onResume, while dialogs must not be shown.
	 */
	private boolean stateSaved;
	/**
	 * Grid position saved by onItemClick so the remove dialog's callback knows which photo to
	 * drop.
	 */
	private int selectedPhotoIndex;

	/**
	 * Byte size of the compressed photo currently uploading, set by uploadImage.
	 */
	int uploadSize;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * 
	 * @param type
	 *            Report type
	 * @param categories
	 *            Report category
	 * @param municipality
	 *            Municipality to which report is sent
	 * @return A new instance of fragment CreateReportFragment.
	 */
	public static CreateReportFragment newInstance(final ProductType type, final Category categories, final Brand municipality) {
		final CreateReportFragment fragment = new CreateReportFragment();
		final Bundle args = new Bundle();
		// All three values are stored as Serializable arguments; type and category are read in
		// onCreateView, the municipality on demand in onClick and buildSuccessMessage.
		args.putSerializable(ARG_TYPE, type);
		args.putSerializable(ARG_CATEGORIES, categories);
		args.putSerializable(ARG_MUNICIPALITY, municipality);
		fragment.setArguments(args);
		return fragment;
	}

	void setLoadingProgress(final int progress) {
		// Looks the dialog up through the fragment manager instead of the loadingDialog field, so
		// it reaches the instance the manager currently holds; the dialog is expected to be
		// showing.
		final ProgressDialogFragment dialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(TAG_DIALOG_LOADING);
		dialog.setProgress(progress);
	}

	/**
	 * Shows specified address to user
	 * 
	 * @param view
	 *            Active layout
	 * @param address
	 *            Address to display
	 */
	private void showLocation(final View view, final String address) {
		// Keeping the text lets onCreateView show it again after the view is rebuilt.
		locationAddress = address;
		locationText.setText(address);
		final RelativeLayout loadingBar = (RelativeLayout) view.findViewById(R.id.rlLoadingLocation);
		// The loading bar stands where the address will appear; hiding it and showing the text
		// marks the lookup as done.
		loadingBar.setVisibility(View.GONE);
		locationText.setVisibility(View.VISIBLE);
	}

	/**
	 * Compresses a scaled copy of the photo as JPEG at quality 80 and posts it with the file name
	 * and extension taken from the path; the outcome returns through onAttachmentUploaded or
	 * onAttachmentFailed, and byte progress through onProgress.
	 */
	private void uploadImage(final String reportId, final String path) {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		final Bitmap bitmap = AppUtils.decodeScaledBitmap(getActivity(), path, 400, 400, false);
		// A photo that can no longer be read fails the upload.
		if (bitmap == null) {
			onAttachmentFailed(null);
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		final byte[] array = stream.toByteArray();
		uploadSize = array.length;

		// Example: "/storage/DCIM/img_01.jpg" gives name "img_01.jpg" and extension "JPG"; a name
		// with no dot yields the whole name, upper-cased, as the extension.
		final String[] tokens = path.split("/");
		final String imageName = tokens[tokens.length - 1];

		final String[] imageTokens = imageName.split("\\.");
		final String extension = imageTokens[imageTokens.length - 1].toUpperCase();

		final AttachmentRequest request = new AttachmentRequest(getActivity());
		request.setProgressListener(this);
		request.uploadAttachment(this, reportId, extension, new FileData(imageName, path, extension, array));
		log.debug("Uploading image(" + uploadSize + " bytes): " + path + ", name: " + imageName + ", type: " + extension);
	}

	/**
	 * Also used for the success message; the progress dialog is dismissed first so only the result
	 * dialog remains on screen.
	 */
	private void showErrorDialog(final String title, final String text, final boolean cancelable, final boolean sendQuit) {
		// hide progress dialog and show error
		final ProgressDialogFragment loadingDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(TAG_DIALOG_LOADING);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		AppUtils.showDialogFragment(title, text, getFragmentManager(), TAG_REPORT_SUBMIT_ERROR_DIALOG, cancelable, sendQuit);
	}

	/**
	 * Matches by path only, so the same file picked twice is refused; TextUtils.equals also counts
	 * two null paths as equal.
	 */
	private boolean containsImage(final String path) {
		if (attachedImages != null && attachedImages.size() > 0) {
			for (final PathBitmap tuple : attachedImages) {
				if (TextUtils.equals(path, tuple.getPath())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The first successful report gets a message naming the municipality and sets the preference,
	 * so every later report gets the plain text; calling this therefore marks the first issue as
	 * sent.
	 */
	private String buildSuccessMessage() {
		String text;
		if (PreferencesHelper.isFirstIssueSent(getActivity())) {
			text = getString(R.string.text_report_sent);
		} else {
			PreferencesHelper.setFirstIssueSent(getActivity(), true);
			text = getString(R.string.text_first_report_sent, ((Brand) getArguments().getSerializable(ARG_MUNICIPALITY)).getName());
		}

		return text;
	}

	private void refreshPhotoGrid() {
		if (attachedImages != null) {
			// set appropriate length
			ViewGroup.LayoutParams params = photosGrid.getLayoutParams();
			// get number of rows and compute height depending on it
			int rows = (int) Math.ceil(attachedImages.size() / 2.0);
			// The grid is sized to fit every row so all thumbnails show at once; with two per row,
			// three photos give ceil(1.5) = 2 rows, each imageHeight plus padding on both sides,
			// in dp converted to pixels.
			int gridHeight = (rows * (ImageGridAdapter.imageHeight + (ImageGridAdapter.imagePadding * 2)));
			params.height = (int) AppUtils.dpToPixels(getActivity(), gridHeight);
			photosGrid.setLayoutParams(params);
			photosGrid.setAdapter(new ImageGridAdapter(getActivity(), attachedImages, false));
			// ScrollBottomRunnable is posted so it runs after the new layout has been applied.
			scrollView.post(new ScrollBottomRunnable(this));
		}
	}

	/**
	 * Gathers the form values, using null for anything absent, shows the progress dialog and
	 * starts the request; the result comes back through onSubmitted or onSubmitFailed.
	 */
	private void submitReport() {
		// Boxed Double so that a missing or disabled location reaches the request as null.
		final Double lat = (location != null && locationEnabled) ? location.getLatitude() : null;
		final Double lon = (location != null && locationEnabled) ? location.getLongitude() : null;

		log.debug(new Gson().toJson(reportCategory, Category.class));
		log.debug(new Gson().toJson(reportType, ProductType.class));
		final String title = titleEdit.getText().toString();
		final String description = descriptionEdit.getText().toString();
		// The address is sent only while location is on and the text isn't the placeholder label;
		// from here the local name location hides the field.
		final String location = !locationEnabled ? null : (TextUtils.equals(locationText.getText().toString(), getString(R.string.label_location)) ? null : locationText.getText().toString());

		final Integer categoryId;
		final Integer subCategoryId;
		if (reportCategory != null) {
			categoryId = reportCategory.getCategoryId();
			subCategoryId = reportCategory.getSubId();
		} else {
			categoryId = null;
			subCategoryId = null;
		}

		final Integer typeId;
		final Integer subTypeId;
		if (reportType != null) {
			typeId = reportType.getTypeId();
			subTypeId = reportType.getSubId();
		} else {
			typeId = null;
			subTypeId = null;
		}

		// Tells the server how many attachments will follow the issue.
		final Integer numOfUploadImgs = attachedImages != null ? attachedImages.size() : null;

		// Shown under TAG_DIALOG_LOADING so setLoadingProgress and showErrorDialog can find it
		// later.
		loadingDialog = ProgressDialogFragment.newInstance(getActivity().getString(R.string.text_loading_in_progress));
		loadingDialog.show(getFragmentManager(), TAG_DIALOG_LOADING);

		reportSubmitter = new NewIssueRequest(getActivity());

		reportSubmitter.submitIssue(this, title, description, location, null, null, typeId, subTypeId, subCategoryId, categoryId, lat, lon, numOfUploadImgs);

		((BaseActivity) getActivity()).getTracker().sendEvent(getString(R.string.analytics_category_data), getString(R.string.analytics_action_send), getString(R.string.analytics_label_send_report),
				1L);
	}

	@Override
	public void onConfirmed() {
		// Reached when the user agrees to send without a location; the fields were already checked
		// by validateAndSubmit.
		submitReport();
	}

	@Override
	public void onChoiceSelected(final int requestCode, int choice) {
		if (requestCode == REQUEST_ADD_PHOTO) {
			// Choice 0 is the camera and 1 the gallery, matching the order of the options built in
			// onClick.
			switch (choice) {
			case 0:
				// start camera activity
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Stored in a field because the photo path is read from it in onActivityResult.
				cameraImageUri = AppUtils.getOutputMediaUri(MEDIA_TYPE_IMAGE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				startActivityForResult(takePictureIntent, REQUEST_CAPTURE_PHOTO);
				break;
			case 1:
				// start external gallery activity
				Intent galleryIntent = new Intent();
				galleryIntent.setType("image/*");
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(galleryIntent, REQUEST_GALLERY_PHOTO);
				break;
			default:
			}
		} else if (requestCode == REQUEST_REMOVE_PHOTO) {
			// The remove dialog offers a single option, so any choice drops the photo at
			// selectedPhotoIndex.
			attachedImages.remove(selectedPhotoIndex);
			refreshPhotoGrid();
		}
	}

	@Override
	public void onProgress(final long bytesWritten) {
		if (getActivity() != null) {
			// Passes the count to the main thread's looper, where view work belongs; skipped once
			// the fragment is detached.
			new Handler(getActivity().getMainLooper()).post(new ProgressRunnable(this, bytesWritten));
		}
	}

	@Override
	public void onAddressFound(final Address address) {
		if (getActivity() != null) {
			if (address != null) {
				String value = "";
				// Lines are joined with ", ": "Main St 1" and "City" become "Main St 1, City"; an
				// address with no lines leaves an empty string.
				if (address.getMaxAddressLineIndex() >= 0) {
					value = address.getAddressLine(0);
					for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
						value += ", " + address.getAddressLine(i);
					}
				}
				log.debug("found address for location: " + value);
				showLocation(getView(), value);
				((BaseActivity) getActivity()).getTracker().sendEvent(getString(R.string.analytics_category_data), getString(R.string.analytics_action_receive),
						getString(R.string.analytics_label_loacation), 1L);
			} else {
				log.debug("address for location  was null!");
				// With no address found, the placeholder label is shown and an error event is
				// tracked.
				showLocation(getView(), getActivity().getString(R.string.label_location));
				((BaseActivity) getActivity()).getTracker().sendEvent(getString(R.string.analytics_category_error), getString(R.string.analytics_action_receive),
						getString(R.string.analytics_label_loacation), 0L);
			}
		}
	}

	@Override
	public void onLocationUpdate(final Location location) {
		// Only the first fix is taken, and only while no location was set by any other source; the
		// listener is removed after the first call so later fixes cannot move the report.
		if (this.location == null) {
			this.location = location;
			LocationWatcher.requestAddress(getActivity(), location.getLatitude(), location.getLongitude(), this);
			log.debug("location updated!");
		}
		if (locationWatcher != null) {
			locationWatcher.removeListener(this);
		}
	}

	@Override
	public void onSubmitFailed(final ApiResult data) {
		// Showing a dialog after state save would fail, so the error is deferred to onResume in
		// that case or when detached.
		if (getActivity() != null && !stateSaved) {
			showErrorDialog(getString(R.string.title_error), getString(R.string.err_report_send_failed), false, true);
			((BaseActivity) getActivity()).getTracker()
					.sendEvent(getString(R.string.analytics_category_error), getString(R.string.analytics_action_send), getString(R.string.analytics_label_send_report), 0L);
		} else {
			pendingError = true;
		}
	}

	@Override
	public void onSubmitted(final Issue newIssue) {
		// The first photo is uploaded here; the rest follow one at a time from
		// onAttachmentUploaded, and with no photos the report completes at once.
		submittedId = newIssue.getId();

		if (attachedImages != null && attachedImages.size() > 0) {
			uploadImage(submittedId, attachedImages.get(0).getPath());
		} else {
			if (getActivity() != null && !stateSaved) {
				setLoadingProgress(100);

				showErrorDialog(reportType != null ? reportType.getType() : getString(R.string.title_new_report), buildSuccessMessage(), true, true);
				submitListener.onDataReady();
			} else {
				pendingResult = true;
			}
		}

	}

	/**
	 * Reads GPS coordinates from the photo's EXIF data; the array starts at zero, so a missing
	 * tag, an exception or a zero in either coordinate leaves the location untouched.
	 */
	protected void readExifLocation(String picturePath) {
		float[] latlon = new float[2];
		try {
			ExifInterface exif = new ExifInterface(picturePath);
			exif.getLatLong(latlon);
			log.debug("Image location: " + latlon[0] + latlon[1]);
		} catch (Exception e) {
			log.error("onActivityResult", e);
		}
		if (latlon[0] != 0 && latlon[1] != 0) {
			if (location == null) {
				// An existing location is overwritten with the photo's coordinates, and
				// GeocodeTask is then started with them.
				location = new Location("CreateReportFragment");
			}
			location.setLatitude(latlon[0]);
			location.setLongitude(latlon[1]);
			new GeocodeTask(this, latlon).execute((Void) null, (Void) null, (Void) null);
		}
	}

	@Override
	public void onCancelled() {
		// do nothing
	}

	@Override
	public void onAttachmentFailed(ApiResult data) {
		if (getActivity() != null && !stateSaved) {
			showErrorDialog(getString(R.string.title_error), getString(R.string.err_report_send_failed), false, true);
			((BaseActivity) getActivity()).getTracker()
					.sendEvent(getString(R.string.analytics_category_error), getString(R.string.analytics_action_send), getString(R.string.analytics_label_send_report), 0L);
		} else {
			pendingError = true;
		}
	}

	@Override
	public void onAttachmentUploaded(final Issue newIssue) {
		// Raised first so it names the next photo: with three photos, after the first upload it is
		// 1 and index 1 is sent; after the third it is 3, not below 3, so success is shown.
		imageIndex++;

		// try to upload next image if possible
		if (attachedImages != null && attachedImages.size() > imageIndex && submittedId != null) {
			uploadImage(submittedId, attachedImages.get(imageIndex).getPath());
		} else {
			if (getActivity() != null && !stateSaved) {
				showErrorDialog(reportType != null ? reportType.getType() : getString(R.string.title_new_report), buildSuccessMessage(), true, true);
				submitListener.onDataReady();
			} else {
				pendingResult = true;
			}
		}
	}

	/**
	 * Validates entered data and submits
	 */
	public void validateAndSubmit() {
		AppUtils.hideKeyboard(getActivity());

		// Old errors are cleared so each call reports only current problems.
		titleEdit.setError(null);
		descriptionEdit.setError(null);
		errorsShown = false;
		// errorsShown is false here, so an empty title always takes focus; the description gets
		// focus only when the title is filled.
		if (TextUtils.isEmpty(titleEdit.getText().toString())) {
			if (!errorsShown) {
				titleEdit.requestFocus();
			}
			titleEdit.setError(getActivity().getString(R.string.err_no_title));
			errorsShown = true;
		}
		if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
			if (!errorsShown) {
				descriptionEdit.requestFocus();
			}
			descriptionEdit.setError(getActivity().getString(R.string.err_no_description));
			errorsShown = true;
		}

		if (errorsShown) {
			((BaseActivity) getActivity()).getTracker().sendEvent(getString(R.string.analytics_category_error), getString(R.string.analytics_action_send), getString(R.string.analytics_label_send_report),
					0L);
			return;
		}

		// With location on but unknown, the user must confirm; confirming reaches onConfirmed,
		// which submits.
		if (location == null && locationEnabled) {
			// ask user if he wants to continue without location
			NoLocationDialogFragment dialog = NoLocationDialogFragment.newInstance("tere");
			dialog.setTargetFragment(this, REQUEST_LOCATION_MISSING);
			dialog.show(getFragmentManager(), TAG_DIALOG_LOCATION_MISSING);
			return;
		}

		// do submit if no errors present
		submitReport();
	}

	public void toggleLocation() {
		// Turning location off keeps the stored location; submitReport simply omits it while
		// disabled.
		locationEnabled = !locationEnabled;
		if (locationEnabled) {
			locationEditView.setVisibility(View.VISIBLE);
			locationAddView.setVisibility(View.GONE);
			// Marks the choice so onCreateView will not switch location off again after
			// recreation.
			locationAlreadyChosen = true;
		} else {
			locationEditView.setVisibility(View.GONE);
			locationAddView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Posted so the scroll runs after the view has been laid out.
		scrollView.post(new ScrollTopRunnable(this));
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		log.debug("onActivityResult called.");
		log.debug("RequestCode: " + requestCode + ", resultCode: " + resultCode + ", data != null: " + (data != null) + (data != null ? (", data.getData != null: " + (data.getData() != null)) : ""));
		// Only successful results are handled; cancelled pickers and camera runs change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if ((requestCode == REQUEST_GALLERY_PHOTO && data != null && data.getData() != null)) {
				// got image from gallery
				final Uri imageUri = data.getData();
				log.debug("Uri: " + imageUri);
				if (imageUri != null) {
					// Let's read picked image path using content resolver
					String[] filePath = { MediaStore.Images.Media.DATA };
					// The MediaStore DATA column gives a file path, which the thumbnail, EXIF
					// reading and upload all read from.
					Cursor cursor = getActivity().getContentResolver().query(imageUri, filePath, null, null, null);
					if (cursor == null) {
						log.debug("onActivityResult: cursor == null!!");
						Toast.makeText(getActivity(), getString(R.string.err_retrieving_image_from_gallery), Toast.LENGTH_LONG).show();
					} else if (cursor.moveToFirst()) {
						// The path is read from the MediaStore DATA column of the returned content
						// Uri.
						String picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
						log.debug("got image path from " + (requestCode == REQUEST_CAPTURE_PHOTO ? "camera" : "gallery") + ": " + picturePath);
						cursor.close();

						if (!containsImage(picturePath)) {
							// EXIF location is read only from the first photo and only if the user
							// has not chosen a location.
							if (!locationAlreadyChosen && attachedImages.isEmpty()) {
								readExifLocation(picturePath);
							}

							attachedImages.add(new PathBitmap(picturePath, AppUtils.decodeScaledBitmap(getActivity(), picturePath, ImageGridAdapter.imageWidth, ImageGridAdapter.imageHeight, true)));

							refreshPhotoGrid();
						} else {
							AppUtils.showDialogFragment(getString(R.string.label_app_name), getString(R.string.text_duplicate_image), getFragmentManager(), TAG_IMAGE_EXISTS, false, false);
						}
					} else {
						cursor.close();
						Toast.makeText(getActivity(), getString(R.string.err_retrieving_image_from_gallery), Toast.LENGTH_LONG).show();
					}
				} else {
					log.debug("image uri == null!!");
				}
			} else if (requestCode == REQUEST_CAPTURE_PHOTO && cameraImageUri != null) {
				final String picturePath = cameraImageUri.toString().replaceFirst(".*://", "");

				if (!containsImage(picturePath)) {
					// read image
					Bitmap bitmap = AppUtils.decodeScaledBitmap(getActivity(), picturePath, ImageGridAdapter.imageWidth, ImageGridAdapter.imageHeight, true);
					if (bitmap != null) {
						attachedImages.add(new PathBitmap(picturePath, bitmap));
						refreshPhotoGrid();
					} else {
						Toast.makeText(getActivity(), getString(R.string.err_retrieving_image_from_camera), Toast.LENGTH_LONG).show();
					}
				} else {
					AppUtils.showDialogFragment(getString(R.string.label_app_name), getString(R.string.text_duplicate_image), getFragmentManager(), TAG_IMAGE_EXISTS, false, false);
				}
			} else if (requestCode == REQUEST_ADDRESS_SELECT) {
				// address successfully set
				log.debug("Retrieved address from activity result: " + data.getStringExtra(EXTRA_LATEST_ADDRESS_STRING));
				// An empty address is not shown, yet the returned coordinates below are still
				// applied.
				String address = data.getStringExtra(EXTRA_LATEST_ADDRESS_STRING);
				if (!TextUtils.isEmpty(address)) {
					locationAlreadyChosen = true;
					showLocation(getView(), address);
				}
				// change current location by what was received from activity
				GeoLocation received = (GeoLocation) data.getSerializableExtra(EXTRA_LOCATION_OBJ);
				if (received != null) {
					if (location == null) {
						location = new Location("CreateReportFragment");
					}
					location.setLatitude(received.getLatitude());
					location.setLongitude(received.getLongitude());
				}
			}
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement Refreshable; otherwise attaching fails with a message naming
			// the activity.
			submitListener = (Refreshable) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " should implement OnReportSubmitListener!");
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.llLocationEdit:
			// start map activity
			if (AppUtils.isNetworkConnected(getActivity())) {
				Intent intent = new Intent(getActivity(), MapSelectLocationActivity.class);
				// With no location yet, the municipality's stored location is written into the
				// field, so from then on submitReport and the missing-location check treat it as
				// the report location.
				if (location == null && getArguments().containsKey(ARG_MUNICIPALITY)) {
					// no location was previously set or received - set location from municipality object
					GeoLocation brandLocation = ((Brand) getArguments().getSerializable(ARG_MUNICIPALITY)).getLocation();
					location = new Location("CreateReportFragment");
					location.setLatitude(brandLocation.getLatitude());
					location.setLongitude(brandLocation.getLongitude());
				}
				if (location != null) {
					intent.putExtra(EXTRA_LOCATION_OBJ, new GeoLocation(location.getLatitude(), location.getLongitude()));
				}
				intent.putExtra(EXTRA_IS_LOCATION_ENABLED, locationEnabled);
				intent.putExtra(EXTRA_MUNICIPALITY, getArguments().getSerializable(ARG_MUNICIPALITY));
				startActivityForResult(intent, REQUEST_ADDRESS_SELECT);
			} else {
				AppUtils.showDialogFragment(getString(R.string.label_app_name), getString(R.string.err_network_message), getFragmentManager(), TAG_NETWORK_ERROR_DIALOG, false, true);
			}
			break;
		case R.id.llLocationRemove:
			toggleLocation();
			break;
		case R.id.llLocationAdd:
			toggleLocation();
			break;
		case R.id.ivOpenCamera:
			// check if no limit reached
			AppUtils.hideKeyboard(getActivity());
			// At most four photos; a null list counts as empty.
			if (attachedImages == null || attachedImages.size() < 4) {
				// The camera-or-gallery dialog is offered only when a camera and mounted external
				// storage exist; otherwise the gallery chooser opens directly.
				if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AppUtils.isExternalStorageMounted()) {
					// get dialog and ask user to choose weather to open camera or open gallery
					ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(new String[] { getActivity().getString(R.string.text_use_camera), getActivity().getString(R.string.text_pick_gallery) },
							getActivity().getString(R.string.title_dialog_add_photo));
					dialog.setTargetFragment(this, REQUEST_ADD_PHOTO);
					dialog.show(getFragmentManager(), TAG_DIALOG_ADD_PHOTO);
				} else {
					// open gallery only if no camera or no external storage
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, getActivity().getString(R.string.title_select_gallery)), REQUEST_GALLERY_PHOTO);
				}
			} else {
				AppUtils.showDialogFragment(reportType != null ? reportType.getType() : getString(R.string.label_app_name), getActivity().getString(R.string.text_max_images_reached),
						getFragmentManager(), TAG_REPORT_SUBMIT_ERROR_DIALOG, false, true);
				((BaseActivity) getActivity()).getTracker().sendEvent(getString(R.string.analytics_category_message), getString(R.string.analytics_action_prohibit),
						getString(R.string.analytics_label_max_image_count_exceeded), 0L);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps photos, location, pending flags and the running request
		// across activity recreation, and onCreate is not repeated, so the list is not reset.
		setRetainInstance(true);

		attachedImages = new ArrayList<PathBitmap>();
		// The host must be a CreateReportActivity; the cast fails otherwise.
		locationWatcher = ((CreateReportActivity) getActivity()).getLocationWatcher();
		// Uses the watcher's last fix if there is one and looks up its address; otherwise
		// registers for updates and shows the placeholder label.
		location = locationWatcher != null ? locationWatcher.getLastLocation() : null;
		if (location == null) {
			if (locationWatcher != null) {
				// register for location updates
				locationWatcher.addListener(this);
			}
			locationAddress = getActivity().getString(R.string.label_location);
			log.debug("Location wasn't received!");
		} else {
			LocationWatcher.requestAddress(getActivity(), location.getLatitude(), location.getLongitude(), this);
			log.debug("got location with lat lon: " + location.getLatitude() + ", " + location.getLongitude());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// The view is rebuilt each time this runs, so state from the retained fields is reapplied
		// below.
		final View view = inflater.inflate(R.layout.fragment_create_report, null);
		reportType = (ProductType) getArguments().getSerializable(ARG_TYPE);
		reportCategory = (Category) getArguments().getSerializable(ARG_CATEGORIES);

		titleEdit = (EditText) view.findViewById(R.id.etTitle);
		titleEdit.setOnFocusChangeListener(this);
		descriptionEdit = (EditText) view.findViewById(R.id.etDescription);
		descriptionEdit.setOnFocusChangeListener(this);
		locationEditView = (LinearLayout) view.findViewById(R.id.llLocationEditView);
		locationAddView = (LinearLayout) view.findViewById(R.id.llLocationAdd);
		locationAddView.setOnClickListener(this);
		locationText = (TextView) view.findViewById(R.id.tvLocation);
		locationEditButton = (LinearLayout) view.findViewById(R.id.llLocationEdit);
		locationEditButton.setOnClickListener(this);
		locationRemoveButton = (LinearLayout) view.findViewById(R.id.llLocationRemove);
		locationRemoveButton.setOnClickListener(this);
		cameraButton = (ImageView) view.findViewById(R.id.ivOpenCamera);
		cameraButton.setOnClickListener(this);
		facebookShareButton = (ImageView) view.findViewById(R.id.ivFbShare);
		facebookShareButton.setOnClickListener(this);
		photosGrid = (GridView) view.findViewById(R.id.gvAttachedPhotos);
		photosGrid.setOnItemClickListener(this);
		scrollView = (ScrollView) view.findViewById(R.id.svReport);

		if (attachedImages != null) {
			// refresh image adapter if any images is set
			refreshPhotoGrid();
		}

		// refresh UI elements if any previous data was set
		if (!TextUtils.isEmpty(locationAddress)) {
			showLocation(view, locationAddress);
		}
		// Location off shows the add row; location on but unknown and never chosen switches it off
		// through toggleLocation, so the row starts hidden.
		if (!locationEnabled) {
			locationEditView.setVisibility(View.GONE);
			locationAddView.setVisibility(View.VISIBLE);
		} else if (location == null && !locationAlreadyChosen) {
			toggleLocation();
		}

		// restore current active error view
		if (savedInstanceState != null) {
			// Restored after the toggle above, so a saved locationAlreadyChosen value replaces the
			// one toggleLocation may have changed.
			if (savedInstanceState.containsKey(STATE_IS_ERRORS_SHOWN)) {
				errorsShown = savedInstanceState.getBoolean(STATE_IS_ERRORS_SHOWN);
			}
			if (savedInstanceState.containsKey(STATE_IS_LOCATION_ALREADY_CHOSEN)) {
				locationAlreadyChosen = savedInstanceState.getBoolean(STATE_IS_LOCATION_ALREADY_CHOSEN);
			}
		}

		return view;
	}

	@Override
	public void onDestroy() {
		if (reportSubmitter != null) {
			// Clearing the callback keeps a late server response from reaching this fragment after
			// it is destroyed.
			reportSubmitter.clearCallback();
		}
		if (locationWatcher != null) {
			locationWatcher.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		switch (v.getId()) {
		case R.id.etTitle:
			// An error is cleared only when the field is left holding text; it stays while the
			// field is focused or empty.
			if (!TextUtils.isEmpty(titleEdit.getText().toString()) && !hasFocus) {
				titleEdit.setError(null);
			}
			break;
		case R.id.etDescription:
			if (!TextUtils.isEmpty(descriptionEdit.getText().toString()) && !hasFocus) {
				descriptionEdit.setError(null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembered for onChoiceSelected, which removes this position if the user confirms.
		selectedPhotoIndex = position;

		// get dialog and ask user if he wants to delete currently selected photo
		ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(new String[] { getActivity().getString(R.string.label_remove) }, getActivity().getString(R.string.title_dialog_attached_photo));
		dialog.setTargetFragment(this, REQUEST_REMOVE_PHOTO);
		dialog.show(getFragmentManager(), TAG_DIALOG_REMOVE_PHOTO);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Dialogs may be shown again from here, so any held result is now displayed.
		stateSaved = false;

		// show result if report was sent while instance state was saved
		if (pendingResult) {
			setLoadingProgress(100);

			// This path passes false for sendQuit, where the direct success paths pass true.
			showErrorDialog(reportType != null ? reportType.getType() : getString(R.string.title_new_report), buildSuccessMessage(), true, false);
			submitListener.onDataReady();
			pendingResult = false;
		} else if (pendingError) {
			showErrorDialog(getString(R.string.title_error), getString(R.string.err_report_send_failed), false, true);
			pendingError = false;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// DialogFragment.show after state save throws IllegalStateException, so the callbacks
		// check this flag and defer instead.
		stateSaved = true;

		// Stored as a Serializable Boolean and read back with getBoolean in onCreateView.
		outState.putSerializable(STATE_IS_ERRORS_SHOWN, errorsShown);
		outState.putBoolean(STATE_IS_LOCATION_ALREADY_CHOSEN, locationAlreadyChosen);
	}
}
