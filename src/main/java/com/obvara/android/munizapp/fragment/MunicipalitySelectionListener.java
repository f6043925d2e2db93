/*
 * Callbacks a host activity implements to receive the side menu's choices.
 */
package com.obvara.android.munizapp.fragment;

public interface MunicipalitySelectionListener {
    public void onMunicipalitySelected(String id, String municipalityName);

    public void onMyReportsSelected();

    public void onLanguageSelected();

}
