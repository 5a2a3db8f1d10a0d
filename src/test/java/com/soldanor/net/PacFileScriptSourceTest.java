package com.soldanor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacFileScriptSourceTest {

    @Test
    void readsWholeScriptKeepingLineBreaks(@TempDir Path dir) throws Exception {
        String script = "// proxy rules\nfunction FindProxyForURL(url, host) {\n  return \"DIRECT\";\n}\n";
        File pac = dir.resolve("proxy.pac").toFile();
        Files.writeString(pac.toPath(), script);
        // a line comment must not swallow the rest of the script
        PacFileScriptSource source = new PacFileScriptSource(pac);
        assertEquals(script, source.getScriptContent());
        // every lookup reads the script, not only the first
        assertEquals(script, source.getScriptContent());
    }
}
