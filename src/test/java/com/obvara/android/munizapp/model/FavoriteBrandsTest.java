/*
 * Checks how BrandList ranks favourites from the municipality click counts that AppUtils stores in
 * the app context, and how model objects decide equality. The brands helper gives ids from 1
 * upward in argument order, so the click ids "1" to "4" map to the names as listed.
 */
package com.obvara.android.munizapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.obvara.android.munizapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteBrandsTest {

    /**
     * Only the id, the name and two flags are set; every other constructor argument is null.
     */
    private static BrandList brands(String... names) {
        ArrayList<Brand> list = new ArrayList<Brand>();
        for (int i = 0; i < names.length; i++) {
            list.add(new Brand(i + 1, names[i], null, null, true, false, null, null, null, null));
        }
        return new BrandList(list);
    }

    @Test
    public void favoritesAreOrderedByClickCount() {
        Context context = RuntimeEnvironment.getApplication();
        BrandList brands = brands("Lakeside", "Hillview", "Riverton", "Oakdale");
        // With no clicks recorded yet, the result is null rather than an empty list.
        assertNull(brands.getFavoriteBrands(context, 3));

        // The tally is id 3 three clicks, id 2 two, ids 4 and 1 one each. Asking for 2 then gives
        // Riverton followed by Hillview.
        for (String id : new String[] { "3", "2", "3", "4", "3", "2", "1" }) {
            AppUtils.incrementMunicipalityClickCount(context, id);
        }

        ArrayList<Brand> favorites = brands.getFavoriteBrands(context, 2);
        assertEquals(2, favorites.size());
        assertEquals("Riverton", favorites.get(0).getName());
        assertEquals("Hillview", favorites.get(1).getName());
    }

    @Test
    public void modelsMatchByTheirOwnIds() {
        // brands, which carry no model id, match only themselves
        ArrayList<Brand> brands = brands("Lakeside", "Hillview").getBrands();
        // indexOf finds 1 and not 0, so the two brands are not equal to each other.
        assertEquals(1, brands.indexOf(brands.get(1)));
        // reports read twice from the server are the same report
        Gson gson = new Gson();
        Issue first = gson.fromJson("{\"id\": \"21\"}", Issue.class);
        Issue again = gson.fromJson("{\"id\": \"21\"}", Issue.class);
        assertEquals(first, again);
        // Equal reports must also share a hash code, or the set would keep both.
        assertEquals(1, new HashSet<Issue>(Arrays.asList(first, again)).size());
        assertFalse(first.equals(gson.fromJson("{\"id\": \"22\"}", Issue.class)));
    }
}
