/*
 * Factory that builds a Channel for a session from three strings.
 */
package com.soldanor.request;

public interface SessionFactory extends Factory {
    public Channel createSession(String adapterDir, String adapterSet, 
    		String sessionIdGenerator);
}
