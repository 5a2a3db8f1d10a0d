package com.soldanor.init;

import org.w3c.dom.Document;

/**
 * Tells the encoding an XML document declares.
 */
public class EncodingDetector {

    private final String defaultEncoding;

    /**
     * @param defaultEncoding  encoding returned for a document that declares
     *                         none; may be {@code null}
     */
    public EncodingDetector(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    public String detect(Document doc) {
        String encoding = doc.getXmlEncoding();
        return encoding != null ? encoding : defaultEncoding;
    }
}
