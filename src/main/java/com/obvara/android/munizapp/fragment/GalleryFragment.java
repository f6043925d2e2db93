/*
 * Shows a set of report photos in a swipeable pager that opens at a given position, with
 * neighbouring pages overlapping through a negative page margin. The holder's height is grown and
 * the pager's top margin is reduced by the same offset, which is half of 15dp plus the gallery
 * margin.
 */
package com.obvara.android.munizapp.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.adapter.GalleryPagerAdapter;
import com.obvara.android.munizapp.model.ImageUrls;
import com.obvara.android.munizapp.util.AppUtils;

import java.util.ArrayList;

/**
 * Displays photos of reports
 */
public class GalleryFragment extends BaseFragment {

    private static String argImagesKey = "com.obvara.android.munizapp.ARG_IMAGES";
    private static String argPositionKey = "com.obvara.android.munizapp.ARG_POSITION";

    public static GalleryFragment newInstance(ArrayList<ImageUrls> imageUrls, int position) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();

        args.putSerializable(argImagesKey, imageUrls);
        // The position is boxed and stored through putSerializable; getInt in onCreateView reads
        // the same entry back as an int.
        args.putSerializable(argPositionKey, position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int galleryMargin = (int) getResources().getDimension(R.dimen.gallery_margin);

        View root = inflater.inflate(R.layout.gallery_fragment, null);

        // resize holder view
        LinearLayout holder = (LinearLayout) root.findViewById(R.id.llViewPagerHolder);
        // With 15dp as 30px and a margin of 20px, the offset is (30+20)/2 = 25px, and integer
        // division drops any half pixel.
        holder.setLayoutParams(
                new LinearLayout.LayoutParams(
                        width,
                        height + ((int) AppUtils.dpToPixels(getActivity(), 15) + galleryMargin) / 2));

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.pager);
        viewPager.setAdapter(new GalleryPagerAdapter(getFragmentManager(), (ArrayList<ImageUrls>) getArguments().getSerializable(argImagesKey)));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        // Pulls the pager up by the same offset that was added to the holder height, 25px in the
        // example above.
        params.topMargin = ((int) AppUtils.dpToPixels(getActivity(), 15) + galleryMargin) / 2 * -1;

        viewPager.setLayoutParams(params);

        // negative page margin is used to create overlap effect
        viewPager.setPageMargin(-galleryMargin);
        // Keeps up to three pages on each side alive, so the overlapping neighbours are already
        // laid out.
        viewPager.setOffscreenPageLimit(3);

        // Set after the adapter, so the requested page exists to be selected.
        viewPager.setCurrentItem(getArguments().getInt(argPositionKey));

        return root;
    }
}
