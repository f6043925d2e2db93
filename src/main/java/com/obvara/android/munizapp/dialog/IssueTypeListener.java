/*
 * Callback receiving the chosen product type and category; either may be null.
 */
package com.obvara.android.munizapp.dialog;

import com.obvara.android.munizapp.model.Category;
import com.obvara.android.munizapp.model.ProductType;

public interface IssueTypeListener {
    public void onTypeAndCategorySelected(ProductType type, Category category);
}
