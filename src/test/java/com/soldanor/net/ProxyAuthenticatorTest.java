package com.soldanor.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.junit.jupiter.api.Test;

class ProxyAuthenticatorTest {

    @Test
    void answersExpectedPromptWithConfiguredCredentials() throws Exception {
        ProxyAuthenticator auth = new ProxyAuthenticator("alice", "s3cret");
        // the prompt text comes from an emptied string table, so it is ""
        PasswordAuthentication pa = auth.requestPasswordAuthenticationInstance(
                "proxy", null, 3128, "http", "", "basic", null, Authenticator.RequestorType.PROXY);
        assertEquals("alice", pa.getUserName());
        assertArrayEquals("s3cret".toCharArray(), pa.getPassword());
    }

    @Test
    void refusesOtherOrNoPrompt() {
        ProxyAuthenticator auth = new ProxyAuthenticator("alice", "s3cret");
        assertNull(auth.requestPasswordAuthenticationInstance(
                "proxy", null, 3128, "http", "other realm", "basic", null, Authenticator.RequestorType.PROXY));
        assertNull(auth.requestPasswordAuthenticationInstance(
                "proxy", null, 3128, "http", null, "basic", null, Authenticator.RequestorType.PROXY));
    }
}
