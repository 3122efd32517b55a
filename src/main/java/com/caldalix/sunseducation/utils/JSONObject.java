/*
 * Wraps org.json's object with getters that tolerate missing keys and JSON null. For such a key,
 * strings read as empty, numbers as zero, booleans as false and nested objects or arrays as empty
 * ones, instead of throwing. Nested objects are rebuilt through copy so reads on them stay
 * lenient.
 */
package com.caldalix.sunseducation.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

public class JSONObject extends org.json.JSONObject {

    public JSONObject(JSONTokener x) throws JSONException {
        super(x);
    }

    public JSONObject(Map copyFrom) throws JSONException {
        super(copyFrom);
    }

    public JSONObject(JSONObject jo, String[] names) throws JSONException {
        super(jo, names);
    }

    public JSONObject(String json) throws JSONException {
        super(json);
    }


    public JSONObject() throws JSONException{
        super();
    }

    // 为了处理字段key存在，值也存在，但是他们的值是null，我们强制值设置为空字符串

    public boolean isNullValue(String name) {
        try {
            // isNull covers both a missing key and JSON null, so every lenient getter below treats
            // both alike; on a JSONException the value counts as absent.
            return isNull(name) || (get(name) == JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getString(String name) throws JSONException {
        if (has(name)) {
            if (isNullValue(name)) {
                return "";
            } else {
                return super.getString(name);
            }
        }
        return "";
    }

    /**
     * Like getString, but missing or null yields null instead of an empty string, so callers can
     * tell absent from empty.
     */
    public String getStringHuodong(String name) throws JSONException {
        if(has(name)){
            if (isNullValue(name)) {
                return null;
            } else {
                return super.getString(name);
            }
        }

        return null;
    }
    /**
     * Only absence and null fall back to defvalue; a present non-numeric value still throws.
     */
    public int getInt(String name, int defvalue) throws JSONException {
        if (has(name)) {
            if (isNullValue(name)) {
                return defvalue;
            } else {
                return super.getInt(name);
            }
        }
        return defvalue;
    }

    @Override
    public int getInt(String name) throws JSONException {
        if (has(name)) {
            if (isNullValue(name)) {
                return 0;
            } else {
                return super.getInt(name);
            }
        }
        return 0;
    }

    /**
     * Strict read: a missing key or null throws JSONException, whereas getInt returns 0.
     */
    public int getInt2(String name) throws JSONException {
        return super.getInt(name);
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        if (has(name)) {
            if (isNullValue(name)) {
                return false;
            } else {
                return super.getBoolean(name);
            }
        }
        return false;
    }

    /**
     * Unlike the one-argument overload it skips the has check and relies on the superclass
     * throwing for a missing, null or non-boolean value, then returns defvalue.
     */
    public boolean getBoolean(String name, boolean defvalue) {
        boolean returnGetBoolean = false;
        try {
            returnGetBoolean = super.getBoolean(name);

        } catch (JSONException e) {
            e.printStackTrace();
            return defvalue;
        }
        return returnGetBoolean;
    }

    @Override
    public double getDouble(String name) throws JSONException {
        if (has(name)) {
            if (isNullValue(name)) {
                return 0.0;
            } else {
                return super.getDouble(name);
            }
        }
        return 0.0;
    }


    @Override
    public long getLong(String name) throws JSONException {
        if (has(name)) {
            if (isNullValue(name)) {
                return 0;
            } else {
                return super.getLong(name);
            }
        }
        return 0;
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        // isNullValue is also true for a missing key, so that case yields a new empty object.
        if (isNullValue(name)) {
            return new JSONObject();
        } else {
            org.json.JSONObject json = super.getJSONObject(name);
            return copy(json);
        }
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        if (isNullValue(name)) {
            return new JSONArray();
        } else {
            JSONArray jsonArray = new JSONArray();
            org.json.JSONArray array = super.getJSONArray(name);
            for (int i=0; i<array.length(); i++) {
                // array.get returns Object, so the copy(Object) overload is chosen and elements
                // are stored as they are; nested objects become lenient when read through
                // JSONArray.getJSONObject.
                jsonArray.put(i, new JSONObject().copy(array.get(i)));
            }
            return jsonArray;
        }
    }

    public JSONObject copy(org.json.JSONObject object) throws JSONException {
        org.json.JSONArray array = object.names();
        JSONObject jsonObject = new JSONObject();
        // names returns null when the object has no keys, giving an empty copy; only top-level
        // pairs are copied.
        if(array != null) {
            for (int i=0; i<array.length(); i++) {
                jsonObject.put(array.getString(i), object.get(array.getString(i)));
            }
        }
        return jsonObject;
    }

    public Object copy(Object value) throws JSONException {
        return value;
    }
}
