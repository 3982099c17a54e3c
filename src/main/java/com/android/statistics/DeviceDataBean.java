package com.android.statistics;

/**
 * 本机设备记录（上传时的 appDataList）
 */
public class DeviceDataBean extends BaseDataBean {
	
	private String os;
	
	private String brand;
	
	private String pixel;
	
	private String serviceProvider;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPixel() {
		return pixel;
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}

	public String getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(String serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
}
