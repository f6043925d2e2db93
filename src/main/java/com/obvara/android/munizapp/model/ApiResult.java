/*
 * Holds the outcome of an API call: an id, result and instruction codes, a server error code and
 * message, and a local exception.
 */
package com.obvara.android.munizapp.model;

public class ApiResult extends BaseModel {

	private static final long serialVersionUID = -1167885990305558684L;

	private String id;
	private int result;
	private int instruction;
	private int serverErrorCode;
	private String serverErrorMessage;

	private Exception localError;

	public ApiResult(String id) {
		// The single-argument form sets both result and instruction to 0.
		this(id, 0, 0);
	}

	public ApiResult(String id, int result, int instruction) {

		this.id = id;
		this.result = result;
		this.instruction = instruction;
		// The value -1 marks that no server error code has been set, and the message starts as
		// null.
		this.serverErrorCode = -1;
		this.serverErrorMessage = null;
	}

	public int getServerErrorCode() {
		return this.serverErrorCode;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getServerErrorMessage() {
		return this.serverErrorMessage;
	}

	public Exception getLocalError() {
		return this.localError;
	}

	@Override
	public String toString() {
		return "id: " + this.id + ", result: " + this.result + 
				", serverErrorCode: " + this.getServerErrorCode() + 
				", serverErrorMessage: " + this.getServerErrorMessage() + ", localError:" + this.getLocalError();

	}
}
