/*
 * Shows one image downloaded from the URL argument, with a double tap switching between crop and
 * fit scaling through ImageGestureListener.
 */
package com.obvara.android.munizapp.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvara.android.munizapp.R;

/**
 * Shows single image in view
 */
public class ImageFragment extends BaseFragment {

    private static String urlKey = "com.obvara.android.munizapp.KEY_URL";

    /**
     * Package-visible so that ImageGestureListener can change its scale type.
     */
    ImageView imageView;

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(urlKey, url);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.image_view, null);

        imageView = (ImageView) root.findViewById(R.id.ivImage);

        GestureDetector gDetector = new GestureDetector(getActivity(), new ImageGestureListener(this));
        // Touches go to the gesture detector, whose listener consumes down events so that double
        // taps are recognized.
        imageView.setOnTouchListener(new ImageTouchListener(this, gDetector));

        // The three null arguments are ignored; the task takes its URL and view from the
        // constructor.
        new ImageDownloadTask(this, getArguments().getString(urlKey), imageView).execute(null, null, null);

        return root;
    }
}
