package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * Night-light setting passed to INoxManager.nightLightSet. Only that interface names it in the
 * build; its fields come with the manager that sends it (Ew202wManager, left out).
 */
public class BleNoxNightLightInfo extends BaseBean {
	/**
	 * Fixed so serialized instances keep matching while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
