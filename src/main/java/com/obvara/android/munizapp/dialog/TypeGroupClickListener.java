/*
 * Selects a top-level product type only when it has no subtypes; groups with subtypes are left to
 * expand so a child can be picked.
 */
package com.obvara.android.munizapp.dialog;

import android.view.View;
import android.widget.ExpandableListView;

import com.obvara.android.munizapp.model.ProductType;

class TypeGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final SelectTypeCategoryDialogFragment dialog;

    TypeGroupClickListener(SelectTypeCategoryDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Indexes the brand's type list by group position, so it relies on the type adapter
        // keeping that order.
        if (dialog.brand.getTypes().getTypes().get(groupPosition).getSubTypes().size() == 0) {
            dialog.selectType((ProductType) dialog.typeAdapter.getGroup(groupPosition));
        }

        return false;
    }
}
