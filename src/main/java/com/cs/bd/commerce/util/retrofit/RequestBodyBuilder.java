/*
 * Wraps the string form of a JSONObject as a UTF-8 JSON request body.
 */
package com.cs.bd.commerce.util.retrofit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RequestBodyBuilder {

	public static RequestBody fromJsonObject(JSONObject json) {
		return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
	}
}
