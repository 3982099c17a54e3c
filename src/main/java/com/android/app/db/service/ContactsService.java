/*
 * Records frequent contacts and manages starred ones by passing calls to a ContactsDao that the
 * constructor builds from the given Context. updateFrequentContact inserts or updates by contact
 * id. Every other method hands its argument and result straight to the matching DAO call.
 */
package com.android.app.db.service;

import android.content.Context;

import com.android.app.db.bean.FrequentContactsBean;
import com.android.app.db.bean.StarContactsBean;
import com.android.app.db.dao.ContactsDao;

import java.util.List;

public class ContactsService {

	private ContactsDao contactsDao;

	public ContactsService(Context context) {
		this.contactsDao = new ContactsDao(context);
	}

	public void updateFrequentContact(FrequentContactsBean frequentContactsBean) {
		if (frequentContactsBean == null) {
			return;
		}

		String id = frequentContactsBean.getContactsId();
		long time = frequentContactsBean.getTime();
		// For an id that is already stored, only the time is written and the bean's other fields
		// are ignored. For a new id, the whole bean is added.
		if (contactsDao.isFrequentContactExist(id)) {
			contactsDao.updateFrequentContact(id, time);
		} else {
			contactsDao.addFrequentContact(frequentContactsBean);
		}
	}

	public List<FrequentContactsBean> getFrequentContactsList() {
		return this.contactsDao.getFrequentContactsList();
	}
	
	public List<StarContactsBean> getStarContactsList() {
		return this.contactsDao.getStarContactsList();
	}
	
	public boolean addStarContact(StarContactsBean starContactsBean) {
		return this.contactsDao.addStarContact(starContactsBean);
	}
	
	public boolean deleteStarContact(String contactsId) {
		return this.contactsDao.deleteStarContact(contactsId);
	}
	
	public boolean isExistStarContact(String contactsId) {
		return this.contactsDao.isExistStarContact(contactsId);
	}
}
