/* Stand-in for TypeToken of the Gson copy bundled in the JMessage SDK: the type argument of the
 * anonymous subclass, as the real com.google.gson.reflect.TypeToken reads it. */
package cn.jmessage.support.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
	private final Type type;

	protected TypeToken() {
		Type arg = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		type = com.google.gson.reflect.TypeToken.get(arg).getType();
	}

	public Type getType() {
		return type;
	}
}
