/*
 * Holds one user-event statistics record, adding member, event, sp, OS and product fields to
 * BaseDataBean. EventDataAspect fills it and passes it to DataStatisticsDao.addEvent.
 */
package com.android.statistics;

public class EventDataBean extends BaseDataBean {
	
	private String memberId;
	
	private String eventCode;
	
	private String eventName;
	
	private String spName;
	
	/**
	 * EventDataAspect stores Build.VERSION.SDK here, which is the API level as a string.
	 */
	private String osVersion;
	
	/**
	 * EventDataAspect always sets this to an empty string.
	 */
	private String productId;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
}
