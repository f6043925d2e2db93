/*
 * Holds one brand or municipality: numeric id, name, base URI, logo URL, flags, unique id,
 * location, product types and categories. All of these are fixed by the constructor.
 */
package com.obvara.android.munizapp.model;

/**
 * Brand is object representation of Brand.
 * It might be brand or municipality.
 */
public class Brand extends BaseModel {

	private static final long serialVersionUID = -6939994625629666228L;

	/**
	 * This numeric id is what getBrandId returns. BrandList.findById matches on it, and
	 * getFavoriteBrands compares its decimal string with the stored click-count keys.
	 */
	private int id;

	private String name;

	private String baseUri;

	private String logoUrl;

	private boolean backend;

	private boolean hideDescription;

	private String uniqueId;

	private GeoLocation location;
	
	private ProductTypeList types;
	
	private CategoryList categories;
	
	public Brand(int id, String name, String baseUri, 
			String logoUrl, boolean backend, boolean hideDesc, 
			String uniqueId, GeoLocation loc, ProductTypeList types, 
			CategoryList categories) {

		this.id = id;
		this.name = name;
		this.baseUri = baseUri;
		this.logoUrl = logoUrl;
		this.backend = backend;
		this.hideDescription = hideDesc;
		this.uniqueId = uniqueId;
		this.location = loc;
		this.types = types;
		this.categories = categories;
	}

	public int getBrandId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBaseUri() {
		return baseUri;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public GeoLocation getLocation() {
		return location;
	}

	public ProductTypeList getTypes() {
		return types;
	}
	
	public CategoryList getCategories() {
		return categories;
	}
}
