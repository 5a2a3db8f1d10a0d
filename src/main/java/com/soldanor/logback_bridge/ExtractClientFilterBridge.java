package com.soldanor.logback_bridge;

/**
 * Singleton holding the IP matcher service used by the appender.
 */
public class ExtractClientFilterBridge {
	
	/**
	 * Created eagerly when the class loads, so getMyInstance never returns null and needs no
	 * locking.
	 */
	private static ExtractClientFilterBridge instance = new ExtractClientFilterBridge();
	
	/** The IP matcher object */
	private volatile IPMatchChecker service = null;
	
	/** Retrieves the instance */
	public static ExtractClientFilterBridge getMyInstance() {
		return instance;
	}
	
	/** IP matcher setter */
	public void setService(IPMatchChecker service) {
		// The volatile write lets appender threads see the new matcher without locking; getService
		// returns null until this is called.
		this.service = service;
	}
	
	/** IP matcher getter */
	public IPMatchChecker getService() {
		return service;
	}
}
