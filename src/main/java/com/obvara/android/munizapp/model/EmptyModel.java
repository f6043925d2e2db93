package com.obvara.android.munizapp.model;

/**
 * Model class without any data.
 */
public class EmptyModel extends BaseModel {

	/**
	 * Used where a model is needed but no data is carried.
	 */
	private static final long serialVersionUID = 6029596324817601149L;

}
