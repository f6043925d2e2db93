/*
 * Passes the product type from a tapped child row of the type list to the dialog's selectType,
 * which moves on to categories or reports the result.
 */
package com.obvara.android.munizapp.dialog;

import android.view.View;
import android.widget.ExpandableListView;

import com.obvara.android.munizapp.model.ProductType;

class TypeChildClickListener implements ExpandableListView.OnChildClickListener {

    final SelectTypeCategoryDialogFragment dialog;

    TypeChildClickListener(SelectTypeCategoryDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        dialog.selectType((ProductType) dialog.typeAdapter.getChild(groupPosition, childPosition));

        return false;
    }
}
