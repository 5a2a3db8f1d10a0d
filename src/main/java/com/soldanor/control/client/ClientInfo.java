package com.soldanor.control.client;

/**
 * What a client told of itself: its address and, if it said, its type.
 */
public class ClientInfo {

    private final String address;
    private final String clientType;

    public ClientInfo(String address, String clientType) {
        this.address = address;
        this.clientType = clientType;
    }

    public String getAddress() {
        return address;
    }

    public String getClientType() {
        return clientType;
    }
}
