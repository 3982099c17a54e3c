/*
 * Translates Android D-pad key codes into the key codes that web pages use and delivers them as
 * Handler messages. A static table, filled once when the class loads, backs both the static lookup
 * and the instance method that posts to the handler given at construction.
 */
package com.android.common.webview;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.HashMap;

public class WebViewKeyListener {
	
		public static final String KEYLISTENER_HANDLER = "keyListener";
		public static final int WHAT_KEYLISTENER = 0x10;
		//no required to trans, just w3c
		public static final int WHAT_UNHANDLE_KEY = 0x11;
		
	
    	/**
    	 * Keyed by Android key code, valued by web key code; e.g. KEYCODE_DPAD_LEFT maps to 37.
    	 */
    	private static HashMap<Integer,Integer> mKeys = new HashMap<Integer,Integer>();	
	
		public static enum Key{
    		EnterKey(KeyEvent.KEYCODE_DPAD_CENTER,13),
    		LeftKey(KeyEvent.KEYCODE_DPAD_LEFT,37),
    		UpKey(KeyEvent.KEYCODE_DPAD_UP,38),
    		RightKey(KeyEvent.KEYCODE_DPAD_RIGHT,39),
    		DownKey(KeyEvent.KEYCODE_DPAD_DOWN,40);
    		private int key ;
    		private int webKey;
    		
			Key(int key,int webKey){
    			this.key = key;
    			this.webKey = webKey;
    		}
			
			public int getKey(){
				return key;
			}
			
			public int getWebkey(){
				return webKey;
			}
    		
    	}
    	
    	static{
    		mKeys.put(Key.EnterKey.getKey(), Key.EnterKey.getWebkey());
    		mKeys.put(Key.LeftKey.getKey(), Key.LeftKey.getWebkey());
    		mKeys.put(Key.RightKey.getKey(), Key.RightKey.getWebkey());
    		mKeys.put(Key.UpKey.getKey(), Key.UpKey.getWebkey());
    		mKeys.put(Key.DownKey.getKey(), Key.DownKey.getWebkey());
    	}
    	
    	public WebViewKeyListener(Handler hanlder){
    		mHandler = hanlder;
    	}
    	
        private Handler mHandler;
        
        public static int getWebKey(int key){
        	Integer webKey = mKeys.get(key);
        	// Codes outside the five D-pad keys give -1 rather than null.
        	return webKey == null ? -1 : webKey;
        }
        
        public void keyListener(int key){
        	// With no handler or an unmapped key nothing is sent; a mapped key posts
        	// WHAT_KEYLISTENER with the web code as obj.
        	if(mHandler != null){
        		Integer webKey = mKeys.get(key);
        		if(webKey != null){
	        		Message msg = mHandler.obtainMessage(WHAT_KEYLISTENER, webKey);
	        		mHandler.sendMessage(msg);
        		}
        	}
        }
		
}
