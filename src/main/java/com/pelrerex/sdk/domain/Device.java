package com.pelrerex.sdk.domain;

/**
 * The device a Nox manager monitors (INoxManager.setMonitorDevice). Only that interface names it
 * in the build; its fields come with the manager that reads them (Ew202wManager, left out).
 */
public class Device extends BaseBean {
	/**
	 * Fixed so serialized instances keep matching while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
