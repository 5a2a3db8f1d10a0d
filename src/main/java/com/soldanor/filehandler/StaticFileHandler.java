package com.soldanor.filehandler;

import com.soldanor.util.AsciiString;
import com.soldanor.common.HttpException;
import com.soldanor.init.Logger;
import com.soldanor.dispatch.ProductInfo;
import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch.events.Options;
import com.soldanor.dispatch.events.Request;
import com.soldanor.dispatch.events.Session;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.LogLevel;
import com.soldanor.request.Conditions;
import com.soldanor.request.ResponseException;
import com.soldanor.request.StatusCodes;
import com.soldanor.request.Times;
import com.soldanor.request.http.Headers;
import com.soldanor.request.http.Response;
import com.soldanor.session.client.SessionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public abstract class StaticFileHandler {
    protected final Logger logger; // Logger obtained for the request being handled.
    private static final boolean compressionEnabled;
    private static final File indexFile;
    private static final boolean chunkedEnabled;
    private static final File errorFile;
    private static final File notFoundFile;
    private static String notFoundBody;
    private static final Logger loggerFactory;
    public static final Settings settings;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the string table read by decode.
    static {
        String[] strings = new String[42];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;

        outer:
        while (packedLength > 0) {
            int key = 18;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 43;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 27;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 45;
                            break;
                        case 5:
                            mask = 47;
                            break;
                        default:
                            mask = 54;
                    }

                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                    ++index;
                } while (index < chars.length);

                String value = (new String(chars)).intern();
                switch (stage) {
                    case 0:
                        strings[count++] = value;
                        position += chunkLength;
                        if (position < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        strings[count++] = value;
                        position += chunkLength;
                        if (position < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }

                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0002';
                        position = -1;
                }

                key = 37;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }

        encodedStrings = strings;
        decodedStrings = new String[42];
    }

    static {
        compressionEnabled = ConfigReader.getBoolean(decode(11820, -3612), "", false);
        indexFile = ConfigReader.getFile(decode(11811, 15520), null);
        chunkedEnabled = ConfigReader.getBoolean(decode(11794, 12882), "", false);
        errorFile = ConfigReader.getFile(decode(11836, 16223), null);
        notFoundFile = ConfigReader.getFile(decode(11828, 19681), null);
        loggerFactory = Logger.getFactory(decode(11818, 20342));
        settings = ServiceBase.getInstance(Settings.class);
    }

    public StaticFileHandler(Request request) {
        this.logger = loggerFactory.getLogger(request);
    }

    public static boolean isEnabled(Options opts) {
        return settings.enabled;
    }

    public static boolean isTrusted(Options opts) {
        return TrustChecker.isTrusted(opts);
    }

    public static boolean isCompressed(Options opts) {
        return compressionEnabled;
    }

    public static boolean isChunked(Options opts) {
        return chunkedEnabled;
    }

    public abstract boolean shouldServe() throws HttpException, ResponseException, ServeException;

    public void serve(Response response) throws HttpException, ResponseException, ServeException {
        response.prepare(4);
        boolean served = this.shouldServe();
        if (served) {
            response.complete();
        }

    }

    public boolean handleConditional(AsciiString uri, Session session, SessionHandler handler, Response response, AsciiString originalUri, long maxSize) {
        Date ifModifiedSince = handler.getIfModifiedSince();
        // Answer "not modified" when the client's copy is at most one second older than the content.
        if (ifModifiedSince != null && Times.lastModified.getTime() - ifModifiedSince.getTime() <= 1000L) {
            Headers hdrs = response.getHeaders();
            hdrs.setStatus(handler.getProtocol(), 304, decode(11821, 7598));
            return true;
        } else {
            try (InputStream inputData = FileUtils.openStream(uri, this.logger)) {
                return this.writeContent(inputData, uri, session, handler, response, originalUri, maxSize);
            } catch (IOException e) {
                this.logger.error(decode(11826, -239), e);
                return true;
            }
        }
    }

    public boolean handleFile(AsciiString uri, Session session, SessionHandler handler, Response response, long maxSize) throws ResponseException {
        this.addLogHeaders(handler);

        InputStream inputData = null;
        try {
            File file = FileUtils.findFile(uri, this.logger);
            if (file != null) {
                try {
                    inputData = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    this.logger.error(decode(11797, 24235), e);
                    inputData = null;
                }
            }
        } catch (RedirectException e) {
            Headers headers = response.getHeaders();
            headers.setStatus(handler.getProtocol(), 302, decode(11838, 13174));
            String destination = e.getLocation();
            if (!destination.startsWith("")) {
                destination = "" + destination;
            }

            headers.setHeader(decode(11823, 32763), destination);
            return true;
        }

        try (InputStream content = inputData) {
            return this.writeContent(content, uri, session, handler, response, uri, maxSize);
        } catch (IOException e) {
            this.logger.error(decode(11813, -8322), e);
            return true;
        }
    }

    protected boolean writeContent(InputStream inputData, AsciiString uri, Session session, SessionHandler handler, Response response, AsciiString originalUri, long maxSize) {
        if (inputData != null) {
            Headers headers = response.getHeaders();
            headers.setStatus(handler.getProtocol(), 200, decode(11793, -13858));
            String typeValue = FileUtils.getContentType(uri);

            headers.setContentType(typeValue);
            if (maxSize >= 0L) {
                headers.setMaxAge(maxSize);
            } else {
                headers.setDateHeader(decode(11832, -375), Times.lastModified);
            }

            try {
                response.setContentLength(inputData.available());
                FileUtils.copy(inputData, response.getOutputStream());

                if (Conditions.matches(handler, session.getContext(), response, this.logger)) {
                    logStatus(handler, response, StatusCodes.resolve(handler, session.getContext(), response, this.logger), this.logger);
                }
            } catch (IOException e) {
                this.logger.error(decode(11819, 15745), e);
                response.reset();
                inputData = null;
            }
        }

        if (inputData != null) {
            return true;
        } else {
            if (originalUri != null) {
                this.logger.info(decode(11825, 438) + uri.truncate(200));
                this.logger.info(decode(11833, 30845) + originalUri.truncate(200));
            } else {
                this.logger.info(decode(11824, 5038) + uri.truncate(200));
            }

            if (this.logger.isDebugEnabled()) {
                this.logger.log(LogLevel.DEBUG, decode(11835, 10678), () -> {
                    return handler.getRequestHeaders().dump();
                });
            }

            serveNotFound(handler, response, this.logger);
            return false;
        }
    }

    public void serveIndex(SessionHandler handler, Response response) throws HttpException {
        this.addLogHeaders(handler);
        if (indexFile != null) {
            String indexPath = indexFile.getAbsolutePath();
            serveFile(indexPath, handler, response, false);
            response.setContentType(decode(11810, -21550), StandardCharsets.ISO_8859_1);
        } else {
            throw new HttpException(decode(11808, 817), false);
        }
    }

    public void serveError(SessionHandler handler, Response response) throws HttpException {
        this.addLogHeaders(handler);
        if (errorFile != null) {
            String errorPath = errorFile.getAbsolutePath();
            serveFile(errorPath, handler, response, false);
            response.setContentType(decode(11812, -8741), StandardCharsets.ISO_8859_1);
        } else {
            throw new HttpException(decode(11798, -14480), false);
        }
    }

    public static void serveFile(String path, SessionHandler handler, Response response, boolean fromClassPath) throws HttpException {
        streamFile(path, handler, response, fromClassPath, false);
    }

    public static void streamFile(String path, SessionHandler handler, Response response, boolean fromClassPath, boolean sendNotFound) throws HttpException {
        try {
            InputStream is = fromClassPath ? FileUtils.openResource(path) : new FileInputStream(new File(path));
            Throwable throwable = null;

            copied: {
                try {
                    if (is != null) {
                        Headers hdrs = response.getHeaders();
                        if (sendNotFound) {
                            hdrs.setStatus(handler.getProtocol(), 404, decode(11809, -15825));
                        } else {
                            hdrs.setStatus(handler.getProtocol(), 200, decode(11800, 25830));
                            hdrs.setDateHeader(decode(11839, 30353), Times.lastModified);
                        }

                        response.setContentLength(is.available());
                        FileUtils.copy(is, response.getOutputStream());
                        break copied;
                    }

                    assert fromClassPath;

                    throw new HttpException(path + decode(11792, 17158), false);
                } catch (Throwable e) {
                    throwable = e;
                    throw e;
                } finally {
                    if (is != null) {
                        if (throwable != null) {
                            try {
                                is.close();
                            } catch (Throwable closeError) {
                                throwable.addSuppressed(closeError);
                            }
                        } else {
                            is.close();
                        }
                    }

                }

            }

        } catch (IOException e) {
            throw new HttpException(decode(11796, -28287) + e.toString(), false);
        }
    }

    public void sendStatus(SessionHandler handler, Response response, int status) {
        logStatus(handler, response, status, this.logger);
    }

    public static void logStatus(SessionHandler handler, Response response, int status, Logger logger) {
        if (response.getHeaders().hasStatus() && handler.isLoggingEnabled()) {
            try {
                boolean shouldLog = response.writeStatus(status);
                if (shouldLog) {
                    logger.debug(decode(11817, -7830));
                }
            } catch (IOException e) {
                logger.error(decode(11829, -6788), e);
                logger.warn(decode(11827, -8600));
            }

        }
    }

    public void addLogHeaders(SessionHandler handler) {
        logRequest(handler, this.logger);
    }

    public static void logRequest(SessionHandler handler, Logger logger) {
        if (logger.isInfoEnabled()) {
            AsciiString line = AsciiString.of(decode(11830, -2097)).appendAscii(handler.getMethod()).append(decode(11801, 8459)).append(handler.getUri().truncate(1000));
            AsciiString ref = handler.getRequestHeaders().getReferer();
            if (ref != null && ref.length() > 0) {
                line = line.append("").appendAscii(ref);
            }

            AsciiString userAgent = handler.getRequestHeaders().getUserAgent();
            if (userAgent != null && userAgent.length() > 0) {
                line = line.append(decode(11831, -23525)).appendAscii(userAgent);
            }

            logger.info(line.asString());
        }

    }

    public static void serveNotFound(SessionHandler handler, Response response, Logger logger) {
        if (notFoundFile != null) {
            try {
                streamFile(notFoundFile.getAbsolutePath(), handler, response, false, true);
                response.setContentType(decode(11837, -5721), StandardCharsets.ISO_8859_1);
                return;
            } catch (Exception e) {
                logger.warn(decode(11799, 21653) + e.getMessage() + "");
                response.reset();
            }
        }

        Headers headers = response.getHeaders();
        headers.setStatus(handler.getProtocol(), 404, decode(11816, 3699));
        response.setContentType(decode(11814, -16995), StandardCharsets.UTF_8);
        if (notFoundBody == null) {
            String serverSignature;
            if (Headers.serverName.equalsIgnoreCase(decode(11834, -4183))) {
                String name = ProductInfo.current.getName().asString();
                String version = ProductInfo.current.getVersion().asString();
                serverSignature = name + " " + version;
            } else {
                serverSignature = ProductInfo.current.getSignature(ProductInfo.defaultStyle).asString();
            }

            String body = decode(11795, 10055) + StandardCharsets.UTF_8.name() + decode(11815, 21823) + serverSignature + decode(11822, -15646);

            // Pad the page with spaces.
            for(int padding = 512 - body.length() + 20; padding > 0; --padding) {
                body = body + " ";
            }

            notFoundBody = body;
        }

        response.setContentLength(notFoundBody.length());
        response.getWriter().print(notFoundBody);
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decode(int id, int key) {
        int index = id ^ 11824;
        if (encodedStrings[index & '\uffff'] == null) {
            return "";
        }
        if (decodedStrings[index & '\uffff'] == null) {
            char[] chars = encodedStrings[index & '\uffff'].toCharArray();
            int seed;
            switch (chars[0] & 255) {
                case 0:
                    seed = 212;
                    break;
                case 1:
                    seed = 210;
                    break;
                case 2:
                    seed = 148;
                    break;
                case 3:
                    seed = 44;
                    break;
                case 4:
                    seed = 216;
                    break;
                case 5:
                    seed = 155;
                    break;
                case 6:
                    seed = 43;
                    break;
                case 7:
                    seed = 50;
                    break;
                case 8:
                    seed = 115;
                    break;
                case 9:
                    seed = 247;
                    break;
                case 10:
                    seed = 123;
                    break;
                case 11:
                    seed = 20;
                    break;
                case 12:
                    seed = 225;
                    break;
                case 13:
                    seed = 164;
                    break;
                case 14:
                    seed = 179;
                    break;
                case 15:
                    seed = 190;
                    break;
                case 16:
                    seed = 75;
                    break;
                case 17:
                    seed = 188;
                    break;
                case 18:
                    seed = 215;
                    break;
                case 19:
                    seed = 23;
                    break;
                case 20:
                    seed = 252;
                    break;
                case 21:
                    seed = 182;
                    break;
                case 22:
                    seed = 175;
                    break;
                case 23:
                    seed = 111;
                    break;
                case 24:
                    seed = 99;
                    break;
                case 25:
                    seed = 58;
                    break;
                case 26:
                    seed = 132;
                    break;
                case 27:
                    seed = 89;
                    break;
                case 28:
                    seed = 9;
                    break;
                case 29:
                    seed = 16;
                    break;
                case 30:
                    seed = 0;
                    break;
                case 31:
                    seed = 76;
                    break;
                case 32:
                    seed = 48;
                    break;
                case 33:
                    seed = 80;
                    break;
                case 34:
                    seed = 117;
                    break;
                case 35:
                    seed = 65;
                    break;
                case 36:
                    seed = 101;
                    break;
                case 37:
                    seed = 121;
                    break;
                case 38:
                    seed = 57;
                    break;
                case 39:
                    seed = 147;
                    break;
                case 40:
                    seed = 40;
                    break;
                case 41:
                    seed = 47;
                    break;
                case 42:
                    seed = 51;
                    break;
                case 43:
                    seed = 251;
                    break;
                case 44:
                    seed = 194;
                    break;
                case 45:
                    seed = 158;
                    break;
                case 46:
                    seed = 227;
                    break;
                case 47:
                    seed = 73;
                    break;
                case 48:
                    seed = 42;
                    break;
                case 49:
                    seed = 166;
                    break;
                case 50:
                    seed = 202;
                    break;
                case 51:
                    seed = 5;
                    break;
                case 52:
                    seed = 104;
                    break;
                case 53:
                    seed = 112;
                    break;
                case 54:
                    seed = 208;
                    break;
                case 55:
                    seed = 53;
                    break;
                case 56:
                    seed = 83;
                    break;
                case 57:
                    seed = 6;
                    break;
                case 58:
                    seed = 39;
                    break;
                case 59:
                    seed = 118;
                    break;
                case 60:
                    seed = 32;
                    break;
                case 61:
                    seed = 97;
                    break;
                case 62:
                    seed = 244;
                    break;
                case 63:
                    seed = 222;
                    break;
                case 64:
                    seed = 139;
                    break;
                case 65:
                    seed = 230;
                    break;
                case 66:
                    seed = 239;
                    break;
                case 67:
                    seed = 249;
                    break;
                case 68:
                    seed = 33;
                    break;
                case 69:
                    seed = 54;
                    break;
                case 70:
                    seed = 250;
                    break;
                case 71:
                    seed = 8;
                    break;
                case 72:
                    seed = 183;
                    break;
                case 73:
                    seed = 146;
                    break;
                case 74:
                    seed = 145;
                    break;
                case 75:
                    seed = 195;
                    break;
                case 76:
                    seed = 41;
                    break;
                case 77:
                    seed = 38;
                    break;
                case 78:
                    seed = 236;
                    break;
                case 79:
                    seed = 66;
                    break;
                case 80:
                    seed = 143;
                    break;
                case 81:
                    seed = 17;
                    break;
                case 82:
                    seed = 100;
                    break;
                case 83:
                    seed = 174;
                    break;
                case 84:
                    seed = 189;
                    break;
                case 85:
                    seed = 226;
                    break;
                case 86:
                    seed = 221;
                    break;
                case 87:
                    seed = 172;
                    break;
                case 88:
                    seed = 122;
                    break;
                case 89:
                    seed = 137;
                    break;
                case 90:
                    seed = 185;
                    break;
                case 91:
                    seed = 191;
                    break;
                case 92:
                    seed = 254;
                    break;
                case 93:
                    seed = 49;
                    break;
                case 94:
                    seed = 56;
                    break;
                case 95:
                    seed = 138;
                    break;
                case 96:
                    seed = 70;
                    break;
                case 97:
                    seed = 13;
                    break;
                case 98:
                    seed = 88;
                    break;
                case 99:
                    seed = 186;
                    break;
                case 100:
                    seed = 206;
                    break;
                case 101:
                    seed = 106;
                    break;
                case 102:
                    seed = 211;
                    break;
                case 103:
                    seed = 35;
                    break;
                case 104:
                    seed = 149;
                    break;
                case 105:
                    seed = 193;
                    break;
                case 106:
                    seed = 152;
                    break;
                case 107:
                    seed = 234;
                    break;
                case 108:
                    seed = 21;
                    break;
                case 109:
                    seed = 127;
                    break;
                case 110:
                    seed = 84;
                    break;
                case 111:
                    seed = 120;
                    break;
                case 112:
                    seed = 187;
                    break;
                case 113:
                    seed = 199;
                    break;
                case 114:
                    seed = 109;
                    break;
                case 115:
                    seed = 162;
                    break;
                case 116:
                    seed = 93;
                    break;
                case 117:
                    seed = 68;
                    break;
                case 118:
                    seed = 245;
                    break;
                case 119:
                    seed = 29;
                    break;
                case 120:
                    seed = 205;
                    break;
                case 121:
                    seed = 237;
                    break;
                case 122:
                    seed = 246;
                    break;
                case 123:
                    seed = 242;
                    break;
                case 124:
                    seed = 170;
                    break;
                case 125:
                    seed = 151;
                    break;
                case 126:
                    seed = 102;
                    break;
                case 127:
                    seed = 94;
                    break;
                case 128:
                    seed = 22;
                    break;
                case 129:
                    seed = 201;
                    break;
                case 130:
                    seed = 26;
                    break;
                case 131:
                    seed = 203;
                    break;
                case 132:
                    seed = 24;
                    break;
                case 133:
                    seed = 36;
                    break;
                case 134:
                    seed = 233;
                    break;
                case 135:
                    seed = 159;
                    break;
                case 136:
                    seed = 177;
                    break;
                case 137:
                    seed = 27;
                    break;
                case 138:
                    seed = 69;
                    break;
                case 139:
                    seed = 173;
                    break;
                case 140:
                    seed = 59;
                    break;
                case 141:
                    seed = 204;
                    break;
                case 142:
                    seed = 98;
                    break;
                case 143:
                    seed = 198;
                    break;
                case 144:
                    seed = 107;
                    break;
                case 145:
                    seed = 235;
                    break;
                case 146:
                    seed = 224;
                    break;
                case 147:
                    seed = 103;
                    break;
                case 148:
                    seed = 253;
                    break;
                case 149:
                    seed = 200;
                    break;
                case 150:
                    seed = 126;
                    break;
                case 151:
                    seed = 153;
                    break;
                case 152:
                    seed = 31;
                    break;
                case 153:
                    seed = 46;
                    break;
                case 154:
                    seed = 105;
                    break;
                case 155:
                    seed = 241;
                    break;
                case 156:
                    seed = 178;
                    break;
                case 157:
                    seed = 142;
                    break;
                case 158:
                    seed = 37;
                    break;
                case 159:
                    seed = 3;
                    break;
                case 160:
                    seed = 228;
                    break;
                case 161:
                    seed = 144;
                    break;
                case 162:
                    seed = 15;
                    break;
                case 163:
                    seed = 167;
                    break;
                case 164:
                    seed = 176;
                    break;
                case 165:
                    seed = 184;
                    break;
                case 166:
                    seed = 214;
                    break;
                case 167:
                    seed = 10;
                    break;
                case 168:
                    seed = 110;
                    break;
                case 169:
                    seed = 71;
                    break;
                case 170:
                    seed = 229;
                    break;
                case 171:
                    seed = 78;
                    break;
                case 172:
                    seed = 128;
                    break;
                case 173:
                    seed = 169;
                    break;
                case 174:
                    seed = 30;
                    break;
                case 175:
                    seed = 255;
                    break;
                case 176:
                    seed = 181;
                    break;
                case 177:
                    seed = 61;
                    break;
                case 178:
                    seed = 160;
                    break;
                case 179:
                    seed = 207;
                    break;
                case 180:
                    seed = 81;
                    break;
                case 181:
                    seed = 86;
                    break;
                case 182:
                    seed = 74;
                    break;
                case 183:
                    seed = 72;
                    break;
                case 184:
                    seed = 28;
                    break;
                case 185:
                    seed = 14;
                    break;
                case 186:
                    seed = 131;
                    break;
                case 187:
                    seed = 165;
                    break;
                case 188:
                    seed = 114;
                    break;
                case 189:
                    seed = 238;
                    break;
                case 190:
                    seed = 209;
                    break;
                case 191:
                    seed = 129;
                    break;
                case 192:
                    seed = 161;
                    break;
                case 193:
                    seed = 192;
                    break;
                case 194:
                    seed = 180;
                    break;
                case 195:
                    seed = 168;
                    break;
                case 196:
                    seed = 85;
                    break;
                case 197:
                    seed = 248;
                    break;
                case 198:
                    seed = 55;
                    break;
                case 199:
                    seed = 220;
                    break;
                case 200:
                    seed = 163;
                    break;
                case 201:
                    seed = 87;
                    break;
                case 202:
                    seed = 7;
                    break;
                case 203:
                    seed = 82;
                    break;
                case 204:
                    seed = 197;
                    break;
                case 205:
                    seed = 150;
                    break;
                case 206:
                    seed = 19;
                    break;
                case 207:
                    seed = 119;
                    break;
                case 208:
                    seed = 171;
                    break;
                case 209:
                    seed = 108;
                    break;
                case 210:
                    seed = 134;
                    break;
                case 211:
                    seed = 125;
                    break;
                case 212:
                    seed = 156;
                    break;
                case 213:
                    seed = 124;
                    break;
                case 214:
                    seed = 157;
                    break;
                case 215:
                    seed = 67;
                    break;
                case 216:
                    seed = 4;
                    break;
                case 217:
                    seed = 34;
                    break;
                case 218:
                    seed = 91;
                    break;
                case 219:
                    seed = 11;
                    break;
                case 220:
                    seed = 243;
                    break;
                case 221:
                    seed = 90;
                    break;
                case 222:
                    seed = 63;
                    break;
                case 223:
                    seed = 77;
                    break;
                case 224:
                    seed = 45;
                    break;
                case 225:
                    seed = 79;
                    break;
                case 226:
                    seed = 95;
                    break;
                case 227:
                    seed = 113;
                    break;
                case 228:
                    seed = 96;
                    break;
                case 229:
                    seed = 133;
                    break;
                case 230:
                    seed = 140;
                    break;
                case 231:
                    seed = 231;
                    break;
                case 232:
                    seed = 1;
                    break;
                case 233:
                    seed = 25;
                    break;
                case 234:
                    seed = 240;
                    break;
                case 235:
                    seed = 116;
                    break;
                case 236:
                    seed = 154;
                    break;
                case 237:
                    seed = 62;
                    break;
                case 238:
                    seed = 217;
                    break;
                case 239:
                    seed = 12;
                    break;
                case 240:
                    seed = 219;
                    break;
                case 241:
                    seed = 92;
                    break;
                case 242:
                    seed = 64;
                    break;
                case 243:
                    seed = 2;
                    break;
                case 244:
                    seed = 196;
                    break;
                case 245:
                    seed = 60;
                    break;
                case 246:
                    seed = 18;
                    break;
                case 247:
                    seed = 218;
                    break;
                case 248:
                    seed = 52;
                    break;
                case 249:
                    seed = 136;
                    break;
                case 250:
                    seed = 213;
                    break;
                case 251:
                    seed = 141;
                    break;
                case 252:
                    seed = 130;
                    break;
                case 253:
                    seed = 135;
                    break;
                case 254:
                    seed = 232;
                    break;
                default:
                    seed = 223;
            }

            int base = seed;
            int evenKey = (key & 255) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((key & '\uffff') >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for(int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] ^= evenKey;
                    evenKey = (evenKey >>> 3 | evenKey << 5) ^ chars[i];
                    evenKey &= 255;
                } else {
                    chars[i] ^= oddKey;
                    oddKey = (oddKey >>> 3 | oddKey << 5) ^ chars[i];
                    oddKey &= 255;
                }
            }

            decodedStrings[index & '\uffff'] = (new String(chars)).intern();
        }

        return decodedStrings[index & '\uffff'];
    }
}
