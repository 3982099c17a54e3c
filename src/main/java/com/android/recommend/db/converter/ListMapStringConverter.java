/*
 * Stores a list of string-to-string maps in one greenDAO text column as JSON through Gson and
 * reads it back, with null passed through unchanged in both directions.
 */
package com.android.recommend.db.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * List<Map<String, String>>转换器
 */
public class ListMapStringConverter implements PropertyConverter<List<Map<String, String>>, String> {

    @Override
    public List<Map<String, String>> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // The anonymous TypeToken keeps the full generic type, so Gson builds a list of string
        // maps rather than raw objects.
        List<Map<String, String>> mapList = new Gson().fromJson(databaseValue, new TypeToken<List<Map<String, String>>>() {}.getType());
        return mapList;
    }

    @Override
    public String convertToDatabaseValue(List<Map<String, String>> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        String jsonString = new Gson().toJson(entityProperty);
        return jsonString;
    }

}
