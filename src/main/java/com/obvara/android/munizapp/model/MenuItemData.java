package com.obvara.android.munizapp.model;

/**
 * Model class which holds menu id and title.
 */
public class MenuItemData extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds a title and a menu id.
	 */
	private String title = "";
	private int menuId = 0;
	
	public MenuItemData(String title, int id) {
		
		super();
		
		this.title = title;
		this.menuId = id;
	}

	public String getTitle() {
		return title;
	}
}
