package com.android.logger.activeandroid.query;

import com.android.logger.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
