package com.soldanor.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class XmlUtilsTest {

    @TempDir
    Path dir;

    private Element parse(String xml) throws Exception {
        File file = dir.resolve("conf.xml").toFile();
        Files.writeString(file.toPath(), xml);
        byte[] bytes = XmlUtils.readFileBytes(file);
        return XmlUtils.parseXml(bytes, Logger.get("test")).getDocumentElement();
    }

    @Test
    void readsAndQueriesAConfigurationFile() throws Exception {
        Element root = parse("<conf><port id=\" main \">  8080 </port><nested><port>1</port></nested><empty/></conf>");

        assertEquals("8080", XmlUtils.getRequiredText(root, "port", false, false, null));
        assertEquals("main", XmlUtils.getAttributeValue(XmlUtils.getRequiredChild(root, "port"), "id", false, false, null));
        assertNull(XmlUtils.getOptionalText(root, "missing", false, false, null));
        assertThrows(XmlConfigException.class, () -> XmlUtils.getRequiredChild(root, "missing"));
        assertThrows(XmlConfigException.class, () -> XmlUtils.getRequiredText(root, "empty", false, false, null));
    }

    @Test
    void readsPlainTextWhereNoPrefixIsDeclared() throws Exception {
        Element root = parse("<conf><port>8080</port></conf>");

        assertEquals("8080", XmlUtils.getRequiredText(root, "port", false, true, null));
    }

    @Test
    void skipsTextBeforeTheFirstTagAndRejectsTwoChildrenOfOneName() throws Exception {
        Element root = parse("junk<conf><a>1</a><a>2</a></conf>");

        assertEquals(2, XmlUtils.getChildElements(root, "a").getLength());
        assertThrows(XmlConfigException.class, () -> XmlUtils.getOptionalChild(root, "a"));
    }
}
