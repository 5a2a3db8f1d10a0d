package com.soldanor.transport;

import com.soldanor.control.client.ClientInfo;

import java.util.Map;

/**
 * The client a bind request comes from.
 */
public interface Client {

    String getId();

    ClientInfo getInfo();

    Map<String, String> getProperties();
}
