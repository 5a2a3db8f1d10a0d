package com.soldanor.dispatch;

import com.soldanor.util.AsciiString;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The product's name and version, as the build wrote them into product.properties.
 */
public class ProductInfo {

    /** Separates the name from the version in a signature. */
    public static final String defaultStyle = "/";

    public static final ProductInfo current = new ProductInfo();

    private final AsciiString name;

    private final AsciiString version;

    private ProductInfo() {
        Properties props = new Properties();
        try (InputStream in = ProductInfo.class.getResourceAsStream("product.properties")) {
            props.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        name = AsciiString.of(props.getProperty("name"));
        version = AsciiString.of(props.getProperty("version"));
    }

    public AsciiString getName() {
        return name;
    }

    public AsciiString getVersion() {
        return version;
    }

    /** The name and the version, joined by the given separator. */
    public AsciiString getSignature(String style) {
        return name.append(style).append(version);
    }
}
