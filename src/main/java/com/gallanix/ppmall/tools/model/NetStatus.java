package com.gallanix.ppmall.tools.model;

import java.io.Serializable;

/**
 * Common base of the API results: the reply's error code, -1 meaning success.
 */
public class NetStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0, not -1, so an object that was never filled does not read as success.
	 */
	private long errorcode;

	public long getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(long errorcode) {
		this.errorcode = errorcode;
	}
}
