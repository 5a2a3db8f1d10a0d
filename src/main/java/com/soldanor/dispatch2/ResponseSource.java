package com.soldanor.dispatch2;

import com.soldanor.util.AsciiString;

/**
 * A part of the program that the licence poll reports: its name, its build,
 * and a header whose first word is what the digest of a grant must equal.
 */
class ResponseSource {
    private final AsciiString name;
    private final AsciiString version;
    private final AsciiString header;

    ResponseSource(String name, String version) {
        this.name = AsciiString.of(name);
        this.version = AsciiString.of(version);
        this.header = AsciiString.of(name + ' ' + version);
    }

    AsciiString getName() {
        return name;
    }

    AsciiString getVersion() {
        return version;
    }

    AsciiString getHeader() {
        return header;
    }
}
