/*
 * Lets a tester choose or type a config endpoint and an app version, then fetches URL
 * configuration from that endpoint and moves on to the login screen. Choosing a radio button fills
 * both input fields with a preset pair. click sends the version as a request header, stores the
 * address in UrlData and starts the request. urlConfighandler applies the returned data only when
 * errcode is "0", then starts login and closes this activity.
 */
package com.android.debug;

import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UrlDataManager;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;

public class DebugActivity extends FragmentActivity {

    private EditText editText;
    private EditText versionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        editText = (EditText) findViewById(R.id.et_input);
        versionInput = (EditText) findViewById(R.id.et_input_version);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_address);
        // Each preset sets the address and the version together. Any checked id other than the two
        // named ones falls through to the third preset.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_liu) {
                    editText.setText("http://test.internal.example:9001/init-config");
                    versionInput.setText("3.3.0.1");
                } else if (checkedId == R.id.rb_zhang) {
                    editText.setText("http://10.0.10.189:8080/init-config");
                    versionInput.setText("3.3.0.3");
                } else {
                    editText.setText("http://10.0.0.197:9001/init-config");
                    versionInput.setText("3.3.0.3");
                }
            }
        });
    }

    /**
     * The header and the UrlData address are set before requestUrlConfig runs. That method takes
     * its target from UrlData.getHost() and sends the new X-APP-VERSION value with the request.
     */
    public void click(View view) {
        String address = editText.getText().toString().trim();
        HttpConfig.updateHeaderMap("X-APP-VERSION", versionInput.getText().toString().trim());
        UrlData.setUrlData(address);
        requestUrlConfig();
    }

    /**
     * Queues the login route through EventProcessor and then finishes this activity, so pressing
     * back does not return here.
     */
    private void startLoginActivity() {
        EventProcessor.getInstance(this).addAction("umsapp://view/login", this);
        finish();
    }

    /**
     * Handles the config response. errcode is read as a string, so only the exact text "0" resets
     * URL info from the "data" map. startLoginActivity runs on every handled message, so a
     * non-zero code still moves on to login with the existing URL settings. onExceptionHandle only
     * delegates to super and does not call startLoginActivity.
     */
    private BaseHttpHandler urlConfighandler = new BaseHttpHandler(this, true, "努力加载中...") {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> msgMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(msgMap, "errcode");
            Log.d("urlConfighandler", "initActivity: msgMap======" + msgMap);
            if ("0".equals(returnCode)) {
                UrlDataManager.getInstance().reSetUrlInfo(MainApp.getApp(), MapUtil.getMap(msgMap, "data"));
            }
            startLoginActivity();
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * The parameter map is empty, so only the URL and the headers set in click go out. The result
     * comes back through urlConfighandler.
     */
    private void requestUrlConfig() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String appUrlConfigURL = UrlData.getHost();
        HttpAsyncTask task = TaskFactory.createTask(urlConfighandler, appUrlConfigURL, paramsMap);
        HttpController.getInstance().execute(task);
    }
}
