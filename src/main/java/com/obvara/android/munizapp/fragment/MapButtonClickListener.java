/*
 * Opens the map screen from the closest-reports list, passing the current reports and, when the
 * host is MainActivity, its brands. The screen is started for a result with
 * ClosestReportFragment.requestCodeMap so that the fragment's onActivityResult can react to it.
 */
package com.obvara.android.munizapp.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.activity.MapActivity;
import com.obvara.android.munizapp.util.PreferencesHelper;

class MapButtonClickListener implements View.OnClickListener {
    final ClosestReportFragment fragment;

    MapButtonClickListener(ClosestReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a municipality id is stored.
        if (!TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(fragment.getActivity()))) {
            Intent mapIntent = new Intent(fragment.getActivity(), MapActivity.class);
            mapIntent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT", fragment.reports);

            if (fragment.getActivity() instanceof MainActivity) {
                mapIntent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_BRANDS",
                        ((MainActivity) fragment.getActivity()).getBrands());
            }

            fragment.startActivityForResult(mapIntent, ClosestReportFragment.requestCodeMap);
        }
    }
}
