/*
 * Turns a JSON array of brand objects, read from an input stream, into a BrandList model. parse
 * reads and closes the stream, parseBrands walks the array, and parseBrand builds each Brand from
 * scalar fields plus a nested location, product types and categories. The read helpers inherited
 * from JsonParserBase supply defaults for missing fields, while the type and category readers hand
 * each element's sub-array to Gson. Failures are absorbed at each level instead of thrown, so
 * callers get null, an empty list or a partial result depending on where parsing stopped.
 */
package com.obvara.android.munizapp.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.Category;
import com.obvara.android.munizapp.model.CategoryList;
import com.obvara.android.munizapp.model.GeoLocation;
import com.obvara.android.munizapp.model.ProductType;
import com.obvara.android.munizapp.model.ProductTypeList;
import com.obvara.android.munizapp.util.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandParser extends JsonParserBase {
    /**
     * Returns null when reading the stream fails or an exception escapes parseBrands; the finally
     * block closes the stream on success and failure alike.
     */
    public static BaseModel parse(InputStream in) {
        BrandList brands = null;
        try {
            String json = AppUtils.readStreamToString(in);
            brands = parseBrands(json);
        } catch (Exception e) {
            LOG.error("parseEvents", e);
        } finally {
            AppUtils.closeQuietly(in);
        }
        return brands;
    }

    /**
     * An empty string or the exact text "[]" returns an empty BrandList without parsing. Otherwise
     * a JSONException stops the loop but keeps brands already added: for [{...}, 5, {...}] the
     * second element fails getJSONObject and the result holds one brand.
     */
    private static BrandList parseBrands(String json) {
        ArrayList<Brand> items = new ArrayList<>();

        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "[]")) {
            try {
                JSONArray jsonBrands = new JSONArray(json);
                if (jsonBrands != null && jsonBrands.length() > 0) {
                    for (int i = 0; i < jsonBrands.length(); i++) {
                        items.add(parseBrand(jsonBrands.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                LOG.error("readBrands", e);
            }
            return new BrandList(items);
        } else {
            return new BrandList();
        }


    }

    /**
     * Missing or null fields fall back to the base-class defaults: -1 for id, null for strings,
     * false for flags; location may be null, while absent types and categories come back as empty
     * lists.
     */
    private static Brand parseBrand(JSONObject brandJson) {
        int id = readInt(brandJson, "id");
        String name = readString(brandJson, "name");
        String baseUri = readString(brandJson, "baseUri");
        String logoUrl = readString(brandJson, "logoUrl");
        boolean isBackend = readBoolean(brandJson, "backend");
        boolean hideDescription = readBoolean(brandJson, "hideDescription");
        String uniqueId = readString(brandJson, "uniqueId");
        GeoLocation location = readLocation(brandJson, "location");
        ProductTypeList types = readTypes(brandJson, "types");
        CategoryList categories = readCategories(brandJson, "categories");

        return new Brand(id, name, baseUri, logoUrl, isBackend, hideDescription, uniqueId, location, types, categories);
    }

    protected static GeoLocation readLocation(JSONObject json, String key) {
        GeoLocation result = null;
        try {
            // isNull covers both a missing key and JSON null, and the getString check rejects an
            // empty string; a value that is not an object makes getJSONObject throw, which leaves
            // result null. Missing coordinates inside the object read as -1.
            JSONObject data = (!json.isNull(key) && !TextUtils.isEmpty(json.getString(key))) ? json.getJSONObject(key) : null;
            if (data != null) {
                double lat = readDouble(data, "lat");
                double lon = readDouble(data, "lon");
                double radius = readDouble(data, "radius");
                result = new GeoLocation(lat, lon, radius);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Retrieves types list from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     */
    protected static ProductTypeList readTypes(JSONObject json, String key) {
        ProductTypeList result = null;
        try {
            // Absent, null or empty values give an empty ProductTypeList rather than null.
            JSONArray data = (!json.isNull(key) && !TextUtils.isEmpty(json.getString(key))) ? json.getJSONArray(key) : null;
            if (data == null) {
                result = new ProductTypeList();
            } else {
                ArrayList<ProductType> types = new ArrayList<>();

                for (int i = 0; i < data.length(); i++) {
                    int typeId = readInt(data.getJSONObject(i), "id");
                    String name = readString(data.getJSONObject(i), "type");
                    String locale = readString(data.getJSONObject(i), "locale");
                    ArrayList<ProductType> subTypes = readSubTypes(data.getJSONObject(i), "subTypes");
                    // Every subtype's id is overwritten with the parent's id: a type with id 7 and
                    // subtypes 3 and 4 ends up with both subtypes holding 7.
                    for (ProductType type : subTypes) {
                        type.setId(typeId);
                    }
                    ProductType productType = new ProductType(typeId, name, locale, subTypes);
                    types.add(productType);
                }
                result = new ProductTypeList(types);
            }
        } catch (JSONException e) {
            // Unlike parseBrands, a failure here discards the types already read and returns an
            // empty list.
            result = new ProductTypeList();
        }
        return result;
    }

    /**
     * Retrieves subTypes list from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     * @return ArrayList of ProductType
     */
    protected static ArrayList<ProductType> readSubTypes(JSONObject json, String key) {
        ArrayList<ProductType> result;
        try {
            Gson gson = new Gson();
            // Gson maps the sub-array's JSON text onto ProductType objects; a missing key throws
            // JSONException and malformed text throws JsonSyntaxException, both yielding an empty
            // list.
            result = new ArrayList<>(Arrays.asList(gson.fromJson(json.getString("subTypes"), ProductType[].class)));
        } catch (JsonSyntaxException | JSONException e) {
            result = new ArrayList<ProductType>();
        }
        return result;
    }

    /**
     * Retrieves categories list from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     */
    protected static CategoryList readCategories(JSONObject json, String key) {
        CategoryList result = null;
        try {
            // Same pattern as readTypes, taking names from "category" and sub-items from
            // readSubCategories.
            JSONArray data = (!json.isNull(key) && !TextUtils.isEmpty(json.getString(key))) ? json.getJSONArray(key) : null;
            if (data == null) {
                result = new CategoryList();
            } else {
                ArrayList<Category> categories = new ArrayList<>();

                for (int i = 0; i < data.length(); i++) {
                    int catId = readInt(data.getJSONObject(i), "id");
                    String name = readString(data.getJSONObject(i), "category");
                    String locale = readString(data.getJSONObject(i), "locale");
                    ArrayList<Category> subCategories = readSubCategories(data.getJSONObject(i), "subCategories");
                    for (Category category : subCategories) {
                        // Sub-categories take the parent's id, as subtypes do in readTypes.
                        category.setId(catId);
                    }
                    Category category = new Category(catId, name, locale, subCategories);
                    categories.add(category);
                }
                result = new CategoryList(categories);
            }
        } catch (JSONException e) {
            result = new CategoryList();
        }
        return result;
    }

    /**
     * Retrieves subCategories list from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     * @return ArrayList of Category
     */
    protected static ArrayList<Category> readSubCategories(JSONObject json, String key) {
        ArrayList<Category> result;
        try {
            Gson gson = new Gson();
            // Same mapping as readSubTypes, into Category objects; either parse error gives an
            // empty list.
            result = new ArrayList<>(Arrays.asList(gson.fromJson(json.getString("subCategories"), Category[].class)));
        } catch (JsonSyntaxException | JSONException e) {
            result = new ArrayList<Category>();
        }
        return result;
    }
}
