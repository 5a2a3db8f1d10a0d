package com.soldanor.session2;

import com.soldanor.core.ConversionException;
import com.soldanor.request.ClientConnection;
import com.soldanor.request.client.ClientException;
import com.soldanor.util.AsciiString;
import com.soldanor.util.InvalidLockException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the session managers: the checks and conversions of a session request.
 */
public abstract class SessionBase {

    public abstract LockHandle getState();

    /**
     * @param identity the identity the session is tied to, or null when none
     * @throws ClientException when the request's client has another identity
     */
    public static void checkClient(ClientConnection client, String identity) throws ClientException {
        if (identity != null && !identity.equals(client.getIdentity()))
            throw new ClientException("Client " + client.getIdentity() + " is not the session's");
    }

    /**
     * @return the name=value pairs of the request's text, separated by '&', each URL-encoded; the first of
     *         a name counts
     * @throws ConversionException when a name or a value cannot be decoded
     */
    public static Map<String, String> toParameters(AsciiString request) throws ConversionException {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : request.toString().split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq >= 0)
                    parameters.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new ConversionException(e.getMessage());
            }
        }
        return parameters;
    }

    /**
     * @return the value of the named parameter of the request
     * @throws ConversionException when the request has no such parameter or cannot be decoded
     */
    public static String toRequestString(AsciiString request, String name) throws ConversionException {
        String value = toParameters(request).get(name);
        if (value == null)
            throw new ConversionException("No parameter " + name);
        return value;
    }

    /** @return the id of the session the request's session parameter names */
    public static String resolveId(AsciiString sessionParameter, String name) {
        return sessionParameter.toString();
    }

    /**
     * @return the id of the session the lock names
     * @throws InvalidLockException when the lock names no session
     */
    public static String decodeSessionId(AsciiString lock, String name) throws InvalidLockException {
        if (lock.length() == 0)
            throw new InvalidLockException("No session in lock " + name);
        return lock.toString();
    }
}
