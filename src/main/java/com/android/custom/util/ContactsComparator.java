/*
 * Orders contact maps by their "type" string first and then by "pinyin", both using
 * String.compareTo.
 */
package com.android.custom.util;

import com.android.util.MapUtil;

import java.util.Comparator;
import java.util.Map;

// 联系人排序
public class ContactsComparator implements Comparator<Map<String, String>> {

    @Override
    public int compare(Map<String, String> o1, Map<String, String> o2) {
        String type1 = MapUtil.getString(o1, "type");
        String type2 = MapUtil.getString(o2, "type");
        String pinyin1 = MapUtil.getString(o1, "pinyin");
        String pinyin2 = MapUtil.getString(o2, "pinyin");
        // For example, type "a" vs "b" returns -1 whatever the pinyin; only equal types fall
        // through to the pinyin comparison, and 0 means both fields match.
        if (type1.compareTo(type2) < 0) {
            return -1;
        } else if (type1.compareTo(type2) > 0) {
            return 1;
        } else if (pinyin1.compareTo(pinyin2) < 0) {
            return -1;
        } else if (pinyin1.compareTo(pinyin2) > 0) {
            return 1;
        } else {
            return 0;
        }
    }
 
}
