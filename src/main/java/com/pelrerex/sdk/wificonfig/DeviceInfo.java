package com.pelrerex.sdk.wificonfig;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * What a successful Wi-Fi setup reports: the id the device gave and its firmware version.
 */
public class DeviceInfo extends BaseBean {
	/**
	 * Fixed so instances serialized by one build still deserialize in another, provided the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private String version;

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "DeviceInfo [deviceId=" + deviceId + ", version=" + version + "]";
	}
}
