/*
 * Stand-in for Google Maps for Android v2 (not served by any registry). A renderer is not rebuilt:
 * see GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A fragment whose plain view holds a GoogleMap; getMap() is null until the view exists. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public final GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity()) {
            private boolean laidOut;

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // The map has loaded once it is laid out, and reports its camera then.
                if (!laidOut) {
                    laidOut = true;
                    map.cameraChanged();
                }
            }
        };
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        map = new GoogleMap(view);
        return view;
    }
}
