/*
 * Holds the scan function name and device name for a UDP request.
 */
package com.pelrerex.sdk.core.nox.util;

public class UDPRequest {
	private String func = "scan";
	private Param param;

	class Param {
		String devname;
	}

	public UDPRequest(String devname) {
		param = new Param();
		// Hyphens are removed, so "AB-CD" becomes "ABCD". A null name throws NullPointerException.
		param.devname = devname.replace("-", "");
	}
	public UDPRequest(){}

	public Param getParam() {
		return param;
	}

	public void setParam(Param param) {
		this.param = param;
	}

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

}
