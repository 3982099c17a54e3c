package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.activity.webview.MyWebViewActivityNoCache;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

public class DebugActivity extends MyBaseActivity {
	private Context mContext;
	private EditText urlText ;

	@Override
	public int getRootViewId() {
		return R.layout.p_debug;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		// Looked up on the activity rather than on rootView.
		urlText = (EditText) findViewById(R.id.url);

        //1 带缓存的WebView
        rootView.findViewById(R.id.goto_webview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so any edit made after the screen opens is used.
				// An empty field still produces a request with an empty url value.
				String urlString = urlText.getText().toString();
				Map<String, String> urlData=new HashMap<>();
				urlData.put("url",urlString);
				
				Map<String, String> webviewData=ObjectFactory.newHashMap();
				// The typed URL travels as a parameter inside the app's own protocol string rather
				// than as the extra itself. The web view activity receives the whole protocol
				// string under "url".
				webviewData.put("url", "umsapp://view/webview"+BasicProtocol.mapToProtocol(urlData));
				IntentUtil.startActivity(mContext, MyWebViewActivity.class, webviewData);
			}
		});
        
        //2 不带缓存的WebView
        rootView.findViewById(R.id.goto_webview_nocache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlString = urlText.getText().toString();
                Map<String, String> urlData = new HashMap<>();
                urlData.put("url", urlString);

                Map<String, String> webviewData = ObjectFactory.newHashMap();
                webviewData.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(urlData));
                // Same protocol string as the cached button, sent to the activity that opens it
                // without a cache.
                IntentUtil.startActivity(mContext, MyWebViewActivityNoCache.class, webviewData);
            }
        });
        
	}

	/**
	 * Nothing to load here, since all work happens inside the button click handlers set up in
	 * initView.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View arg0) {

		}
	};

}
