package com.obvara.android.munizapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one app-wide holder of the best location seen, feeds it from the GPS and network
 * providers, and offers static helpers for geocoding and for comparing fixes.
 */
public class LocationWatcher implements LocationListener {
	private final app.logging.core.Log log = app.logging.core.Log.getLog(getClass().getSimpleName());
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };
	private static LocationWatcher instance;
	private LocationManager locationManager;
	private Location lastLocation;
	private boolean updatesEnabled;
	private boolean singleShot;
	private int updateCount;
	private List<LocationUpdateListener> listeners;

	private LocationWatcher(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		updatesEnabled = false;
		listeners = Collections
				.synchronizedList(new ArrayList<LocationUpdateListener>());
	}

	// Some Samsung devices report GPS fix times at least half a day ahead of
	// the current UTC time; such times are rolled back by one day
	private static long adjustForGpsTime(long gpsTime) {
		Calendar utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long utcTimeMillis = utcTime.getTime().getTime();
		long diff = utcTimeMillis - gpsTime;
		long halfDayMillis = 43200000;

		// Only fixes at least 43200000 ms (12 hours) ahead of now are moved back; smaller future
		// offsets are returned unchanged.
		if (diff < 0 && gpsTime - utcTimeMillis >= halfDayMillis) {
			Calendar gpsTimeCal = Calendar.getInstance(TimeZone
					.getTimeZone("UTC"));
			gpsTimeCal.setTimeInMillis(gpsTime);
			// add moves into the previous month from the first of a month.
			gpsTimeCal.add(Calendar.DATE, -1);
			app.logging.core.Log.getLog("LocationWatcher").debug("applySamsungGPSHackIfNeeded: did the Samsung GPS time rollback hack");
			gpsTime = gpsTimeCal.getTime().getTime();
		}

		return gpsTime;
	}

	public static Address getAddressForLocation(final Context context,
			final double latitude, final double longitude) {
		app.logging.core.Log log = app.logging.core.Log.getLog("LocationWatcher");
		Address address = null;
		Geocoder coder = new Geocoder(context, Locale.getDefault());

		try {
			List<Address> addresses = null;

			// Attempt using normal coder
			addresses = coder.getFromLocation(latitude, longitude, 1);

			// If fails, attempt fetching slower
			if (addresses == null || addresses.size() == 0) {
				// The fallback never returns null, so the size check below is reached with a list
				// on both paths.
				addresses = fetchAddresses(latitude, longitude, 1);
			}

			// Returns null when nothing is found or when the geocoder throws an IOException or an
			// IllegalArgumentException.
			if (addresses.size() > 0) {
				log.debug("found addresses for location: " + latitude + ", "
						+ longitude + " - " + addresses.size());
				address = addresses.get(0);
			} else {
				log.debug("addresses size for location: " + latitude + ", "
						+ longitude + " was 0!");
			}
		} catch (IOException exception) {
			log.error("getAddressForLocation IOException", exception);
		} catch (IllegalArgumentException exception) {
			log.error("getAddressForLocation", exception);
		}

		return address;
	}

	// checks two locations and tries to pick the best fresh one
	public static Location chooseLocation(Location location1, Location location2) {
		Location returnLocation = null;

		if (location1 != null && location2 == null) {
			returnLocation = location1;
		} else if (location1 == null && location2 != null) {
			returnLocation = location2;
		} else if (location1 == null && location2 == null) {
			returnLocation = null;
		} else {
			// When both are present, location2 wins only if it is judged better than location1, so
			// ties keep location1.
			if (isNewLocationBetter(location1, location2)) {
				returnLocation = location2;
			} else {
				returnLocation = location1;
			}
		}

		return returnLocation;
	}

	// Checks all locations and tries to pick the best fresh one
	public static Location chooseBestLocation(Location[] locations) {
		Location currentBestLocation = null;

		if (locations == null || locations.length == 0) {
			return currentBestLocation;
		}

		if (locations.length == 1) {
			return locations[0];
		}

		// Folds left to right, keeping the better of the running best and each next fix; null
		// entries are skipped by chooseLocation.
		currentBestLocation = locations[0];

		for (int i = 1; i < locations.length; i++) {
			currentBestLocation = LocationWatcher.chooseLocation(
					currentBestLocation, locations[i]);
		}

		return currentBestLocation;
	}

	/**
	 * Not synchronized, so the first call should come from one thread; the context passed on later
	 * calls is ignored.
	 */
	public static LocationWatcher getInstance(Context context) {
		if (instance == null) {
			instance = new LocationWatcher(context);
		}

		return instance;
	}

	public static String formatCalendar(Calendar calendar) {
		String returnString = "No calendar";

		if (calendar != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE, d MMM yyyy HH:mm:ss Z", Locale.getDefault());
			returnString = sdf.format(calendar.getTime());
		}

		return returnString;
	}

	public static List<Address> fetchAddresses(double latitude,
			double longitude, int maxResults) {
		// Both bounds are inclusive, so 90 and -180 are accepted.
		if (latitude < -90 || latitude > 90) {
			throw new IllegalArgumentException("latitude == " + latitude);
		} else if (longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException("longitude == " + longitude);
		}

		List<Address> addresses = new ArrayList<Address>();

		String url = "https://maps.googleapis.com/maps/api/geocode/json"
				+ "?sensor=true" + "&latlng=" + latitude + "," + longitude
				+ "&language=" + Locale.getDefault().getLanguage();

		// A failed download yields an empty body, which then fails JSON parsing and leaves the
		// list empty.
		byte[] data = downloadBytes(url);
		if (data != null) {
			parseAddressJson(addresses, maxResults, data);
		}

		return addresses;
	}

	// Invokes a listener if an address is found from a lookup for a location,
	// if the listener is null, no lookup will be performed
	public static void requestAddress(Context context, double latitude,
			double longitude, AddressListener listener) {
		app.logging.core.Log log = app.logging.core.Log.getLog("LocationWatcher");
		if (listener == null) {
			log.debug("getAddressForLocation: listener == null");
			return;
		}

		// Results are posted to the main looper, so the listener runs on the UI thread while the
		// lookup runs on a new thread.
		Handler handler = new Handler(context.getMainLooper());
		Runnable task = new AddressLookupTask(context, latitude, longitude,
				handler, listener);

		new Thread(task).start();
	}

	private static void parseAddressJson(List<Address> returned,
			int maxResults, byte[] data) {
		try {
			String json = new String(data, "UTF-8");

			JSONObject jsonObject = new JSONObject(json);
			String status = jsonObject.getString("status");

			if (status.equals("OK")) {
				JSONArray results = jsonObject.getJSONArray("results");

				// Reads at most maxResults entries, fewer if the response holds fewer.
				for (int i = 0; i < maxResults && i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);
					Address address = new Address(Locale.getDefault());

					// parse the full address
					String fullAddressString = result
							.getString("formatted_address");
					address.setFeatureName(fullAddressString);

					// parse the lat x long
					JSONObject geometry = result.getJSONObject("geometry");
					JSONObject geometryLocation = geometry
							.getJSONObject("location");
					address.setLatitude(geometryLocation.getDouble("lat"));
					address.setLongitude(geometryLocation.getDouble("lng"));

					// parse the other fields of the address
					JSONArray addressComponents = result
							.getJSONArray("address_components");

					for (int j = 0; j < addressComponents.length(); j++) {
						JSONObject addressComponent = addressComponents
								.getJSONObject(j);
						// Each component's long name goes into address line j, in the order the
						// response lists them.
						address.setAddressLine(j,
								addressComponent.getString("long_name"));
					}

					returned.add(address);
				}
			} else if (status.equals("OVER_QUERY_LIMIT")) {
				// Thrown only to reach the catch below; the caller just sees an empty list.
				throw new LimitExceededException();
			}

		} catch (LimitExceededException exception) {
			app.logging.core.Log.getLog("LocationWatcher").error("parseAddressJson", exception);
		} catch (Throwable e) {
			app.logging.core.Log.getLog("LocationWatcher").error("parseAddressJson", e);
		}
	}

	/*
	 * Downloads and reads whatever data there is into a byte array.
	 */
	public static byte[] downloadBytes(String url) {
		HttpGet request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder stringBuilder = new StringBuilder();

		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			// Reads one character at a time and re-encodes as UTF-8, so the returned bytes match
			// the body text; on a network error they are those of an empty string.
			InputStreamReader stream = new InputStreamReader(
					entity.getContent(), "UTF-8");

			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Closes the connection and its stream.
			httpClient.getConnectionManager().shutdown();
		}

		byte[] data = null;
		try {
			data = stringBuilder.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			app.logging.core.Log.getLog("LocationWatcher").error("readWebDataIntoByteArray", e);
		}

		return data;
	}

	/**
	 * Checks that location features can be used. Will ask the package manager
	 * for <i>android.hardware.location</i>. Calling code must ask their own
	 * code for <i>android.permission.ACCESS_COARSE_LOCATION</i> or
	 * <i>android.permission.ACCESS_FINE_LOCATION</i>.
	 * 
	 * @param context
	 *            context used to reach the package manager
	 * @return if location can be used
	 */
	public static boolean supportsLocation(Context context) {
		PackageManager pm = context.getPackageManager();
		// With no package manager, location is assumed to be supported.
		if (pm == null) {
			return true;
		}

		return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}

	/*
	 * Checks if the new location is better than the old one or not. Tries to
	 * check if it's fresher and of better accuracy.
	 */
	public static boolean isNewLocationBetter(Location oldLocation,
			Location newLocation) {
		final int ONE_MINUTE = 1000 * 60;
		final int TWO_HUNDRED_METERS = 200;
		boolean returnValue = true;

		// If there is no old location, of course the new location is better.
		if (oldLocation == null) {
		} else if (newLocation == null) {
			returnValue = false;
		} else {
			// GPS times go through the day-rollback check before comparing, so a clock a day ahead
			// does not look a day newer.
			long newTime;
			if (TextUtils.equals(LocationManager.GPS_PROVIDER,
					newLocation.getProvider())) {
				newTime = adjustForGpsTime(newLocation.getTime());
			} else {
				newTime = newLocation.getTime();
			}
			long oldTime;
			if (TextUtils.equals(LocationManager.GPS_PROVIDER,
					oldLocation.getProvider())) {
				oldTime = adjustForGpsTime(oldLocation.getTime());
			} else {
				oldTime = oldLocation.getTime();
			}

			// Check whether the new location fix is newer or older
			long timeDelta = newTime - oldTime;
			boolean isNewer = timeDelta > 0;

			// If location is newer by more than a minute
			boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;

			// If location is older by more than a minute
			boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;

			// If location is more recent, of course it's better
			if (isSignificantlyNewer) {
				returnValue = true;
			} else if (isSignificantlyOlder) {
				returnValue = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = Integer.MAX_VALUE;
				boolean isLessAccurate = false;
				boolean isMoreAccurate = false;
				boolean isSignificantlyLessAccurate = false;

				if (newLocation.hasAccuracy() && oldLocation.hasAccuracy()) {
					// Accuracy is a radius in metres, so a positive delta means the new fix is
					// worse; the cast truncates, e.g. 10.9 - 10.2 gives 0.
					accuracyDelta = (int) (newLocation.getAccuracy() - oldLocation
							.getAccuracy());

					// If the new location is less accurate
					isLessAccurate = accuracyDelta > 0;
					// If the new location is more accurate
					isMoreAccurate = accuracyDelta < 0;
					// If difference between the two location is significant
					isSignificantlyLessAccurate = accuracyDelta > TWO_HUNDRED_METERS;

				} else {
					app.logging.core.Log.getLog("LocationWatcher").warn("isNewLocationBetter: Unable to account for accuracy differences, "
							+ "current and/or new location doesn't support it!");
				}

				// If the provider of the new location is, well, the same
				boolean isFromSameProvider = newLocation.getProvider().equals(
						oldLocation.getProvider());

				// Determine whether the new location is any good
				if (isMoreAccurate) {
					returnValue = true;
				} else if (isNewer && !isLessAccurate) {
					returnValue = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			}
		}

		return returnValue;
	}

	private boolean isLocationFresh() {
		boolean fresh = true;
		Location tmpLocation = getLastLocation();

		if (tmpLocation == null) {
			fresh = false;
			log.debug("isLocationFresh: false, location is NULL");
		} else {
			long utcTimeMillis = Calendar.getInstance(
					TimeZone.getTimeZone("UTC")).getTime().getTime();
			long locationTime;

			if (TextUtils.equals(LocationManager.GPS_PROVIDER,
					tmpLocation.getProvider())) {
				locationTime = adjustForGpsTime(tmpLocation.getTime());
			} else {
				locationTime = tmpLocation.getTime();
			}

			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTimeInMillis(locationTime);
			log.debug("isCurrentLocationFresh: " + tmpLocation.getProvider()
					+ " (loc) time is " + formatCalendar(tmpCal));
			log.debug("isCurrentLocationFresh: System time is "
					+ formatCalendar(Calendar.getInstance()));

			// Stale when 60 seconds old or more, or when accuracy is 500 m or worse; a fix with no
			// accuracy passes the second check.
			if (utcTimeMillis - locationTime >= 60 * 1000) {
				fresh = false;
				log.debug("isLocationFresh: false, location age >= 60000ms");
			} else if (tmpLocation.hasAccuracy()
					&& tmpLocation.getAccuracy() >= 500) {
				fresh = false;
				log.debug("isLocationFresh: false, location accuraccy is 500meters or worse");
			} else {
				log.debug("isLocationFresh: true (coord: "
						+ tmpLocation.getLatitude() + "x"
						+ tmpLocation.getLongitude() + ", acc: "
						+ tmpLocation.getAccuracy() + ")");
			}
		}

		return fresh;
	}

	private void notifyListeners() {
		// Reads the size on every pass so that listeners removed during a callback do not cause an
		// out-of-range read.
		for (int i = 0; i < listeners.size(); i++) {
			LocationUpdateListener listener = listeners.get(i);

			if (listener != null) {
				listener.onLocationUpdate(getLastLocation());
			}
		}
	}

	// Registers a listener that is told about better locations
	public void addListener(LocationUpdateListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	// Unregisters a previously added listener
	public void removeListener(LocationUpdateListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Starts location updates if location is likely stale.
	 * 
	 * @param context
	 *            application context
	 * @param singleShot
	 *            when <code>true</code>, updates are stopped automatically
	 *            once an update was received and the location is fresh,
	 *            <code>false</code> otherwise
	 * 
	 * @return whether location updates were started
	 */
	public boolean startUpdatesIfStale(Context context, boolean singleShot) {
		boolean started = false;

		if (!isLocationFresh()) {
			started = startLocationUpdates(context, singleShot);
		}

		return started;
	}

	/**
	 * Starts location updates from the GPS and network providers. Also
	 * calling code should ask it's own code for permission to access location
	 * providers.
	 * 
	 * @param context
	 *            application context
	 * @param singleShot
	 *            when <code>true</code>, updates are stopped automatically
	 *            once an update was received and the location is fresh,
	 *            <code>false</code> otherwise
	 * 
	 * @return whether any location requests was made
	 */
	public boolean startLocationUpdates(Context context, boolean singleShot) {
		boolean started = false;

		log.debug("startLocationUpdates");

		// Only logged; execution continues and updates are requested again.
		if (updatesEnabled) {
			log.warn("startLocationUpdates: updates already enabled, aborting");
		}

		if (!supportsLocation(context)) {
			log.warn("startLocationUpdates: !supportsLocation(context), aborting");
		} else if (locationManager == null) {
			log.warn("startLocationUpdates: locationManager == null, aborting");
		} else {
			updatesEnabled = true;

			if (singleShot) {
				setSingleShotMode(true);
			} else {
				setSingleShotMode(false);
			}

			// A provider that is missing or not permitted does not stop the
			// others; updates count as started once one request was made.
			for (int i = 0; i < PROVIDERS.length; i++) {
				try {
					// this requires permissions but it's up to calling code to
					// check for this
					locationManager.requestLocationUpdates(PROVIDERS[i],
							10 * 1000, 50, this);
					started = true;
				} catch (IllegalArgumentException exception) {
					log.error("startLocationUpdates @ requestLocationUpdates",
							exception);
				} catch (SecurityException exception) {
					log.error("startLocationUpdates @ requestLocationUpdates",
							exception);
				} catch (RuntimeException exception) {
					log.error("startLocationUpdates @ requestLocationUpdates",
							exception);
				}
			}
		}

		return started;
	}

	/**
	 * Cancels location updates from providers.
	 * 
	 * @return whether the request was successfully cancelled
	 */
	public boolean stopLocationUpdates() {
		boolean stopped = false;

		log.debug("stopLocationUpdates");

		if (locationManager == null) {
			log.warn("stopLocationUpdates: locationManager == null, aborting");
		} else {
			// removeUpdates is called only if this instance started updates; single-shot mode is
			// cleared in both cases.
			if (updatesEnabled) {
				locationManager.removeUpdates(this);
				updatesEnabled = false;
			}

			setSingleShotMode(false);
			stopped = true;
		}

		return stopped;
	}

	/**
	 * Gets the last known location from any available provider
	 * 
	 * @return the most recent location, or <code>null</code> if no location is
	 *         known or if location provider could not be found
	 */
	public Location getLastKnownLocation() {
		Location result = null;

		if (locationManager == null) {
			log.warn("getLastKnownLocation: locationManager == null, aborting");
		} else {
			// we want ALL available providers
			List<String> providers = locationManager.getProviders(false);
			List<Location> locations = new ArrayList<Location>();

			// have the locations from all the providers
			for (int i = 0; i < providers.size(); i++) {
				Location location = locationManager
						.getLastKnownLocation(providers.get(i));

				if (location != null) {
					locations.add(location);
				}
			}

			// choose the best available location
			if (locations.size() > 0) {
				result = chooseBestLocation(locations.toArray(new Location[locations
						.size()]));
			}
		}

		return result;
	}

	public Location getLastLocation() {
		// Filled once from the last known fixes; afterwards only onLocationChanged replaces it.
		if (lastLocation == null) {
			lastLocation = getLastKnownLocation();
		}

		return lastLocation;
	}

	private void setSingleShotMode(boolean singleShot) {
		this.singleShot = singleShot;
		updateCount = 0;
	}

	@Override
	public void onLocationChanged(Location location) {
		log.debug("onLocationChanged: new location is " + location);
		log.debug("onLocationChanged: old location is " + lastLocation);

		// Compared before lastLocation is replaced, so listeners are notified only when the
		// incoming fix wins.
		boolean locationBetter = isNewLocationBetter(lastLocation, location);

		lastLocation = chooseLocation(lastLocation, location);

		if (locationBetter) {
			log.debug("onLocationChanged: new location was better, replaced the old one");
			notifyListeners();
		} else {
			log.debug("onLocationChanged: old location was better, kept the old one");
		}

		if (singleShot) {
			updateCount++;

			int minReceiveCount = 1;

			// In single-shot mode updates stop after the first update that leaves a fresh
			// location.
			if (updateCount >= minReceiveCount && isLocationFresh()) {
				stopLocationUpdates();
				log.debug("Automatic location update stop, we have at least "
						+ minReceiveCount
						+ " updates and the current location is fresh");
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		log.debug("onProviderDisabled" + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		log.debug("onProviderEnabled" + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		log.debug("onStatusChanged" + provider + ", status: " + status
				+ ", extras: " + extras);
	}

}
