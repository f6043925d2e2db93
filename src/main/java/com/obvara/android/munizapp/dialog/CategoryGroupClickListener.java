/*
 * Reports a top-level category as the selection only when it has no subcategories; groups with
 * subcategories are left for the list to expand so a child can be picked.
 */
package com.obvara.android.munizapp.dialog;

import android.view.View;
import android.widget.ExpandableListView;

import com.obvara.android.munizapp.model.Category;

class CategoryGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final SelectTypeCategoryDialogFragment dialog;

    CategoryGroupClickListener(SelectTypeCategoryDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // The group position indexes the brand's category list directly, so it relies on the
        // category adapter keeping that same order.
        if (dialog.brand.getCategories().getCategories().get(groupPosition).getSubCategories().size() == 0) {
            dialog.selectionListener.onTypeAndCategorySelected(dialog.selectedType, (Category) dialog.categoryAdapter.getGroup(groupPosition));
        }

        return false;
    }
}
