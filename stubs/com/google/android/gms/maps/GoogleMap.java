/*
 * Stand-in for Google Maps for Android v2 (not served by any registry). A renderer is not rebuilt:
 * the map keeps the markers, camera and listeners it is given and calls the listeners as the map
 * does. It reports a camera change once its view is laid out and after each camera move, lists
 * each visible marker as a view with its title (a tap shows its info window, as on the map), shows
 * the info window as a view that calls the info-window listener when clicked,
 * drags the draggable marker with a touch on the map (moved by the touch's distance at the camera's
 * zoom), and takes the device location from the LocationManager while my-location is enabled.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final FrameLayout view;
    private final LinearLayout markerViews;
    private final TextView infoWindow;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    private OnInfoWindowClickListener infoWindowListener;
    private OnMyLocationChangeListener myLocationListener;
    private boolean myLocationEnabled;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(FrameLayout view) {
        this.view = view;
        markerViews = new LinearLayout(view.getContext());
        markerViews.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerViews);
        infoWindow = new TextView(view.getContext());
        infoWindow.setVisibility(View.GONE);
        infoWindow.setBackgroundColor(0xFFFFFFFF);
        infoWindow.setTextColor(0xFF000000);
        infoWindow.setPadding(16, 8, 16, 8);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowListener != null) {
                    infoWindowListener.onInfoWindowClick((Marker) v.getTag());
                }
            }
        });
        view.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void cameraChanged() {
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        markers.add(marker);
        if (options.isVisible()) {
            TextView markerView = new TextView(view.getContext());
            markerView.setText(marker.getTitle());
            markerView.setTag(marker);
            markerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.showInfoWindow();
                }
            });
            markerViews.addView(markerView);
        }
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        cameraChanged();
    }

    /**
     * In this stub the camera moves at once and the change is reported immediately, unlike the
     * Maps API, which animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        locationManager().removeUpdates(locationListener);
        if (enabled) {
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener,
                    Looper.getMainLooper());
        }
    }

    public Location getMyLocation() {
        return myLocationEnabled ? locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMarkerDragListener(final OnMarkerDragListener listener) {
        view.setOnTouchListener(listener == null ? null : new View.OnTouchListener() {
            private Marker dragged;
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In this stub, a press anywhere on the map starts dragging the last draggable
                // marker in the list. In the Maps API, a drag starts only with a long press on the
                // marker itself.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    for (Marker marker : markers) {
                        if (marker.isDraggable()) {
                            dragged = marker;
                        }
                    }
                    if (dragged != null) {
                        listener.onMarkerDragStart(dragged);
                    }
                } else if (dragged != null) {
                    // At zoom z the world is 256 * 2^z pixels wide.
                    double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
                    LatLng from = dragged.getPosition();
                    // Latitude here moves by the same degrees per pixel as longitude, with screen
                    // y growing downward. At zoom 2 that is 360 / 1024 ≈ 0.35 degrees per pixel on
                    // both axes. The Maps API uses the Mercator projection, where a pixel spans
                    // fewer degrees of latitude away from the equator.
                    dragged.setPosition(new LatLng(from.latitude - (event.getY() - lastY) * degreesPerPixel,
                            from.longitude + (event.getX() - lastX) * degreesPerPixel));
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        listener.onMarkerDrag(dragged);
                    } else {
                        listener.onMarkerDragEnd(dragged);
                        dragged = null;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                return dragged != null;
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        infoWindow.setTag(marker);
        infoWindow.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
        infoWindow.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoWindow.getTag() == marker) {
            infoWindow.setVisibility(View.GONE);
        }
    }

    @Override
    public void remove(Marker marker) {
        markers.remove(marker);
        markerViews.removeView(markerViews.findViewWithTag(marker));
    }
}
