/*
 * Builds a WebView set up for script-driven pages on a key-driven device, and routes its key
 * presses and link navigation. Key events go to the caller's Handler as messages, translated
 * through WebViewKeyListener, while every link is reloaded through loadUrl so it carries the same
 * header map.
 */
package com.android.common.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.util.MyLog;

import java.util.HashMap;

public class WebViewHelper {

	/**
	 * The handler must be non-null, since both key callbacks post to it without checking.
	 */
	public static WebView createWebView(Context context,final Handler handler){
		final WebView webview = new WebView(context);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Page script reaches these objects as window properties under the given names.
		webview.addJavascriptInterface(new WebGeneralHandler(context, handler), "bestvWebGeneralInterface");
		webview.addJavascriptInterface(new WebVideoHandler(context, handler), "bestvWebVideoInterface");
		webview.setFocusable(true);
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			    MyLog.i("onProgressChanged()");
			}

		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Only key-down events are posted; an unmapped code arrives as -1, and returning
                // false leaves the key to the WebView as well.
                super.shouldOverrideKeyEvent(view, event);
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    MyLog.i("shouldOverrideKeyEvent() event = " +event);
                    int key = WebViewKeyListener.getWebKey(event.getKeyCode());
                    Message msg = handler.obtainMessage(WebViewKeyListener.WHAT_KEYLISTENER, key);
                    handler.sendMessage(msg);
                }
                return false;
            }
            

    		@Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    MyLog.i("onUnhandledKeyEvent() event = " +event);
                    // The raw KeyEvent goes out untranslated, so the receiver reads its own key
                    // code.
                    Message msg = handler.obtainMessage(WebViewKeyListener.WHAT_UNHANDLE_KEY, event);
                    handler.sendMessage(msg);
                }
            }
    		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MyLog.i("shouldOverrideUrlLoading():url = " + url);
				// Returning true after loading keeps navigation inside this WebView and sends it
				// through loadUrl with the header map.
				loadUrl(webview, url);
				return true;
			}

		});
		return webview;
	}
	
	private static HashMap<String, String> initHeaderMap(){
		HashMap<String, String> headerMap = new HashMap<String, String>();
		
		return headerMap;
	}
	
	/**
	 * initHeaderMap returns an empty map, so no extra headers are sent with the request.
	 */
	public static void loadUrl(WebView webView,String url){
		HashMap<String, String> map = initHeaderMap();
		if (map != null) {
			webView.loadUrl(url,map);
		} else {
			webView.loadUrl(url);
		}
	}
	
}
