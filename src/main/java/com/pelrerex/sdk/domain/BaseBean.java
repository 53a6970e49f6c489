/*
 * Abstract serializable base type pinning one serial version for beans.
 */
package com.pelrerex.sdk.domain;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
