package com.android.framework.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用级服务登记表：按服务对象的类登记，按同一个类取回；未登记时返回 null
 */
public class BaseManager {

	private static final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> clazz) {
		return (T) services.get(clazz);
	}

	/**
	 * 同类的服务再次登记时替换原来的
	 */
	public static void addService(Object service) {
		services.put(service.getClass(), service);
	}

	protected static void removeService(Class<?> clazz) {
		services.remove(clazz);
	}
}
