/*
 * Converts fastjson JSON structures into org.json objects or plain Java maps and arrays, and
 * serializes values with fastjson. Each public converter walks its container and passes every
 * element through convertValue. convertValue keeps booleans, numbers and strings, maps null to
 * org.json's NULL, and recursively turns nested fastjson objects and arrays into org.json ones. So
 * nested containers come out of convertToJavaMap and convertToObjectArrayList as org.json types,
 * not as Java maps or arrays.
 */
package com.volcengine.VolcApiEngine.runtime;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class JsonHelper {
    public static Map convertToJavaMap(JSONObject jsonObject, Class<?> clazz) throws JSONException {
        try {

            Map<String, Object> map;
            // clazz must be Map or a subtype. For example, Map.class yields a HashMap, while
            // TreeMap.class is built through its no-argument constructor.
            if (Map.class.isAssignableFrom(clazz)) {
                if (clazz.isInterface()) {
                    map = new HashMap<>();
                } else {
                    // An abstract class, or one without an accessible no-argument constructor,
                    // fails here and is rethrown below as a RuntimeException.
                    map = (Map) clazz.newInstance();
                }
            } else {
                throw new RuntimeException("invalid class:" + clazz.getName());
            }

            Iterator itor = jsonObject.entrySet()
                    .iterator();
            while (itor.hasNext()) {

                Map.Entry entry = (Map.Entry) itor.next();
                Object value = entry.getValue();
                // Keys are cast to String, so the resulting map is keyed by the JSON field names.
                map.put((String) entry.getKey(), convertValue(value));
            }
            return map;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object[] convertToObjectArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            Object value = jsonArray.get(i);
            list.add(convertValue(value));
        }
        return list.toArray();
    }

    public static org.json.JSONArray convertToOrgJsonArray(JSONArray jsonArray) throws JSONException {
        org.json.JSONArray arr = new org.json.JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            Object value = jsonArray.get(i);
            arr.put(convertValue(value));
        }
        return arr;
    }

    public static org.json.JSONObject convertToOrgJsonObject(JSONObject jsonObject) throws JSONException {

        org.json.JSONObject jo = new org.json.JSONObject();
        Iterator itor = jsonObject.entrySet()
                .iterator();
        while (itor.hasNext()) {
            Map.Entry entry = (Map.Entry) itor.next();
            Object value = entry.getValue();
            jo.put((String) entry.getKey(), convertValue(value));
        }
        return jo;
    }

    private static Object convertValue(Object value) throws JSONException {
        if (value == null) {
            // Turns null into org.json's NULL marker so the key is kept as an explicit null rather
            // than dropped; Java maps built here also receive that marker instead of null.
            return org.json.JSONObject.NULL;
        }
        if (value instanceof Boolean || value instanceof Number) {
            return value;
        }
        if (value instanceof String) {
            return value;
        }
        // The check uses the exact class, so subclasses of the fastjson types and any other object
        // are returned unconverted.
        if (value.getClass().equals(JSONObject.class)) {
            value = convertToOrgJsonObject((JSONObject) value);
        } else if (value.getClass().equals(JSONArray.class)) {
            value = convertToOrgJsonArray((JSONArray) value);
        }
        return value;
    }

    public static String getJsonString(Object value) {
        // Clears only the WriteEnumUsingName bit from fastjson's default features, so enums are
        // not written by name.
        return JSON.toJSONString(value, JSON.DEFAULT_GENERATE_FEATURE & ~SerializerFeature.WriteEnumUsingName.mask);
    }

    public static JSONObject toJSONObject(Object bean) throws JSONException {
        // The cast holds only when toJSON yields a JSONObject; if it yields any other type, such
        // as a JSONArray for a collection, a ClassCastException is thrown.
        return (JSONObject) JSON.toJSON(bean);
    }
}
