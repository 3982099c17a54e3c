package com.android.app.observer;

import com.android.app.model.ContactTagItem;

import java.util.List;

public interface ContactTagObservable {

	void addObserver(ContactTagObserver observer);

	void removeObserver(ContactTagObserver observer);

	void notifyContactTagChecked(int position, boolean isChecked);

	void notifyContactTagListChanged(List<ContactTagItem> contactTagItems);

	void notifyTagSearch(boolean isSearching, List<Integer> contactIdList);
}
