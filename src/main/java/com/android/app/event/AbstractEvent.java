/*
 * Base event whose render does nothing unless a subclass overrides it.
 */
package com.android.app.event;

public class AbstractEvent{

	public void render() {
		
	}
	
}
