package com.soldanor.session.client.http;

import com.soldanor.util.Resolver;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Resolves a charset name; null for a charset the JVM does not know.
 */
public class CharsetResolver implements Resolver<Charset> {

    @Override
    public Charset resolve(String name) {
        try {
            return Charset.forName(name);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            return null;
        }
    }
}
