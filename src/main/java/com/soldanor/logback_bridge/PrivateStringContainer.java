package com.soldanor.logback_bridge;

import com.soldanor.init.DebugFlag;

/**
 * Container of a string with a private and a public form.
 */
public abstract class PrivateStringContainer {
    
    /** Constructor */
    public PrivateStringContainer() {}
    
    /**
     * Gets the private data.
     *
     * @return the private data
     */
    public abstract String getPrivateData();
    
    /**
     * Gets the public data.
     *
     * @return the public data
     */
    public abstract String getPublicData();
    
    /**
     * Output method for the current object.
     *
     * @return the public data
     */
    public final String toString() {
        // Final, so subclasses cannot override it: string concatenation and logging of these
        // objects always yield the public form.
        return getPublicData();
    }
    
    /**
     * Checks whether the private data is being protected.
     *
     * @return true if protecting, false otherwise.
     */
    public abstract boolean isProtecting();
    
    /** Slots setter */
    public static void setSlots(DebugFlag[] s) {
        slots = s;
    }
    
    /** Slots getter */
    public static DebugFlag[] getSlots() {
        return slots;
    }
    
    private static DebugFlag[] slots;

    // initializes the slots if not yet set
    static {
        // Runs once at class initialization, so getSlots returns a five-element array unless
        // setSlots later replaces it.
        if (getSlots() == null) {
            setSlots(new DebugFlag[5]);
        }
    }
}
