/*
 * Reads the asset file umsapp.json once and parses it into a map kept in static fields. A lazily
 * created singleton holds that map, and its getters look up fixed keys in it. getProductId falls
 * back to deriving an id from the package name.
 */
package com.android.custom.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.android.custom.MainApp;
import com.android.util.MapUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class AssetsConfigHelper {
    private static AssetsConfigHelper instance;
    private static String content;
    private static Map<String, Object> map;
    private AssetsConfigHelper(Context context){
        // The fields are static but filled in the constructor, so only the first context passed to
        // getInstance is ever used to read the file.
        content = readString(context);
        map = JSON.parseObject(content, Map.class);
    }
    public static AssetsConfigHelper getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking ensures the asset is read and parsed at most once even if
            // several threads race on first access.
            synchronized (AssetsConfigHelper.class) {
                if (instance == null) {
                    instance = new AssetsConfigHelper(context);
                }
            }
        }
        return instance;
    }

    private static String readString(Context context) {
        String fileString = "";
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try {
            br = new BufferedReader(new InputStreamReader(assetManager.open("umsapp.json")));
            String readStr = null;
            while ((readStr = br.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing tolerates.
                sb.append(readStr);
            }
            fileString = sb.toString();
        } catch (IOException e1) {
            // On a read error fileString stays "", since it is only assigned after the loop
            // completes.
            e1.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileString;
    }

    public Map<String, Object> getMap(){
        return map;
    }

    public String getIsolationId(){
        return MapUtil.getString(map,"umsapp.isolation.id");
    }
    public String getAppId(){
        return MapUtil.getString(map,"umsapp.app.id");
    }
    public String getProductId(){
       // An explicit key in the asset wins over the package-name fallback.
       if(map.containsKey("umsapp.product.id")){
           return MapUtil.getString(map,"umsapp.product.id");
       }
       String id =  MainApp.getApp().getPackageName();
        // Takes the text after the first "appid" in the package name, e.g. "com.example.appid42"
        // splits into ["com.example.", "42"] and returns "42".
        String [] values = id.split("appid");
        if(values.length>1){
            return values[1];
        }
        // A package name without "appid" gives an empty id.
        return "";
    }
 

}
