package com.gallanix.ppmall.tools.net;

/**
 * @File: RequestTaskResult.java
 */
public class RequestTaskResult {
	/**
	 * Initial stateCode meaning no HTTP status has been set yet.
	 */
	public static final int NOT_ERROR = -1;
	/**
	 * status code
	 */
	public int stateCode;
	
	/**
	 * parsed response result
	 */
	public Object retObj = "";
	
	/**
	 * network error flag
	 */
	public boolean onNetWorkError = false;
	
	/**
	 * request url
	 */
	public Object what;
	
	/**
	 * call back: request task
	 */
	public  GenericTask task;
	
	public RequestTaskResult(){
	}
	
	/**
	 * RequestTask passes null as retObj, so an unparsed response leaves null rather than the ""
	 * default.
	 */
	public RequestTaskResult(int stateCode, GenericTask task, Object retObj, boolean onNetWorkError){
		this.stateCode = stateCode;
		this.task = task;
		this.retObj = retObj;
		this.onNetWorkError = onNetWorkError;
	}
}
