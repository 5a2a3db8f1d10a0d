package com.soldanor.init;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Utility methods for managing XML.
 */
public class XmlUtils {
    
    /**
     * Logger used to print warnings during certain operations.
     */
    protected static final Logger log;
    
    static {
        // Decode the encoded string table: each block is a sequence of
        // segments, each one preceded by its length (except the first one),
        // and each block is masked with its own value.
        String[] strings = new String[32];
        int stringCount = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 33;
        int position = -1;
        int mask = 20;
        boolean lastBlock = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int shift;
                switch (index % 7) {
                    case 0: shift = 60; break;
                    case 1: shift = 61; break;
                    case 2: shift = 93; break;
                    case 3: shift = 93; break;
                    case 4: shift = 53; break;
                    case 5: shift = 60; break;
                    default: shift = 82; break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ shift));
                index++;
            } while (index < chars.length);
            strings[stringCount++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            // switch to the second block
            data = "";
            dataLength = data.length();
            segmentLength = '\f';
            position = -1;
            mask = 121;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[32];
        
        marker      = lookupString(16328, 19001);
        defaultName = lookupString(16331, -24917);
        
        log = Logger.create(lookupString(16327, 24164), lookupString(16338, -18056), lookupString(16339, 30386));
        emptyAttributes = new HashMap<>();
    }


    /** Empty string. */
    private static final String empty = "";
    
    private static final String marker;
    
    private static final String defaultName;
    
    /** Empty map of attributes. */
    private static HashMap<String, String> emptyAttributes;

    /** Encoded strings, decoded lazily by {@code lookupString}. */
    private static final String[] encodedStrings;

    /** Cache of the already decoded strings. */
    private static final String[] decodedStrings;

    /**
     * Reads all bytes from a file.
     * 
     * @param file  file to read
     * 
     * @return the file contents
     */
    public static byte[] readFileBytes(File file) throws IOException {
        int[] flags = Logger.flags();
        try (
                FileInputStream input        = new FileInputStream(file);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                ) {
            int i;
            do {
                i = input.read();
                if (i == -1) break;
                output.write(i);
            } while (flags == null);
            return output.toByteArray();
        }
    }
    
    /**
     * Decodes an array of bytes into a Java string, using an encoding declared
     * in the given XML document.
     * 
     * @param bytes  array of bytes containing the text of the file
     * @param doc    XML document declaring the encoding for the file
     * 
     * @return the corresponding string
     */
    public static String decodeWithDeclaredEncoding(byte[] bytes, Document doc) {
        String encoding;
        try {
            encoding = new EncodingDetector(null).detect(doc);
        } catch (RuntimeException | Error e) {
            encoding = null;
            log.error(lookupString(16348, -7909), e);
        }
        if (encoding != null) {
            try {
                return new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                log.error(lookupString(16350, 20713) + e.toString());
            }
        }
        return new String(bytes);
    }

    /**
     * Parses the given bytes as an XML document. If parsing fails, it is
     * retried after skipping any characters preceding the first '<'.
     * 
     * @param bytes  XML document expressed in bytes
     * @param log    logger for parsing problems
     * 
     * @return the parsed document
     */
    public static Document parseXml(byte[] bytes, Logger log) throws XmlConfigException, IOException {
        int[] flags = Logger.flags();
        // nonzero keeps the retry silent apart from the final outcome
        int quiet = 1;
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new XmlConfigException(e);
        }
        builder.setErrorHandler(new LoggingErrorHandler(log));
        try {
            return builder.parse(new ByteArrayInputStream(bytes));
        } catch (SAXParseException e) {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            PushbackInputStream pbis = new PushbackInputStream(bais, 1);

            try {
                int b;
                do {
                    b = pbis.read();
                } while (b != '<' && b != -1);

                if (b != -1) 
                    pbis.unread(b); // if == '<' push back
                else {
                    throw new IOException(lookupString(16330, -5621));
                }
            }
            catch (IOException ioe) {
                throw new XmlConfigException(e);
            }
            
            if (quiet == 0) {
                log.warn(lookupString(16323, 18839), e);
                log.info(lookupString(16349, 27614));
            }
            
            try {
                Document doc = builder.parse(pbis);
                if (quiet == 0)
                    log.info(lookupString(16333, 24880));
                else
                    log.debug(lookupString(16346, 788));
                return doc;
            } catch (Throwable ee) {
                if (quiet == 0)
                    log.info(lookupString(16343, -18757));
                else
                    log.warn(lookupString(16345, -26367), ee);
            }
            throw new XmlConfigException(e);
        } catch (SAXException e) {
            throw new XmlConfigException(e);
        }
    }

    /**
     * Retrieves the text content of an XML element.
     * 
     * @param element  XML element whose text content must be returned
     * @param nullOK   if {@code true} the method returns an empty string when
     *                 the element is empty; if {@code false} the method returns
     *                 {@code null} in that case
     * @param prefix   if {@code true}, the element may declare, through an
     *                 attribute, a prefix that marks its text as a reference
     *                 to a system property or environment variable
     * @param def      the prefix that, following the first one, marks a
     *                 reference to an environment variable
     * 
     * @return the text content
     */
    public static String getElementText(Element element, boolean nullOK,
            boolean prefix, String def) throws XmlConfigException {
        int[] flags = Logger.flags();

        if (element == null)
            return null;
        
        NodeList nodes = element.getChildNodes();
        if (nodes.getLength() == 0)
            return (nullOK ? empty : null);
        
        String namePrefix = getPrefixedAttribute(prefix, element, null);
        
        String text = getNodeText(nodes.item(0), nullOK, namePrefix, def);
        for (int i = 1; i < nodes.getLength(); i++) {
            if (getNodeText(nodes.item(i), false, null, null) != null)
                throw new XmlConfigException(lookupString(16332, 1868) + element.getNodeName());
            if (flags != null) {
                break;
            }
        }
        return text;
    }
    
    /**
     * Retrieves the prefix declared by an element through an attribute.
     * 
     * @param prefix   if {@code false}, {@code null} is returned
     * @param element  the involved element
     * @param def      the name of the attribute the prefix refers to; if
     *                 {@code null}, the prefix refers to the element text
     * 
     * @return the declared prefix, or {@code null} if the declaring
     *         attribute is not present or is empty
     */
    private static String getPrefixedAttribute(boolean prefix, Element element, String def) {
        int[] flags = Logger.flags();
        
        if (!prefix)
            return null;
        
        String attr;
        if (def == null) {
            attr = lookupString(16326, -20131);
        } else {
            attr = def + lookupString(16336, 30535);
        }
        if (!element.hasAttribute(attr))
            return null;
        
        String value = element.getAttribute(attr);
        assert value != null;
        
        return (value.length() == 0 ? null : value);
    }
    
    /**
     * Retrieves the text content of the given XML Node.
     * 
     * @param node     node to manage
     * @param nullOK   if {@code true} the method returns an empty string when
     *                 the text is empty; if {@code false} the method returns
     *                 {@code null} in that case
     * @param prefix   prefix that marks the text as a reference to a system
     *                 property or environment variable
     * @param def      the prefix that, following the first one, marks a
     *                 reference to an environment variable
     * 
     * @return the text content, or {@code null} if the node is not a text node
     */
    private static String getNodeText(Node node, boolean nullOK, String prefix, String def) {
        if (node == null)
            return null;
        if (node.getNodeType() != Node.TEXT_NODE)
            return null;
        return resolveValue(((Text) node).getData(), nullOK, prefix, def);
    }
    
    /**
     * Resolves a value, trimmed, possibly as a reference to a system property
     * or an environment variable.
     * <ul>
     * <li> if {@code null} is passed in, {@code null} is returned
     * <li> if the value starts with {@code prefix}, the rest is the name of
     *      a system property; if that name starts with {@code def}, the rest
     *      is the name of an environment variable instead (falling back on
     *      the system property when {@code def} is empty)
     * <li> otherwise the value is taken as it is
     * </ul>
     * An empty result is returned only if {@code nullOK} is {@code true},
     * otherwise {@code null} is returned.
     * 
     * @return either {@code null} or the resolved value
     */
    private static String resolveValue(String value, boolean nullOK, String prefix, String def) {
        int[] flags = Logger.flags();

        if (value == null)
            return null;
        
        String trimmedVal = value.trim();
        assert prefix == null || prefix.length() > 0;
        if (prefix != null && trimmedVal.startsWith(prefix)) {
            String trimmedName = trimmedVal.substring(prefix.length());
            String property = System.getProperty(trimmedName);
            String trimmedVal1 = property;
            if (def != null && trimmedName.startsWith(def)) {
                trimmedVal1 = System.getenv(trimmedName.substring(def.length()));
                if (def.isEmpty() && trimmedVal1 == null) {
                    trimmedVal1 = property;
                }
            }
            
            if (trimmedVal1 == null)
                return null;
            
            trimmedVal = trimmedVal1.trim();
        }
        if (trimmedVal.length() == 0)
            return nullOK ? trimmedVal : null;
        return trimmedVal;
    }

    /**
     * Returns the XML element that is a child of the given element and has the
     * given name. This method fails if there is no element, or more than one
     * element, having the given name.
     * 
     * @param element  XML element whose children have to be checked
     * @param name     tag name of the XML element to be found
     * 
     * @return the corresponding child element, or {@code null} if the given
     *         element is {@code null}
     */
    public static Element getRequiredChild(Element element, String name) throws XmlConfigException {
        if (element == null)
            return null;
        
        NodeList nodes = getChildElements(element, name);
        
        if (nodes.getLength() < 1)
            throw new XmlConfigException(lookupString(16347, -14909) + name +
                    lookupString(16329, 26978));
        if (nodes.getLength() > 1)
            throw new XmlConfigException(lookupString(16347, -14909) + name +
                    lookupString(16325, 20398));
        
        return (Element) nodes.item(0);
    }

    /**
     * Returns the text contained in the XML element that is a child of the
     * given element and has the given name. The method fails if there is not
     * exactly one such element, or if {@code nullOK} is false and the element
     * has an empty text content.
     * 
     * @param element  XML element whose children have to be checked
     * @param name     tag name of the XML element whose text has to be returned
     * @param nullOK   accept an empty text, returning an empty string
     * @param prefix   if {@code true}, the element may declare, through an
     *                 attribute, a prefix that marks its text as a reference
     *                 to a system property or environment variable
     * @param def      the prefix that, following the first one, marks a
     *                 reference to an environment variable
     * 
     * @return the text content
     */
    public static String getRequiredText(Element element, String name, boolean nullOK,
            boolean prefix, String def) throws XmlConfigException {
        Element child = getRequiredChild(element, name);
        if (child == null)
            throw new XmlConfigException(lookupString(16347, -14909) + name +
                    lookupString(16340, 20736));
        
        String txt = getElementText(child, nullOK, prefix, def);
        if (txt == null)
            throw new XmlConfigException(lookupString(16347, -14909) + name +
                    lookupString(16337, -28980));
        
        return txt;
    }

    /**
     * Returns the XML element that is a child of the given element and has the
     * given name. This method fails if there is more than one element having
     * the given name.
     * 
     * @param element  XML element whose children have to be checked
     * @param name     tag name of the XML element to be found
     * 
     * @return the corresponding child element, or {@code null} if not present
     */
    public static Element getOptionalChild(Element element, String name) throws XmlConfigException {
        if (element == null)
            return null;
        
        NodeList nodes = getChildElements(element, name);
        
        if (nodes.getLength() < 1)
            return null;
        if (nodes.getLength() > 1)
            throw new XmlConfigException(lookupString(16321, -2940) + name +
                    lookupString(16322, 377));
        
        return (Element) nodes.item(0);
    }

    /**
     * Returns the text contained in the XML element that is a child of the
     * given element and has the given name. The method fails if there is more
     * than one such element having the given name.
     * 
     * @param element  XML element whose children have to be checked
     * @param name     tag name of the XML element whose text has to be returned
     * @param nullOK   accept an empty text, returning an empty string
     *                 instead of {@code null}
     * @param prefix   if {@code true}, the element may declare, through an
     *                 attribute, a prefix that marks its text as a reference
     *                 to a system property or environment variable
     * @param def      the prefix that, following the first one, marks a
     *                 reference to an environment variable
     * 
     * @return the text content, or {@code null}
     */
    public static String getOptionalText(Element element, String name, boolean nullOK,
            boolean prefix, String def) throws XmlConfigException {
        Element child = getOptionalChild(element, name);
        if (child != null) {
            return getElementText(child, nullOK, prefix, def);            
        }
        // we reach here if and only if the optional child isn't there
        return null;
    }

    /**
     * Returns a list of the XML elements that are children of the given
     * element and have the given name.
     * 
     * @param element  XML element whose children have to be checked
     * @param name     tag name of the XML element to be found
     * 
     * @return a non-null {@code NodeList} object with the requested elements
     */
    public static NodeList getChildElements(Element element, String name) {
        int[] flags = Logger.flags();
        
        if (element == null)
            return emptyNodeList();
        
        // Note that getElementsByTagName is recursive
        // (it finds all elements with the given tag name by traversing the
        // tree rooted at element), so we filter children and only its
        // children to obtain what we want.
        
        ArrayList<Node> result = new ArrayList<Node>();
        NodeList nodes = element.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getParentNode() == element)
                result.add(nodes.item(i));
            if (flags != null) {
                break;
            }
        }
        return new ListNodeList(result);
    }

    /**
     * Retrieves the effective value for an attribute of an element.
     * 
     * @param element    the element including the attribute
     * @param attrName   the name of the attribute
     * @param nullOK     {@code true} if an empty string is allowed as a value
     * @param prefix     if {@code true}, the element may declare, through an
     *                   attribute, a prefix that marks the value as a reference
     *                   to a system property or environment variable
     * @param def        the prefix that, following the first one, marks a
     *                   reference to an environment variable
     * 
     * @return the value of the attribute, or {@code null}
     */
    public static String getAttributeValue(Element element, String attrName,
            boolean nullOK, boolean prefix, String def) {
        return resolveValue(element.getAttribute(attrName), nullOK,
                getPrefixedAttribute(prefix, element, attrName), def);
    }

    /**
     * Gets the attributes of an element, with lower case names. Attributes
     * with certain reserved names are skipped.
     * 
     * @param element           XML element whose attributes have to be checked
     * @param locale            locale used for the case change
     * @param nullOK            {@code true} if an empty string is allowed as a
     *                          value for the attributes
     * @param prefix            if {@code true}, the element may declare, through
     *                          attributes, prefixes that mark the values as
     *                          references to system properties or environment
     *                          variables
     * @param def               the prefix that, following the first one, marks a
     *                          reference to an environment variable
     * @param log               logger for anomalies in attribute names
     * 
     * @return the attribute map, which is empty if no attributes are found
     */
    public static Map<String, String> getAttributes(Element element, Locale locale,
            boolean nullOK, boolean prefix, String def, Logger log) {
        int[] flags = Logger.flags();
        NamedNodeMap map = element.getAttributes();
        
        if (map.getLength() == 0)
            return emptyAttributes;
        
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < map.getLength(); i++) {
            String name = map.item(i).getNodeName();
            String nameToLC = name.toLowerCase(locale);
            if (nameToLC.equals(lookupString(16351, 19099)) || nameToLC.endsWith(lookupString(16335, 32715))) {
                if (!nameToLC.equals(name)) {
                    log.error(lookupString(16342, -11864) + name + lookupString(16334, -31456) + element.getNodeName());
                }
                continue;
            }
            String attr = resolveValue(map.item(i).getNodeValue(), nullOK,
                    getPrefixedAttribute(prefix, element, nameToLC),
                    def);
            if (attr == null)
                continue;
            
            if (attributes.containsKey(nameToLC)) {
                log.error(lookupString(16341, -17196) + name + lookupString(16320, -24678) + element.getNodeName());
                continue;
            }
            attributes.put(nameToLC, attr);
        }
        return attributes;
    }

    /**
     * Returns an empty {@code NodeList} object.
     */
    public static NodeList emptyNodeList() {
        return new EmptyNodeList();
    }

    /**
     * Returns a {@code ChildNodeList} built on the given element.
     */
    public static NodeList childNodesOf(Element element) {
        return new ChildNodeList(element);
    }

    /**
     * Moves a child element between two parents. If a child with the same
     * name already exists in the target parent, the method fails.
     * 
     * @param element  parent where the child element is currently present
     * @param name     name of the child element to be moved
     * @param newDad   parent to which the child element must be moved
     */
    public static void moveChild(Element element, String name, Element newDad) throws XmlConfigException {
        Element child = getOptionalChild(newDad, name);
        if (child != null)
            throw new XmlConfigException(name +
                    lookupString(16324, -1351) + 
                    newDad.getTagName() +
                    lookupString(16344, 11657));
        
        child = getOptionalChild(element, name);
        if (child != null) {
            element.removeChild(child);
            newDad.appendChild(child);
        }
    }

    /**
     * Decodes, and caches, one of the encoded strings.
     * 
     * @param stringNumber  encoded index of the string
     * @param position      key for decoding the string
     * 
     * @return the decoded string
     */
    private static String lookupString(int stringNumber, int position) {
        int index = (stringNumber ^ 0x3fd6) & 0xffff;
        if (encodedStrings[index] == null)
            return empty;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // the first character selects the shift applied to the key
            int shift;
            switch (chars[0] & 0xff) {
                case 0: shift = 146; break;
                case 1: shift = 8; break;
                case 2: shift = 120; break;
                case 3: shift = 135; break;
                case 4: shift = 197; break;
                case 5: shift = 216; break;
                case 6: shift = 46; break;
                case 7: shift = 224; break;
                case 8: shift = 43; break;
                case 9: shift = 49; break;
                case 10: shift = 234; break;
                case 11: shift = 14; break;
                case 12: shift = 111; break;
                case 13: shift = 32; break;
                case 14: shift = 71; break;
                case 15: shift = 156; break;
                case 16: shift = 249; break;
                case 17: shift = 62; break;
                case 18: shift = 251; break;
                case 19: shift = 180; break;
                case 20: shift = 6; break;
                case 21: shift = 89; break;
                case 22: shift = 57; break;
                case 23: shift = 243; break;
                case 24: shift = 13; break;
                case 25: shift = 83; break;
                case 26: shift = 60; break;
                case 27: shift = 118; break;
                case 28: shift = 218; break;
                case 29: shift = 65; break;
                case 30: shift = 158; break;
                case 31: shift = 253; break;
                case 32: shift = 99; break;
                case 33: shift = 193; break;
                case 34: shift = 138; break;
                case 35: shift = 190; break;
                case 36: shift = 221; break;
                case 37: shift = 228; break;
                case 38: shift = 0; break;
                case 39: shift = 79; break;
                case 40: shift = 125; break;
                case 41: shift = 165; break;
                case 42: shift = 149; break;
                case 43: shift = 80; break;
                case 44: shift = 161; break;
                case 45: shift = 78; break;
                case 46: shift = 47; break;
                case 47: shift = 40; break;
                case 48: shift = 126; break;
                case 49: shift = 94; break;
                case 50: shift = 246; break;
                case 51: shift = 95; break;
                case 52: shift = 54; break;
                case 53: shift = 45; break;
                case 54: shift = 113; break;
                case 55: shift = 36; break;
                case 56: shift = 109; break;
                case 57: shift = 30; break;
                case 58: shift = 136; break;
                case 59: shift = 176; break;
                case 60: shift = 252; break;
                case 61: shift = 74; break;
                case 62: shift = 233; break;
                case 63: shift = 241; break;
                case 64: shift = 134; break;
                case 65: shift = 127; break;
                case 66: shift = 93; break;
                case 67: shift = 231; break;
                case 68: shift = 140; break;
                case 69: shift = 34; break;
                case 70: shift = 198; break;
                case 71: shift = 108; break;
                case 72: shift = 106; break;
                case 73: shift = 56; break;
                case 74: shift = 1; break;
                case 75: shift = 50; break;
                case 76: shift = 148; break;
                case 77: shift = 105; break;
                case 78: shift = 211; break;
                case 79: shift = 103; break;
                case 80: shift = 187; break;
                case 81: shift = 73; break;
                case 82: shift = 92; break;
                case 83: shift = 77; break;
                case 84: shift = 102; break;
                case 85: shift = 38; break;
                case 86: shift = 122; break;
                case 87: shift = 244; break;
                case 88: shift = 174; break;
                case 89: shift = 215; break;
                case 90: shift = 255; break;
                case 91: shift = 37; break;
                case 92: shift = 201; break;
                case 93: shift = 11; break;
                case 94: shift = 219; break;
                case 95: shift = 133; break;
                case 96: shift = 25; break;
                case 97: shift = 238; break;
                case 98: shift = 12; break;
                case 99: shift = 24; break;
                case 100: shift = 225; break;
                case 101: shift = 76; break;
                case 102: shift = 16; break;
                case 103: shift = 123; break;
                case 104: shift = 55; break;
                case 105: shift = 230; break;
                case 106: shift = 22; break;
                case 107: shift = 18; break;
                case 108: shift = 10; break;
                case 109: shift = 121; break;
                case 110: shift = 19; break;
                case 111: shift = 59; break;
                case 112: shift = 39; break;
                case 113: shift = 142; break;
                case 114: shift = 72; break;
                case 115: shift = 188; break;
                case 116: shift = 112; break;
                case 117: shift = 104; break;
                case 118: shift = 183; break;
                case 119: shift = 164; break;
                case 120: shift = 129; break;
                case 121: shift = 222; break;
                case 122: shift = 131; break;
                case 123: shift = 237; break;
                case 124: shift = 242; break;
                case 125: shift = 124; break;
                case 126: shift = 232; break;
                case 127: shift = 172; break;
                case 128: shift = 128; break;
                case 129: shift = 209; break;
                case 130: shift = 116; break;
                case 131: shift = 153; break;
                case 132: shift = 101; break;
                case 133: shift = 199; break;
                case 134: shift = 41; break;
                case 135: shift = 58; break;
                case 136: shift = 186; break;
                case 137: shift = 185; break;
                case 138: shift = 245; break;
                case 139: shift = 61; break;
                case 140: shift = 212; break;
                case 141: shift = 141; break;
                case 142: shift = 159; break;
                case 143: shift = 208; break;
                case 144: shift = 23; break;
                case 145: shift = 181; break;
                case 146: shift = 182; break;
                case 147: shift = 217; break;
                case 148: shift = 97; break;
                case 149: shift = 166; break;
                case 150: shift = 178; break;
                case 151: shift = 151; break;
                case 152: shift = 254; break;
                case 153: shift = 169; break;
                case 154: shift = 177; break;
                case 155: shift = 42; break;
                case 156: shift = 137; break;
                case 157: shift = 66; break;
                case 158: shift = 81; break;
                case 159: shift = 110; break;
                case 160: shift = 88; break;
                case 161: shift = 115; break;
                case 162: shift = 64; break;
                case 163: shift = 2; break;
                case 164: shift = 150; break;
                case 165: shift = 48; break;
                case 166: shift = 86; break;
                case 167: shift = 96; break;
                case 168: shift = 202; break;
                case 169: shift = 247; break;
                case 170: shift = 9; break;
                case 171: shift = 15; break;
                case 172: shift = 87; break;
                case 173: shift = 35; break;
                case 174: shift = 3; break;
                case 175: shift = 250; break;
                case 176: shift = 145; break;
                case 177: shift = 33; break;
                case 178: shift = 155; break;
                case 179: shift = 239; break;
                case 180: shift = 7; break;
                case 181: shift = 51; break;
                case 182: shift = 144; break;
                case 183: shift = 29; break;
                case 184: shift = 203; break;
                case 185: shift = 20; break;
                case 186: shift = 191; break;
                case 187: shift = 75; break;
                case 188: shift = 195; break;
                case 189: shift = 107; break;
                case 190: shift = 31; break;
                case 191: shift = 26; break;
                case 192: shift = 194; break;
                case 193: shift = 220; break;
                case 194: shift = 4; break;
                case 195: shift = 205; break;
                case 196: shift = 84; break;
                case 197: shift = 90; break;
                case 198: shift = 68; break;
                case 199: shift = 229; break;
                case 200: shift = 152; break;
                case 201: shift = 163; break;
                case 202: shift = 213; break;
                case 203: shift = 44; break;
                case 204: shift = 162; break;
                case 205: shift = 226; break;
                case 206: shift = 63; break;
                case 207: shift = 154; break;
                case 208: shift = 236; break;
                case 209: shift = 214; break;
                case 210: shift = 206; break;
                case 211: shift = 227; break;
                case 212: shift = 143; break;
                case 213: shift = 52; break;
                case 214: shift = 184; break;
                case 215: shift = 196; break;
                case 216: shift = 91; break;
                case 217: shift = 175; break;
                case 218: shift = 21; break;
                case 219: shift = 82; break;
                case 220: shift = 70; break;
                case 221: shift = 248; break;
                case 222: shift = 170; break;
                case 223: shift = 117; break;
                case 224: shift = 235; break;
                case 225: shift = 189; break;
                case 226: shift = 200; break;
                case 227: shift = 139; break;
                case 228: shift = 223; break;
                case 229: shift = 173; break;
                case 230: shift = 147; break;
                case 231: shift = 210; break;
                case 232: shift = 114; break;
                case 233: shift = 168; break;
                case 234: shift = 157; break;
                case 235: shift = 132; break;
                case 236: shift = 5; break;
                case 237: shift = 167; break;
                case 238: shift = 28; break;
                case 239: shift = 98; break;
                case 240: shift = 192; break;
                case 241: shift = 53; break;
                case 242: shift = 204; break;
                case 243: shift = 27; break;
                case 244: shift = 119; break;
                case 245: shift = 69; break;
                case 246: shift = 67; break;
                case 247: shift = 240; break;
                case 248: shift = 17; break;
                case 249: shift = 130; break;
                case 250: shift = 160; break;
                case 251: shift = 100; break;
                case 252: shift = 85; break;
                case 253: shift = 179; break;
                case 254: shift = 171; break;
                default: shift = 207; break;
            }
            int low = (position & 0xff) - shift;
            if (low < 0) {
                low += 256;
            }
            int high = ((position & 0xffff) >>> 8) - shift;
            if (high < 0) {
                high += 256;
            }
            // even and odd characters are unmasked by two rolling keys
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
