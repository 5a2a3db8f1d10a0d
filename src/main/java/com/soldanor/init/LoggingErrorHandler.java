package com.soldanor.init;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Reports the parser's warnings and errors to a logger; fatal errors and
 * errors stop the parsing.
 */
public class LoggingErrorHandler implements ErrorHandler {

    private final Logger log;

    public LoggingErrorHandler(Logger log) {
        this.log = log;
    }

    @Override
    public void warning(SAXParseException e) {
        log.warn(e.getMessage());
    }

    @Override
    public void error(SAXParseException e) throws SAXParseException {
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXParseException {
        throw e;
    }
}
