/*
 * Subclasses org.json's array so that objects read from it come back as this package's lenient
 * JSONObject, built by copying the parsed object.
 */
package com.caldalix.sunseducation.utils;

import org.json.JSONException;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() throws JSONException {
        super();
    }

    public JSONArray(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSONObject getJSONObject(int i) throws JSONException {
        org.json.JSONObject json = super.getJSONObject(i);
        return new JSONObject().copy(json);
    }

    @Override
    public JSONArray getJSONArray(int i) throws JSONException {
        org.json.JSONArray array = super.getJSONArray(i);
        JSONArray jsonArray = new JSONArray();
        // Each inner element is read as an object, so an inner array of strings or numbers throws
        // JSONException.
        for(int index=0; index<array.length(); index++) {
            org.json.JSONObject rowJson = array.getJSONObject(index);
            jsonArray.put(index, new JSONObject().copy(rowJson));
        }
        return jsonArray;
    }
}
