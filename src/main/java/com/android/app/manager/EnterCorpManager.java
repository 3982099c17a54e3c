/*
 * Reads the configured corporation id once, from corpId inside appVersionMetaData of
 * UrlDataManager's URL info, and reports whether one is set.
 */
package com.android.app.manager;

import com.android.util.MapUtil;

public class EnterCorpManager {


    private static EnterCorpManager instance;

    private boolean hasConfigCorporation = false;
    private String corpId = "";

    private EnterCorpManager() {
        // Read only here, so UrlDataManager must hold its data before the first getInstance call;
        // an empty id leaves the flag false and corpId empty.
        String corpId = getConfigCorporation();
        if (!"".equals(corpId)) {
            hasConfigCorporation = true;
            this.corpId = corpId;
        }
    }


    public static EnterCorpManager getInstance() {
        if (instance == null) {
            instance = new EnterCorpManager();
        }
        return instance;
    }

    private String getConfigCorporation() {
        String corpId = MapUtil.getString(MapUtil.getMap(UrlDataManager.getInstance().getUrlInfo(), "appVersionMetaData"), "corpId");
        return corpId;
    }

    public boolean isConfigCorporation() {
        return hasConfigCorporation;
    }

    public String configCorpId(){
        return corpId;
    }
}
