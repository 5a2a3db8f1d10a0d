package com.soldanor.interfaces.metadata;

public class MetadataProviderException extends Exception {

    public MetadataProviderException(String message) {
        super(message);
    }
}
