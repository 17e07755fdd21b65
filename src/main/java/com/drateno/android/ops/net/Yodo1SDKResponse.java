package com.drateno.android.ops.net;

import org.json.JSONObject;

/**
 * A backend reply as {@link Yodo1HttpManage#getResponseObject} reads it.
 */
public class Yodo1SDKResponse {
	/**
	 * isSuccess and errorCode are fixed at construction. The other fields are filled in later
	 * through setters and stay null if never set.
	 */
	private final boolean isSuccess;
	private final int errorCode;
	private String rawData;
	private String message;
	private JSONObject response;

	/**
	 * @param requestType the caller's number for the request; nothing reads it back
	 */
	public Yodo1SDKResponse(int requestType, boolean isSuccess, int errorCode) {
		this.isSuccess = isSuccess;
		this.errorCode = errorCode;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Null unless it was set after construction.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** The parsed reply, on success only. */
	public JSONObject getResponse() {
		return response;
	}

	public void setResponse(JSONObject response) {
		this.response = response;
	}

	/** The reply body as it came, or null when none came. */
	public String getResponseString() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}
}
