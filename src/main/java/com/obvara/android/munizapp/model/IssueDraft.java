/*
 * Collects the fields of a new report through setters only; nothing in the class reads them back.
 */
package com.obvara.android.munizapp.model;

public class IssueDraft {
    /**
     * Text fields start as null until set.
     */
    private String caption, description, address, email, name;
    private GeoLocation location;
    /**
     * Primitive, so it reads 0 until set.
     */
    private int numberOfAttachments;
    /**
     * Boxed so an id never set stays null and can be told apart from 0, while the setters take
     * plain ints.
     */
    private Integer subTypeId, categoryId, subCategoryId, typeId;

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setNumberOfAttachments(int numberOfAttachments) {
        this.numberOfAttachments = numberOfAttachments;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setEmail(String email) {
        this.email = email;
    }




}
