/*
 * Holds a reference count, byte total, label and flags; only this class can construct one.
 */
package com.soldanor.buffer;

import java.util.concurrent.atomic.AtomicInteger;

class Slot {
	public AtomicInteger refCount;
	public long		totalBytes;
	public String	label;
	public int		flags;
	
	private Slot() {
		this.refCount		= new AtomicInteger(0);
		this.totalBytes		= 0;
		this.flags			= 0;
	}
	
}
