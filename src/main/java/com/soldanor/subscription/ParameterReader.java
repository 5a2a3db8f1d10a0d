package com.soldanor.subscription;

import com.soldanor.request.ClientRequest;
import com.soldanor.subscription.errors.MalformedRequestException;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AsciiString;

/**
 * Reads typed parameters of a request.
 */
final class ParameterReader {

    private ParameterReader() {
    }

    /**
     * @return the value of the named parameter, or null when it is absent and not required
     * @throws MalformedRequestException when the value is not an integer, or a required parameter is absent
     */
    static Integer readInteger(ClientRequest request, String name, boolean required) throws RequestException {
        AsciiString value = request.getParameter(name);
        if (value == null) {
            if (required) {
                throw new MalformedRequestException(name);
            }
            return null;
        }
        try {
            return Integer.valueOf(value.asString());
        } catch (NumberFormatException e) {
            throw new MalformedRequestException(name + '=' + value.truncate(20));
        }
    }
}
