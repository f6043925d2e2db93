/*
 * Reports the category picked from a child row, together with the type already chosen in the
 * dialog, to the dialog's selection listener.
 */
package com.obvara.android.munizapp.dialog;

import android.view.View;
import android.widget.ExpandableListView;

import com.obvara.android.munizapp.model.Category;

class CategoryChildClickListener implements ExpandableListView.OnChildClickListener {

    final SelectTypeCategoryDialogFragment dialog;

    CategoryChildClickListener(SelectTypeCategoryDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        dialog.selectionListener.onTypeAndCategorySelected(dialog.selectedType, (Category) dialog.categoryAdapter.getChild(groupPosition, childPosition));

        // Returning false reports the click as not handled by this listener.
        return false;
    }
}
