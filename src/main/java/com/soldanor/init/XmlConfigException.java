package com.soldanor.init;

/**
 * Signals an error in an XML configuration file.
 */
public class XmlConfigException extends InitException {

    public XmlConfigException(String message) {
        super(message);
    }

    public XmlConfigException(Throwable cause) {
        super(cause);
    }
}
