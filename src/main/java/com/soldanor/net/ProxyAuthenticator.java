/*
 * Answers java.net authentication requests with one username and password, but only when the
 * request's prompt equals a fixed string built in the static block. Every other request gets null,
 * which means no credentials are given.
 */
package com.soldanor.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxyAuthenticator extends Authenticator {
    /**
     * These are static, so each new instance overwrites the credentials that every existing
     * instance returns.
     */
    private static String username;
    private static String password;

    public ProxyAuthenticator(String username, String password) {
        ProxyAuthenticator.username = username;
        ProxyAuthenticator.password = password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        
        // promptText is non-null once the class is loaded, so a null requesting prompt simply
        // fails the match instead of throwing.
        if (promptText.equals(getRequestingPrompt())) {
           // A new char array is made from the password on every matching request.
           return new PasswordAuthentication(username, password.toCharArray());
            
        } else {
            
            return null;
        }
    }
    /**
     * Assigned exactly once, by the static block below, when the class loads.
     */
    private final static String promptText;
    static {
        String localScrambledString = "";
        
        char localChars [] = localScrambledString.toCharArray();
        
        // Each char of the source string is XORed with 99 ^ mask, and the mask cycles through
        // seven fixed values by index. For example, index 8 gives 8 % 7 = 1, so the mask is 5.
        int localHelper = 99;
        int localUnscrambler = 0;
        while (localUnscrambler < localChars.length) {
            int localMask;
            switch (localUnscrambler % 7) {
                case 0:
                    localMask = 41;
                    break;
                case 1:
                    localMask = 5;
                    break;
                case 2:
                    localMask = 3;
                    break;
                case 3:
                    localMask = 107;
                    break;
                case 4:
                    localMask = 91;
                    break;
                case 5:
                    localMask = 4;
                    break;
                default:
                    localMask = 61;
                    break;
            }
            localChars[localUnscrambler] = 
            		(char) (localChars[localUnscrambler] ^ (localHelper ^ localMask));
            localUnscrambler++;
        }
        
        switch(0){
            default:  {
                
                String stringTable = new String(localChars);
                
                // Interned so equal strings share one instance; the check above still compares
                // with equals.
                promptText = (stringTable.intern());
            }
        			
        }        
    }
}
