package com.obvara.android.munizapp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import app.logging.core.Logger;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.dialog.MessageDialogFragment;
import com.obvara.android.munizapp.model.GeoLocation;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.StatusLabel;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class with common utility methods
 */
public class AppUtils {

    static final Logger logger = Logger.getLogger("Util");


    /**
     * The product is computed in double, so it does not wrap for large x.
     */
    public static double quadruple(int x) {
        return x * 4.0;
    }

    /**
     * Converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (device independent pixels) unit.
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float dpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so at 480 dpi a 10 dp value becomes 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    /*
 * Get app version.
 * @param context The relevant context to get package manager and package
 * name.
 */
    public static int getAppVersionCode(Context context) {

        // Stays 1 when the package lookup throws, so callers always get a positive value.
        int versionCode = 1;
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            logger.logException("getAppVersionCode", e);
        }
        return versionCode;
    }

    /**
     * Rotates the provided sourceBitmap based on Exif orientation tag if available. If the file
     * behind the uri cannot be found, or does not have a rotating Exif orientation tag, it
     * returns the original Bitmap.
     *
     * @param sourceBitmap Source Bitmap object to rotate if necessary
     * @param sourceUri    Uri of the image to use Exif attribute to determine if rotation is needed
     * @return a newly created bitmap rotated according to the Exif orientation tag. If no rotation
     * needed, no new bitmap is created and source bitmap is returned.
     */
    public static Bitmap rotateBitmap(Context context, Bitmap sourceBitmap, Uri sourceUri) {
        Logger log = Logger.getLogger("rotateBitmap()");
        if (context != null && sourceBitmap != null && sourceUri != null) {
            // Left at -1 when no file or tag is read, which falls through to no rotation.
            int orientation = -1;
            // decide if we need rotation
            Matrix matrix = null;
            try {
                String filePath = getRealPathFromUri(context, sourceUri);

                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    log.verbose("filePath = " + filePath);

                    ExifInterface exif = new ExifInterface(filePath);
                    // A missing orientation tag makes valueOf throw NumberFormatException, which
                    // is caught below and leaves the bitmap unrotated.
                    orientation = Integer.valueOf(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                    log.verbose("exifinterface orientation = " + orientation);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            log.debug("Orientation rotate 90");
                            matrix = new Matrix();
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            log.debug("Orientation rotate 180");
                            matrix = new Matrix();
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            log.debug("Orientation rotate 270");
                            matrix = new Matrix();
                            matrix.postRotate(270);
                            break;
                        // Normal, flipped and transposed orientations get no matrix and the source
                        // is returned as is.
                        default:
                            matrix = null;
                    }
                } else {
                    log.warn("filePath null or file does not exist");
                }
            } catch (IOException e) {
                log.error("Could not open image file with uri : " + sourceUri);
            } catch (NumberFormatException e) {
                log.error("Could not read image file's Exif orientation tag. Image file uri : " + sourceUri);
            }

            if (matrix != null) {
                // Filtering is on so rotated pixels are interpolated; width and height swap for 90
                // and 270.
                Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                // createBitmap may hand back the same instance, and recycling that would leave the
                // caller with an unusable bitmap.
                if (rotatedBitmap != sourceBitmap) {
                    // The caller owns only the returned bitmap; the source is unusable after this.
                    sourceBitmap.recycle();
                }
                log.debug("Returning rotated bitmap");
                return rotatedBitmap;
            } else {
                log.debug("Returning original bitmap");
                return sourceBitmap;
            }
        } else {
            log.warn("Context, bitmap or sourceUri null, returning original bitmap object");
            return sourceBitmap;
        }
    }

    /**
     * Reads given image file from phone storage (or cache) and decodes to a scaled down version of
     * Bitmap with provided dimensions or less.
     *
     * @param path       File location of the image file to decode
     * @param reqWidth   Required width of the scaled down version in dp or px (depends on scaleInDp)
     * @param reqHeight  Required height px in dp or px (depends on scaleInDp)
     * @param scaleInDp  a flag to pass reqWidth and reqHeight in dp units or device specific px
     *                   units.
     * @return A Bitmap object containing the image from the given image file scaled down.
     */
    public static Bitmap decodeScaledBitmap(Context context, String path, int reqWidth, int reqHeight, boolean scaleInDp) {
        logger.debug("Loading image from path: " + path);
        // Calculate inSampleSize
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only reads dimensions into outWidth and outHeight; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Decide options.inSampleSize value to have a an image that has width and height just less
        // than required reqWidth and reqHeight, they can be either in dp or in device specific px
        // units, depending on scaleInDp value.
        int maxRequiredHeight = scaleInDp ? (int) dpToPixels(context, reqHeight) : reqHeight;
        int maxRequiredWidth = scaleInDp ? (int) dpToPixels(context, reqWidth) : reqWidth;
        int inSampleSize = 1;
        // Doubles the sample size while both halved sides still reach the target, so the decoded
        // image stays at least that big. A 4000x3000 file with a 1000x700 target gives 4, decoding
        // to 1000x750.
        while ((options.outWidth / inSampleSize / 2 >= maxRequiredWidth)
                && (options.outHeight / inSampleSize / 2 >= maxRequiredHeight)) {
            inSampleSize *= 2;
        }

        // Decode bitmap with new sample size set.
        final BitmapFactory.Options scaledDownOptions = new BitmapFactory.Options();
        scaledDownOptions.inSampleSize = inSampleSize;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, scaledDownOptions);
    }

    /**
     * Returns an approximate {@link LatLngBounds} around the given location with provided distance.
     * This method is using 111km (approx. 69 mil) per degree for both latitude and longitude.
     *
     * @param location Location to find the bounds around
     * @param distance Distance in km from location to be used to define the perimeter by connecting
     *                 with a square.
     * @return Approximate LatLngBounds object around the given latLng
     */
    public static LatLngBounds boundsAround(GeoLocation location, double distance) {

        // One degree is taken as 111 km for longitude too, so the box narrows in real width away
        // from the equator; 5 km gives about 0.045 degrees.
        double radiusInDegrees = distance / 111;
        LatLng ne = new LatLng(location.getLatitude() + radiusInDegrees, location.getLongitude() + radiusInDegrees);
        LatLng sw = new LatLng(location.getLatitude() - radiusInDegrees, location.getLongitude() - radiusInDegrees);
        // Picks the southern point as the first argument, since LatLngBounds expects southwest
        // before northeast.
        if (ne.latitude < sw.latitude) {
            return new LatLngBounds(ne, sw);
        } else {
            return new LatLngBounds(sw, ne);
        }
    }

    /**
     * Gets a translated and localized string suitable for singular and plural
     * forms in for different lanuages.
     *
     * @param context Context to getlocalized formatted string.
     * @param id      Resource ID referencing quantiy string in strings.xml
     * @param number  Number to construct the formatted string from using quantity string references
     * @return the localized and formatted quantity string.
     */
    public static String getPluralString(Context context, int id, long number) {
        // The count is cast to int, so values beyond the int range wrap; it both selects the
        // plural form and fills the format argument.
        return context.getResources().getQuantityString(id, (int) number, (int) number);
    }

    /**
     * Query the Uri and return the physical address of the image.
     *
     * @param context Context to use getContentResolver for the Uri
     * @param uri     content uri of the image
     * @return physical address of the image in the Android system.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Logger log = Logger.getLogger("getRealPathFromURI()");

        // A uri without a scheme makes this null and the equals call throws.
        String scheme = uri.getScheme();
        String realPath = null;
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            log.debug("Uri with content scheme");
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            ContentResolver cr = context.getContentResolver();
            // Only the DATA column is asked for; providers that do not expose a file path leave
            // realPath null.
            Cursor cursor = cr.query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    realPath = cursor.getString(columnIndex);
                    // The cursor is closed on both branches but not if getColumnIndexOrThrow
                    // throws.
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            log.debug("Uri with file scheme");
            realPath = uri.getPath();
        } else {
            log.debug("Uri with unknown scheme");
        }
        return realPath;
    }

    /**
     * Method to calculate distance between 2 endpoints based on the haversine formula.
     *
     * @param issue Issue obj that has the location point to calculate the distance to
     * @return String distance to the point from current location of user rounded to one decimal.
     * i.e. 0.2 km
     */
    public static String formatDistance(Context context, Issue issue) {
        Location userLocation = LocationWatcher.getInstance(context).getLastLocation();

        // An empty string signals that either end of the distance is unknown.
        if (userLocation == null || issue == null || issue.getLocation() == null) return "";

        // Radius in miles, so the haversine result is in miles before conversion.
        double earthRadius = 3958.75; // mi
        double deltaLat = Math.toRadians(issue.getLocation().getLatitude() - userLocation.getLatitude());
        double deltaLon = Math.toRadians(issue.getLocation().getLongitude() - userLocation.getLongitude());
        double issueLat = Math.toRadians(issue.getLocation().getLatitude());
        double userLat = Math.toRadians(userLocation.getLatitude());

        double a = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) +
                Math.cos(userLat) * Math.cos(issueLat) * Math.sin(deltaLon / 2) * Math.sin(deltaLon / 2);

        // Haversine central angle times radius gives the great-circle distance.
        double mi = Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * earthRadius;

        // 1609 metres per mile.
        Float metres = new Float(mi * 1609);
        // Metres over 100 rounded, then over 10, gives km to one decimal: 2345 m becomes 23, then
        // 2.3.
        int stepOne = Math.round(metres / 100f);
        float distance = stepOne / 10f;

        String output = "";
        // From 1000 km on, a fixed long-distance label replaces the number.
        if (distance < 1000f) {
            output = distance + " " + context.getString(R.string.label_km);
        } else {
            output = context.getString(R.string.label_long_distance_value) + " " + context.getString(R.string.label_km);
        }

        return output;
    }

    /**
     * Calculates the time passed since the timestamp
     *
     * @param timestamp Issue creation's as timestamp string
     * @return A formatted string representing time passed since creation of an issue to now i.e.
     * 22 days ago
     */
    public static String formatTimeAgo(Context context, final String timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar issueCreatedAt = parseTimestamp(timestamp);
        // Negative when the timestamp lies in the future; that falls in the minutes bucket and
        // rounds toward zero.
        long timePassed = now.getTimeInMillis() - issueCreatedAt.getTimeInMillis();
        // The month length follows the current month, so the same span may read differently across
        // months.
        int daysInCurrentMonth = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        int[] plurals = {
                R.plurals.minutes,
                R.plurals.hours,
                R.plurals.days,
                R.plurals.months,
                R.plurals.years
        };
        double[] LENGTHS = {
                60 * 1000.0, // min
                60*60*1000.0, // hour
                24*60*60*1000.0, // day
                (double) daysInCurrentMonth * 24 * 60 * 60 * 1000, // month
                365.25*24*60*60*1000.0 // years
        };

        // Each unit is used while the elapsed time is below the next unit minus this one, e.g.
        // minutes until 59 minutes, then hours.
        for (int i = 0; i < LENGTHS.length - 1; i++) {
            if (timePassed < LENGTHS[i + 1] - LENGTHS[i])
                return getPluralString(context, plurals[i], Math.round(timePassed / LENGTHS[i]));
        }
        logger.debug("Time difference: " + timePassed + ", Years-" + timePassed/LENGTHS[LENGTHS.length - 1]);
        // Anything past the month range is reported in years of 365.25 days.
        return getPluralString(context, plurals[plurals.length - 1], Math.round(timePassed / LENGTHS[LENGTHS.length - 1]));
    }

    /**
     * Reads a stream to string, joining its lines with line breaks.
     *
     * @param responseIs Input stream of given response
     * @return response as a string
     */
    public static String readStreamToString(InputStream responseIs) {
        // Null in gives null out, while a read failure gives whatever was read so far.
        if (responseIs == null) return null;

        StringBuilder responseSb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(responseIs, "UTF-8"));

            String line = null;
            boolean isResponseFirstLine = true;
            while ((line = br.readLine()) != null) {
                // The newline goes between lines only, so no trailing line break is added.
                if (isResponseFirstLine) {
                    isResponseFirstLine = false;
                } else {
                    responseSb.append('\n');
                }
                responseSb.append(line);
            }
            // The reader is not closed when readLine throws.
            if (br != null) {
                br.close();
            }
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger("ResponseParser").logException("readResponseToString", e);
        } catch (IOException e) {
            Logger.getLogger("ResponseParser").logException("readResponseToString", e);
        }
        return responseSb.toString();
    }

    /**
     * Turns userId since it is a json string to hashed value. It also uses a salt
     * appended to userId.
     *
     * @param userId UserId that is a json string to be hashed
     * @return sha1 encoded hash of the concatenated string
     */
    public static String hashUserId(String userId) {
        // A null userId is concatenated as the text "null" rather than rejected.
        String toHashString = userId + "SALT_PLACEHOLDER";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            // The length passed is the char count, which is shorter than the UTF-8 byte count for
            // non-ASCII input, so trailing bytes are left out of the hash.
            digest.update(toHashString.getBytes("UTF-8"), 0, toHashString.length());
            byte[] sha1hash = digest.digest();
            return toHexString(sha1hash);

        } catch (NoSuchAlgorithmException e) {
            logger.logException("getUserIdAsHash", e);
        } catch (UnsupportedEncodingException e) {
            logger.logException("getUserIdAsHash", e);
        }
        // Null is returned only when SHA-1 or UTF-8 is unavailable.
        return null;
    }

    private static String toHexString(byte[] buf) {
        StringBuilder buffer = new StringBuilder();
        int halfbyte = 0;
        int two_halfs = 0;
        for (byte b : buf) {
            // The unsigned shift with the mask takes the high nibble even for negative bytes.
            halfbyte = (b >>> 4) & 0x0F;
            two_halfs = 0;

            // Runs twice per byte, first for the high nibble, then for the low, giving two
            // lowercase hex digits per byte.
            do {
                buffer.append((0 <= halfbyte && halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));

                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buffer.toString();
    }

    /**
     * Sorts a map descending according to its values and returns it.
     *
     * @param map Map that is to be sorted by its values. TreeMap doesn't sort by values so this is
     *             handy.
     * @return the input map sorted by its values.
     */
    public static Map<String, Integer> sortByValueDescending(Map<String, Integer> map) {
        if (map == null) {
            return null;
        }

        List<Map.Entry<String, Integer>> list = new LinkedList<>(map.entrySet());
        // Descending by value; the sort is stable, so equal values keep the map's iteration order.
        Collections.sort(list, new EntryValueComparator());

        // LinkedHashMap keeps the sorted insertion order that a plain HashMap would lose.
        Map<String, Integer> result = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, Integer>> it = list.iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Hides virtual keyboard for the current focused view
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no keyboard to hide.
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes a Closable safely, ignoring null and IOExceptions
     *
     * @param toClose Closeable to close gracefully
     */
    public static void closeQuietly(Closeable toClose) {
        try {
            if (toClose != null) {
                toClose.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }

    /**
     * Shows a dialog fragment with given title and message, unless one with the same tag is
     * already added.
     *
     * @param title   Title string for the dialog box
     * @param message Message string for the dialog box
     */
    public static void showDialogFragment(String title, String message, FragmentManager manager,
                                          String dialogTag, boolean addDismiss, boolean cancelable) {
        // The tag check stops repeated calls from stacking identical dialogs.
        boolean isDialogAlreadyShown = manager.findFragmentByTag(dialogTag) != null;
        if (!isDialogAlreadyShown) {
            MessageDialogFragment dialog;
            // The two factory overloads differ only in whether cancelable is passed; setCancelable
            // below applies it either way.
            if (cancelable) {
                dialog = MessageDialogFragment.newInstance(title, message, addDismiss, cancelable);
            } else {
                dialog = MessageDialogFragment.newInstance(title, message, addDismiss);
            }
            dialog.setCancelable(cancelable);
            manager
                    .beginTransaction()
                    .add(dialog, dialogTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Checks if external storage is available for read AND WRITE (NOT READ ONLY).
     *
     * @return True if available
     */
    public static boolean isExternalStorageMounted() {
        // Read-only media counts as unavailable because callers need write access.
        boolean mExternalStorageAvailable = false;

        String state = Environment.getExternalStorageState();

        // Check state to see if read and write access is available
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
        }
        return mExternalStorageAvailable;
    }

    public static Uri getOutputMediaUri(int mediaType) {
        // Null when there is no media file, that is for an unknown type or when the directory
        // cannot be made.
        File mediaFile = getOutputMediaFile(mediaType);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Build Status badge that is snipped to bottom right of report card
     *
     * @param issue issues that have badge label
     */
    public static StatusLabel buildStatusBadge(Context context, Issue issue) {
        int color = context.getResources().getColor(R.color.status_purple);
        String value;
        int background = R.drawable.status_bg_grey;
        boolean plus;
        // Public received issues show a vote count with a plus sign, while private ones show a
        // label.
        if (TextUtils.equals(issue.getStatus(), "received") && !issue.isPrivateIssue()) {
            value = String.valueOf(issue.getVotes());
            background = R.drawable.status_bg_votes;
            plus = true;

        } else if (TextUtils.equals(issue.getStatus(), "received") && issue.isPrivateIssue()) {
            color = context.getResources().getColor(R.color.status_blue);
            value = context.getString(R.string.label_private);
            plus = false;
        } else if (TextUtils.equals(issue.getStatus(), "unconfirmed")) {
            color = context.getResources().getColor(R.color.status_grey);
            value = context.getString(R.string.label_in_review);

            plus = false;
        } else if (TextUtils.equals(issue.getStatus(), "finished")) {
            color = context.getResources().getColor(R.color.status_green);
            value = context.getString(R.string.label_resolved);
            background = R.drawable.status_bg_resolved;

            plus = false;
        } else if (TextUtils.equals(issue.getStatus(), "rejected")) {
            color = context.getResources().getColor(R.color.status_red);
            value = context.getString(R.string.label_rejected);
            background = R.drawable.status_bg_rejected;

            plus = false;
        } else {
            color = context.getResources().getColor(R.color.status_purple);
            value = String.valueOf(issue.getVotes());
            plus = true;
            background = R.drawable.status_bg_votes;

        }
        // A server-supplied localized status replaces the built-in label only for non-vote badges.
        if (!TextUtils.isEmpty(issue.getLocalizedStatus()) && !plus) {
            value = issue.getLocalizedStatus();
        }

        return new StatusLabel(color, background, value, plus);
    }

    /**
     * Returns the cache directory on external directory. return null if external storage is not
     * mounted or available for write
     *
     * @param context used to getExternalCacheDir()
     * @return cache dir if storage is available
     */
    public static File getCacheDirIfMounted(Context context) {
        return isExternalStorageMounted() ? context.getExternalCacheDir() : null;
    }

    /**
     * Creates a Calendar object from a timestamp String in the form yyyy-MM-dd'T'HH:mm.
     * Timestamp is in UTC format, so it is converted to device's local time.
     *
     * @param text String timestamp to be parsed
     * @return Calendar object with time passed from 1970
     */
    public static Calendar parseTimestamp(String text) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Time time = new Time();
        // The input has minutes only, so seconds, millis and the UTC marker are added to form a
        // full RFC 3339 string; "2020-01-02T10:30" becomes "2020-01-02T10:30:00.000Z".
        time.parse3339(text + ":00.000Z"); // add seconds before Z
        cal.setTimeInMillis(time.toMillis(false));
        Calendar calLocal = Calendar.getInstance();
        // Same instant carried into a default-zone Calendar so fields read in local time.
        calLocal.setTimeInMillis(cal.getTimeInMillis());
        return calLocal;
    }

    /**
     * Increases the stored click count for the given municipality id by one.
     *
     * @param municipalityId String String municipality ID to get recorded with click count
     */
    public static void incrementMunicipalityClickCount(Context context, String municipalityId) {
        JSONObject clickCountsJSON = null;
        try {
            if (TextUtils.isEmpty(PreferencesHelper.getFavoriteClickCounts(context))) {
                clickCountsJSON = new JSONObject();
            } else {
                clickCountsJSON = new JSONObject(PreferencesHelper.getFavoriteClickCounts(context));
            }
            // A missing or JSON-null entry starts at 1.
            int value = clickCountsJSON.isNull(municipalityId) ? 1 : clickCountsJSON.getInt(municipalityId) + 1;
            clickCountsJSON.put(municipalityId, value);
        } catch (JSONException e) {
            logger.logException("addToMunicipalityClickCount", e);
        }
        PreferencesHelper.setFavoriteClickCounts(context, clickCountsJSON.toString());
    }

    /**
     * Returns the app's memory class in MB as given by ActivityManager.
     *
     * @return Memory class in MB.
     */
    public static int getMemoryClassMb(Context context) {
        int memCacheInMb = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            logger.debug("App storage size: " + activityManager.getMemoryClass() + "MB given by ActivityManager");
            // Memory class is in MB.
            memCacheInMb = activityManager.getMemoryClass();
        } else {
            logger.debug("App storage size: 16MB defined by us");
            // This fallback is a byte count, not MB, unlike the other branch.
            memCacheInMb = 16 * 1024 * 1024;
        }
        return memCacheInMb;
    }

    /**
     * Creates a timestamped image (type 1) or video (type 2) file in the public pictures directory.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Munizapp");
        // This location works best if you want the created images to be shared
        // between applications and persist after our app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Null here, and for an unknown type below, gives getOutputMediaUri null.
            if (!mediaStorageDir.mkdirs()) {
                logger.debug("failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        }else if(type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        }

        return mediaFile;
    }

    /**
     * detects if network is connected
     * @param context
     * @return true if connected
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Counts a network that is still connecting as connected.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
                    return true;
            }
        }
        return false;
    }
}
