package com.android.app.observer;

import com.android.app.model.ContactTagItem;

import java.util.List;

public interface ContactTagObserver {

	void update(int position, boolean isChecked);

	void notifyTagItems(List<ContactTagItem> contactTagItems);

	void notifyTagSearch(boolean isSearching, List<Integer> contactIdList);
}
