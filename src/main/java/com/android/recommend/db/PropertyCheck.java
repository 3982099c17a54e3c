package com.android.recommend.db;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Equality condition that also matches a null value (SQL "= NULL" matches nothing).
 */
public class PropertyCheck {

    private PropertyCheck() {
    }

    public static WhereCondition eq(Property property, Object value) {
        return value == null ? property.isNull() : property.eq(value);
    }
}
