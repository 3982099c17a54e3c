/*
 * Keeps the shared contact tag list, answers which checked filterable tags are selected and which
 * visible tags match given ids, and forwards changes to registered ContactTagObserver objects.
 * setData replaces the list and calls notifyTagItems on each observer; update, resetContactCheck
 * and clear change the list without notifying anyone. The instance is created lazily under a class
 * lock.
 */
package com.android.app.manager;

import android.util.Log;

import com.android.app.model.ContactTagItem;
import com.android.app.observer.ContactTagObservable;
import com.android.app.observer.ContactTagObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录标签
 */
public class ContactTagManager implements ContactTagObservable {
    private Map<ContactTagItem, Boolean> contactTags = new HashMap<>();//通讯录标签
    private List<ContactTagItem> contactTagItemList = new ArrayList<>();
    private static ContactTagManager instance;
    private List<ContactTagObserver> observerList = new ArrayList<>();

    private ContactTagManager() {

    }

    public static ContactTagManager getInstance() {
        if (instance == null) {
            synchronized (ContactTagManager.class) {
                if (instance == null) {
                    instance = new ContactTagManager();
                }
            }
        }
        return instance;
    }

    public void setData(List<ContactTagItem> contactTagItems) {
        // Keeps the caller's list itself, not a copy, so later changes through either reference
        // show in both and clear() empties the caller's list too.
        this.contactTagItemList = contactTagItems;
        notifyContactTagListChanged(this.contactTagItemList);
    }

    public void update(int position, ContactTagItem item) {
        // Valid positions run from 0 to size-1; anything else throws IllegalArgumentException.
        if (position < 0 || position >= contactTagItemList.size()) {
            throw new IllegalArgumentException("the position is illegal");
        }
        this.contactTagItemList.set(position, item);
    }

    public List<ContactTagItem> getData() {
        return this.contactTagItemList;
    }

    //拿到已经被选中的标签的id
    public List<Integer> getContactCheckedIdList() {
        Log.e("debugdebusssg", "contactTagItemList = " + contactTagItemList);
        List<Integer> contactIdList = new ArrayList<>();
        for (ContactTagItem item : contactTagItemList) {
            //如果标签可筛选，并且被选中了，那么将他的id收集起来
            if (item.isChecked() && item.getFilter() == 1) {
                contactIdList.add(item.getTagId());
            }
        }
        return contactIdList;
    }

    //重置所有标签的被选中状态
    public void resetContactCheck() {
        for (ContactTagItem item : contactTagItemList) {
            item.setChecked(false);
        }
    }

    //拿到标签名称
    public List<String> getContactTagName(List<Integer> list) {
        List<String> tagNameList = new ArrayList<>();
        // Null or empty ids give an empty list, never null.
        if (list == null || list.size() == 0) {
            return tagNameList;
        }
        // Names follow the stored tag order, not the id order: stored [{1,"A",display
        // 1},{2,"B",display 1}] with ids [2,1] gives ["A","B"]; tags whose display is not 1 are
        // left out, and a repeated id adds its name again.
        for (int i = 0; i < contactTagItemList.size(); i++) {
            ContactTagItem item = contactTagItemList.get(i);
            for (int j = 0; j < list.size(); j++) {
                Log.e("debug", "id= " + list.get(j) + ", contactId = " + item.getTagId());
                if(item.getTagId() == list.get(j) && item.getDisplay() == 1){
                    tagNameList.add(item.getTagName());
                }
            }

        }
        return tagNameList;
    }

    public void clear(){
        this.contactTagItemList.clear();
    }


    @Override
    public void addObserver(ContactTagObserver observer) {
        observerList.add(observer);
    }

    @Override
    public void removeObserver(ContactTagObserver observer) {
        observerList.remove(observer);
    }

    @Override
    public void notifyContactTagChecked(int position, boolean isChecked) {
        // Observers run in registration order straight over the list, so a callback must not add
        // or remove observers or the loop throws ConcurrentModificationException.
        for (ContactTagObserver contactTagObserver : observerList) {
            contactTagObserver.update(position, isChecked);
        }
    }

    @Override
    public void notifyContactTagListChanged(List<ContactTagItem> contactTagItems) {
        for (ContactTagObserver contactTagObserver : observerList) {
            contactTagObserver.notifyTagItems(contactTagItems);
        }
    }

    @Override
    public void notifyTagSearch(boolean isSearching, List<Integer> contactIdList) {
        for (ContactTagObserver contactTagObserver : observerList) {
            contactTagObserver.notifyTagSearch(isSearching, contactIdList);
        }
    }
}
