package com.soldanor.logback_bridge;

import com.soldanor.init.DebugFlag;

import java.util.ArrayList;

/**
 * Singleton holding the registered bridge clients and the error listener.
 */
public class ProducerAppenderBridge {
	
	private static ProducerAppenderBridge instance = new ProducerAppenderBridge();
	
	/**
	 * The collection with all the listeners for new messages.
	 */
	private final ArrayList<BridgeClient> listeners = new ArrayList<BridgeClient>();
	
	/**
	 * The cached structure which is filled and used.
	 */
	private ArrayList<BridgeClient> cachedListeners;

	/**
	 * Indicates that the "listeners" structure has been modified
	 */
	private boolean dirty = true;
    
    /** The error listener */
    private volatile BridgeErrorListener errorListener;
	
	/** Retrieves the instance */
	public static ProducerAppenderBridge getMyInstance() {
		return instance;
	}
	
	/**
	 * Adds a bridge client to the synchronized collection.
	 *
	 * @param c the bridge client to be stored
	 */
	public void addListener(BridgeClient c) {
        DebugFlag[] slots = PrivateStringContainer.getSlots();
		synchronized (listeners) {
			// Duplicates are kept, and remove drops only the first matching entry.
			listeners.add(c);
			dirty = true;
		}
        if (DebugFlag.current() != null) {
            PrivateStringContainer.setSlots(new DebugFlag[5]);
        }
	}

	/**
	 * Removes a bridge client from the synchronized collection.
	 *
	 * @param c the bridge client to be removed
	 */
	public void removeListener(BridgeClient c) {
        DebugFlag[] slots = PrivateStringContainer.getSlots();
		synchronized (listeners) {
			listeners.remove(c);
			dirty = true;
		}
        if (slots == null) {
            DebugFlag.register(new DebugFlag[2]);
        }
	}
	
	/**
	 * Obtains all the currently subscribed bridge clients.<br>
	 * If needed, performs a cache update.
	 *
	 * @return the currently subscribed bridge clients
	 */
	public ArrayList<BridgeClient> getCurrListeners() {
		// Copy-on-write: the list is cloned only after add or remove, and callers get the same
		// snapshot until the next change. Earlier snapshots keep their contents, so callers can
		// iterate without holding the lock but must not modify the list.
		synchronized (listeners) {
			if (dirty) {
				//there are changes to be applied
				cachedListeners = (ArrayList<BridgeClient>) listeners.clone();
				// Always false here, since this branch runs only when dirty is true.
				dirty = !dirty;
			}
			return cachedListeners;
		}
	}
    
    /**
     * Sets the error listener.
     *
     * @param el the error listener
     */
    public void setErrorListener(BridgeErrorListener el) {
        // Volatile, so the listener is visible to logging threads at once; it may be null.
        errorListener = el;
    }
    
    /**
     * Gets the error listener.
     *
     * @return the error listener
     */
    public BridgeErrorListener getErrorListener() {
        return errorListener;
    }
}
