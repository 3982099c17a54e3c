package com.android.app.event;

import com.android.util.MapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BasicProtocolV2 extends BasicProtocol {

    private String name;
    private String target;
    private String paramsString;
    private Map<String, String> params = new HashMap<String, String>();
    private String NULLSTRING = "";

    public BasicProtocolV2(String actionString) {
        if (null == actionString || actionString.isEmpty()) {
            return;
        }
        actionString = actionString.replace("view://", "umsapp://view/");
        actionString = actionString.replace("action://", "umsapp://action/");
        actionString = actionString.replace("data://", "umsapp://data/");
        actionString = actionString.substring("umsapp://".length());

        name = actionString.substring(0, actionString.indexOf('/'));

        // When a '?' is present, the target stops just before it. Otherwise it runs to the end, so
        // "action/login" gives the target "login".
        int index = actionString.indexOf('?');
        if (index > 0) {
            target = actionString.substring(actionString.indexOf('/') + 1, index);
        } else {
            target = actionString.substring(actionString.indexOf('/') + 1);
        }
        // The split is used only to check that some text follows a '?'. "a?" yields a single
        // element, so no parameters are parsed. paramsString keeps everything after the first '?'.
        String[] paramsArray = actionString.split("\\?");
        if (paramsArray.length > 1) {
            paramsString = actionString.substring(actionString.indexOf('?') + 1);
            String[] listparams = paramsString.split("&");
            for (String lpar : listparams) {
                // The split on '=' is used only to find the key. The value is cut from the
                // original pair after the first '=', so "a=b=c" stores "b=c" under "a". A pair
                // with no '=' maps its key to null.
                String[] par = lpar.split("=");
                try {
                    if ("url".equals(par[0])) {
                        params.put(par[0], par.length > 1 ? URLDecoder.decode(lpar.substring(
                                par[0].length() + 1), "utf-8") : null);
                    } else {
                        params.put(par[0], par.length > 1 ? lpar.substring(par[0].length() + 1) : null);
                    }
                } catch (UnsupportedEncodingException e) {
                } catch (IllegalArgumentException e) {
                    params.put(par[0], lpar.substring(par[0].length() + 1));
                }
            }
        }

    }

    @Override
    public String getName() {
        // Returns "" rather than null when nothing was parsed. getTarget has no such guard and can
        // return null.
        if (name == null) {
            return NULLSTRING;
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getParam(String paramName) {
        return params.get(paramName);
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getParamsString() {
        return paramsString;
    }

    public static String mapToProtocol(Map<String, String> dataMap) {
        String targetStr = "";
        if (dataMap.size() > 0) {
            targetStr += "?";
            for (String key : dataMap.keySet()) {
                targetStr += key + "=" + MapUtil.getString(dataMap, key) + "&";

            }
            targetStr = targetStr.substring(0, targetStr.length() - 1);
        }
        return targetStr;
    }

}
