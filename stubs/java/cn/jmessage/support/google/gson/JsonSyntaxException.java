/* Stand-in for JsonSyntaxException of the Gson copy bundled in the JMessage SDK. */
package cn.jmessage.support.google.gson;

public class JsonSyntaxException extends RuntimeException {
	public JsonSyntaxException(Throwable cause) {
		super(cause);
	}
}
