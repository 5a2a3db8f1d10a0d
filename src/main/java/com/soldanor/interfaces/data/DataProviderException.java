package com.soldanor.interfaces.data;

public class DataProviderException extends Exception {

    public DataProviderException(String message) {
        super(message);
    }
}
