/*
 * Takes the user through choosing a product type and then a category from the brand in the
 * arguments, and reports the pair to the host activity through selectionListener. The type list
 * shows first and is hidden once a type is picked, revealing the category list; either step is
 * skipped when the brand offers nothing for it. The click listener classes call selectType or read
 * brand, the adapters, selectedType and selectionListener directly.
 */
package com.obvara.android.munizapp.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.adapter.IssueCategoryAdapter;
import com.obvara.android.munizapp.adapter.IssueTypeAdapter;
import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.ProductType;

public class SelectTypeCategoryDialogFragment extends DialogFragment {

    private lib.logging.core.Logger logger = lib.logging.core.Logger.forObject(this);



    private ExpandableListView typeList, categoryList;

    /**
     * Read from the arguments in onCreateView and null before it.
     */
    Brand brand;

    IssueTypeListener selectionListener;

    /**
     * Stays null when the brand has no types, so listeners may receive a null type.
     */
    ProductType selectedType;

    /**
     * Tracks the type step apart from selectedType, since a null type can still count as chosen.
     */
    private boolean typeSelected;



    IssueTypeAdapter typeAdapter;
    IssueCategoryAdapter categoryAdapter;

    public SelectTypeCategoryDialogFragment() {
        super();
    }



    public static SelectTypeCategoryDialogFragment newInstance(Brand brand) {

        SelectTypeCategoryDialogFragment fragment = new SelectTypeCategoryDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("com.obvara.android.munizapp.dialog.ARG_BRAND", brand);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called by the type list listeners; with no categories it reports at once with a null
     * category, otherwise it swaps to the category list.
     */
    void selectType(ProductType type) {

        Gson gson = new Gson();

        logger.debug("Type set: " + gson.toJson(type, ProductType.class));

        if (brand.getCategories() == null || brand.getCategories().getCategories().isEmpty()) {
            selectedType = type;
            typeSelected = true;
            selectionListener.onTypeAndCategorySelected(selectedType, null);
        } else {
            typeList.setVisibility(View.GONE);

            getDialog().setTitle(R.string.title_dialog_category_selection);

            categoryList.setVisibility(View.VISIBLE);

            selectedType = type;
            typeSelected = true;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Any host other than MainActivity makes the cast fail; the error is logged and
            // selectionListener stays null.
            selectionListener = (MainActivity) activity;
        } catch (ClassCastException ex) {
            logger.error("onAttach", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_select_type_category, null);

        typeList = (ExpandableListView) view.findViewById(R.id.lvTypes);
        categoryList = (ExpandableListView) view.findViewById(R.id.lvCategories);

        // Both keys are checked, so the dialog reopens on the category step only when a type was
        // saved as chosen.
        if(savedInstanceState != null && savedInstanceState.containsKey("com.obvara.android.munizapp.dialog.STATE_SELECTED_TYPE") && savedInstanceState.getBoolean("com.obvara.android.munizapp.dialog.STATE_IS_TYPE_SELECTED", false)) {
            selectedType = (ProductType) savedInstanceState.getSerializable("com.obvara.android.munizapp.dialog.STATE_SELECTED_TYPE");
            typeSelected = true;
        }

        brand = (Brand) getArguments().getSerializable("com.obvara.android.munizapp.dialog.ARG_BRAND");

        // With no types the type becomes null but counts as chosen, so the category step or the
        // immediate report follows.
        if (brand.getTypes() == null || brand.getTypes().getTypes().isEmpty() || typeSelected) {

            typeList.setVisibility(View.GONE);

            if(!typeSelected) {
                selectedType = null;
                typeSelected = true;
            }



            if (brand.getCategories() == null || brand.getCategories().getCategories().isEmpty()) {
                selectionListener.onTypeAndCategorySelected(selectedType, null);
            } else {
                getDialog().setTitle(R.string.title_dialog_category_selection);

                categoryList.setVisibility(View.VISIBLE);
            }

        } else {
            getDialog().setTitle(getString(R.string.title_report_type));

            typeAdapter = new IssueTypeAdapter(getActivity(), brand.getTypes().getTypes());
            typeList.setAdapter(typeAdapter);

            typeList.setOnChildClickListener(new TypeChildClickListener(this));
            typeList.setOnGroupClickListener(new TypeGroupClickListener(this));
        }

        // Built whenever categories exist, even while types are showing, so moving to the category
        // step later only needs a visibility change.
        if (brand.getCategories() != null && !brand.getCategories().getCategories().isEmpty()) {

            categoryAdapter = new IssueCategoryAdapter(getActivity(), brand.getCategories().getCategories());
            categoryList.setAdapter(categoryAdapter);

            categoryList.setOnChildClickListener(new CategoryChildClickListener(this));

            categoryList.setOnGroupClickListener(new CategoryGroupClickListener(this));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView; selectedType may be null.
        outState.putSerializable("com.obvara.android.munizapp.dialog.STATE_SELECTED_TYPE", selectedType);
        outState.putBoolean("com.obvara.android.munizapp.dialog.STATE_IS_TYPE_SELECTED", typeSelected);
    }

    /**
     * support-v4 r7 has no dismissAllowingStateLoss: dismissing the dialog makes onDismiss remove
     * the fragment with state loss allowed.
     */
    public void dismissAllowingStateLoss() {
        getDialog().dismiss();
    }
}
