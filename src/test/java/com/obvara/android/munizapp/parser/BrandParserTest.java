/*
 * Feeds JSON text to BrandParser and checks the BrandList it builds: nested types, sub-types and
 * categories, and how a malformed array element ends parsing. The parse helper encodes the text as
 * UTF-8 and casts whatever the parser returns to BrandList.
 */
package com.obvara.android.munizapp.parser;

import static org.junit.Assert.assertEquals;

import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.Category;
import com.obvara.android.munizapp.model.ProductType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandParserTest {

    private static BrandList parse(String json) {
        // The cast assumes a top-level JSON array comes back as a BrandList; any other result
        // would throw ClassCastException.
        return (BrandList) BrandParser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void municipalitiesAreReadWithTypesAndCategories() {
        BrandList brands = parse("[{\"id\":3,\"name\":\"Lakeside\",\"baseUri\":\"http://localhost/l/\","
                + "\"location\":{\"lat\":54.7,\"lon\":20.9,\"radius\":5000},"
                + "\"types\":[{\"id\":10,\"type\":\"Roads\",\"locale\":\"en\",\"subTypes\":[{\"id\":11,\"type\":\"Pothole\",\"locale\":\"en\"}]}],"
                + "\"categories\":[{\"id\":20,\"category\":\"Urgent\",\"locale\":\"en\"}]},"
                + "{\"id\":4,\"name\":\"Hillview\",\"location\":{\"lat\":1,\"lon\":2}}]");

        assertEquals(2, brands.getBrands().size());
        Brand lakeside = brands.findById(3);
        assertEquals("http://localhost/l/", lakeside.getBaseUri());
        // The radius is compared as a floating-point value with zero tolerance.
        assertEquals(5000, lakeside.getLocation().getRadius(), 0);
        ProductType roads = lakeside.getTypes().getTypes().get(0);
        assertEquals(Integer.valueOf(10), roads.getTypeId());
        ProductType pothole = roads.getSubTypes().get(0);
        // a sub-type carries its parent's id and its own as the sub id
        assertEquals(Integer.valueOf(10), pothole.getTypeId());
        assertEquals(Integer.valueOf(11), pothole.getSubId());
        Category urgent = lakeside.getCategories().getCategories().get(0);
        assertEquals("Urgent", urgent.getCategory());
        // A category with no subCategories key still gets an empty list, not null.
        assertEquals(0, urgent.getSubCategories().size());
        // Hillview has no types key at all, yet its type list is empty rather than null.
        assertEquals(0, brands.findById(4).getTypes().getTypes().size());
    }

    @Test
    public void malformedElementEndsTheListWithTheBrandsBeforeIt() {
        // The bare 7 is not an object, so parsing stops there. Lakeside is kept and the later
        // brand with id 4 is dropped, not skipped over.
        BrandList brands = parse("[{\"id\":3,\"name\":\"Lakeside\",\"location\":{\"lat\":1,\"lon\":2}}, 7, {\"id\":4}]");
        assertEquals(1, brands.getBrands().size());
        assertEquals("Lakeside", brands.getBrands().get(0).getName());
    }
}
