package com.cs.bd.commerce.util.retrofit;

import i.c0;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RequestBodyBuilder {

	public static c0 fromJsonObject(JSONObject json) {
		return c0.of(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString()));
	}
}
