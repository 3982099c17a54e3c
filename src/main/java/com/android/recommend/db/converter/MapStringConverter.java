/*
 * Saves a string-to-string map as JSON text through Gson and parses it back, returning null for
 * null input in both directions.
 */
package com.android.recommend.db.converter;

import com.google.gson.Gson;

import java.util.Map;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 将Map转为String类型进行保存
 * 将String 类型转为Map
 */
public class MapStringConverter implements PropertyConverter<Map<String, String>, String> {
    @Override
    public Map<String, String> convertToEntityProperty(String databaseValue) {
        if (databaseValue != null) {
            // The raw Map.class gives Gson no value type, so the parsed map's values take whatever
            // types the JSON text implies.
            Map map = new Gson().fromJson(databaseValue, Map.class);
            return map;

        }
        return null;
    }

    @Override
    public String convertToDatabaseValue(Map<String, String> entityProperty) {
        if (entityProperty != null) {
            String s = new Gson().toJson(entityProperty);
            return s;
        }
        return null;
    }
}
