/*
 * Side menu that lists municipality brands between two groups of fixed entries and passes item
 * taps to its host activity. onAttach requires the host to implement
 * MunicipalitySelectionListener. showMunicipalities can only run once the view exists, because it
 * builds the adapter and attaches it to the list found in that view. The first visible row is
 * saved with the instance state and read back in onCreateView, then used to reposition the list
 * when entries are next shown.
 */
package com.obvara.android.munizapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.adapter.MenuAdapter;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.MenuItemData;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.util.ArrayList;

public class MunicipalityMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * First visible row restored from saved state; 0 leaves the list unscrolled.
     */
    protected int lastPosition;
    private MunicipalitySelectionListener listener;
    private ListView listView;
    private MenuAdapter menuAdapter;

    public static MunicipalityMenuFragment newInstance() {
        return new MunicipalityMenuFragment();
    }

    public void showMunicipalities(BrandList brands) {
        ArrayList<MenuItemData> firstList = new ArrayList<MenuItemData>();
        // The My reports entry appears only when a municipality id has been stored.
        if (PreferencesHelper.getMunicipalityId(getActivity()) != null) {
            firstList.add(new MenuItemData(getString(R.string.title_my_reports), 123));
        }
        ArrayList<MenuItemData> secondList = new ArrayList<MenuItemData>();
        secondList.add(new MenuItemData(getString(R.string.title_choose_language), 124));
        menuAdapter = new MenuAdapter(getActivity(), brands, firstList, secondList);
        // Looks the list up again from the current view, so getView() must not be null here.
        ListView listView = (ListView) getView().findViewById(R.id.lvMunicipality);
        listView.setOnItemClickListener(this);
        listView.setAdapter(menuAdapter);
        if (lastPosition != 0) {
            listView.setSelection(lastPosition);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to a host that cannot receive menu choices fails at once, with the activity
        // named in the message.
        try {
            listener = (MunicipalitySelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MunicipalitySelectionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sliding_menu, null);
        listView = (ListView) view.findViewById(R.id.lvMunicipality);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("com.obvara.android.munizapp.fragment.LAST_POSITION")) {
                lastPosition = savedInstanceState.getInt("com.obvara.android.munizapp.fragment.LAST_POSITION");
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BaseModel item = (BaseModel) menuAdapter.getItem(position);
        if (item instanceof Brand) {
            listener.onMunicipalitySelected(Integer.toString(((Brand) item).getBrandId()), ((Brand) item).getName());
        } else if (item instanceof MenuItemData) {
            // Fixed entries are told apart by comparing their titles with the current localized
            // strings, so these checks must use the same strings as showMunicipalities.
            if (TextUtils.equals(((MenuItemData) item).getTitle(), getString(R.string.title_my_reports))) {
                listener.onMyReportsSelected();
                // The host is cast to MainActivity and its sliding menu toggled after My reports
                // is chosen; any other host type throws ClassCastException here.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.slidingMenu.toggle();

            } else if (TextUtils.equals(((MenuItemData) item).getTitle(), getString(R.string.title_choose_language))) {
                listener.onLanguageSelected();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.obvara.android.munizapp.fragment.LAST_POSITION", listView.getFirstVisiblePosition());
    }

}
