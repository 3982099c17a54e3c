/*
 * Caches corp information loaded from the private file "corp.txt" as JSON. getInstance creates the
 * singleton lazily, and its constructor reads the file. getCorpInfo returns the cached map and
 * rereads the file when the cache is empty. resetCorpInfo rewrites the file, then drops the
 * singleton and clears the cache so that later reads reload from disk.
 */
package com.android.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.custom.MainApp;
import com.android.util.IoUtil;
import com.android.util.ObjectFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class CorpManager
{
    private Map<String, Object> corpData = ObjectFactory.newHashMap();

    private CorpManager()
    {
        corpData = initCorpInfo();
    }

    private static CorpManager instance;

    public static CorpManager getInstance()
    {
        if (instance == null)
        {
            instance = new CorpManager();
        }
        return instance;
    }

    /**
     * Copies each entry into a JSONObject and stores its JSON text.
     */
    public boolean resetCorpInfo(Context activity, Map<String, Object> userMap)
    {
        JSONObject contentJson = new JSONObject();
        Set<String> keys = userMap.keySet();
        for (String mKey : keys)
        {
            contentJson.put(mKey, userMap.get(mKey));
        }
        return resetCorpInfo(activity, contentJson.toJSONString());
    }

    public boolean resetCorpInfo(Context activity, String content)
    {
        boolean isSuccess = true;
        FileOutputStream fos = null;
        try
        {
            fos = activity.openFileOutput("corp.txt", Context.MODE_PRIVATE);
            // getBytes encodes with the platform default charset.
            fos.write(content.getBytes());
            // Runs only after the write succeeded, so a failed write leaves the cached data in
            // place.
            instance = null;
            corpData.clear();
        }
        catch (Exception e)
        {
            isSuccess = false;
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    @SuppressLint("SdCardPath")
    private Map<String, Object> initCorpInfo()
    {
        FileInputStream fis = null;
        Map<String, Object> data = null;
        try
        {
            // Same file that openFileOutput writes, since both live in the app's files directory.
            String filePath = MainApp.getApp().getFilesDir().getAbsolutePath() + "/corp.txt";
            boolean isExit = IoUtil.isFileExist(filePath);
            if (!isExit)
            {
                return ObjectFactory.newHashMap();
            }
            fis = new FileInputStream(filePath);
            // available() is taken as the file size and read in a single call.
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            fis.close();
            data = JSON.parseObject(buffer, Map.class);
        }
        catch (Exception e)
        {
            // Read or parse failures yield an empty map rather than null.
            data = ObjectFactory.newHashMap();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public Map<String, Object> getCorpInfo()
    {
        // An empty map triggers a reload, so a missing file or an empty JSON object is reread on
        // every call.
        if (corpData.isEmpty())
        {
            corpData = initCorpInfo();
        }
        return corpData;
    }

}
