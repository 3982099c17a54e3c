/*
 * Holds the schema version and a set of bean classes that initTable registers as tables.
 */
package com.android.common.db;

import com.android.util.ObjectFactory;

import java.util.Set;

public class DatabaseConfig {
	public static int DB_VERSION = 1;

	public static final Set<Class<?>> TABLE_LIST = ObjectFactory
			.newHashSet();

	public static void initTable(Class<?> beanClazz) {
		TABLE_LIST.add(beanClazz);
	}

}
