/*
 * Decodes an HTTP chunked body into a caller-supplied StringBuilder while keeping its length under
 * a character limit. The constructor fixes the charset from the session, and start must be called
 * next to bind the output and the limit. After that, decode is fed successive byte blocks: it
 * parses one chunk per call and keeps any incomplete tail in pending, which is joined with the
 * next block. Each chunk's data goes to writeBody, which either appends text at once or gathers
 * bytes in buffer until the final zero-size chunk, then decompresses them through openBody and
 * inflate where the headers call for it. enforceLimit guards every growth step, and unmask
 * supplies the log and error message strings.
 */
package com.soldanor.session.client.http;

import com.soldanor.session.client.SessionHandler;
import com.soldanor.util.AsciiString;
import com.soldanor.util.Resolver;
import com.soldanor.buffer.ByteBlock;
import com.soldanor.init.Logger;
import com.soldanor.request.RequestException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * Decodes a chunked body into text, decompressing the chunks where the headers ask for it.
 */
public final class ChunkedBodyDecoder {
    
    /**
     * When non-null, writeBody skips its direct path and routes the finished body through
     * openBody; its non-nullness is also passed to enforceLimit as the parsedSize flag, which
     * grants the 100-byte allowance.
     */
    private final RequestHeaders headers;
    /**
     * Named in every exception thrown here, and compared against fixed strings to choose between
     * two status codes.
     */
    private final String url;
    private final Charset charset;
    private final Logger logger;
    
    /**
     * Target for decoded text, bound by start; its current length is what limit is measured
     * against.
     */
    private StringBuilder output;
    /**
     * Maximum number of chars output may hold; enforceLimit converts the remaining room into a
     * byte budget.
     */
    private int limit;
    /**
     * Upper bound on encoded bytes per char for charset, rounded up and never below 1.
     */
    private int bytesPerChar;
    /**
     * -1 while unknown; set by start, and set to the output length once the final chunk is
     * written, so isLengthUnknown turns false at the end.
     */
    private int contentLength;
    /**
     * Created lazily on the first deferred write; it collects chunk bytes until the body is
     * complete.
     */
    private ByteBlock buffer;
    
    /**
     * Bytes from an earlier decode call that did not yet form a whole chunk; null when nothing is
     * waiting.
     */
    private byte[] pending;
    
    /**
     * Resolves charset names other than the three fixed ones; assigned once in the static
     * initializer.
     */
    private static Resolver<Charset> charsetSupplier;
    /**
     * Masked message strings filled by the static initializer, indexed as unmask computes.
     */
    private static final String[] MASKED;
    /**
     * Cache of unmasked strings with the same indexing, filled one entry at a time on first use.
     */
    private static final String[] UNMASKED;
    
    static {
        // Unpacks the masked string table: each part is prefixed by its length
        String[] table = new String[33];
        // Next free slot in table; each unpacked part takes one.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first part's length is fixed here, and each later part's length is read from the
        // char stored just before that part.
        int partLength = 6;
        // Starts at -1 because the loop increments pos before reading; the same increment steps
        // over each length char.
        int pos = -1;
        int key = 47;
        boolean last = false;
        // Two packed strings are handled in turn, and last marks the second so the loop stops
        // after it.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mix;
                // The mix value cycles with period seven over char positions, and each char is
                // XORed with key ^ mix; for example, position 0 with key 47 uses 47 ^ 15 = 32.
                switch (i % 7) {
                    case 0:
                        mix = 15;
                        break;
                    case 1:
                        mix = 124;
                        break;
                    case 2:
                        mix = 61;
                        break;
                    case 3:
                        mix = 83;
                        break;
                    case 4:
                        mix = 80;
                        break;
                    case 5:
                        mix = 106;
                        break;
                    default:
                        mix = 93;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mix));
                i++;
            } while (i < chars.length);
            // Interned so that equal strings share one instance.
            table[count++] = new String(chars).intern();
            // If more data follows, the char at pos holds the next part's length, and the loop's
            // pos++ skips past it.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (last) {
                break;
            }
            // Switches to the second packed string, which has its own first-part length and key.
            packed = "";
            packedLength = packed.length();
            partLength = 31;
            pos = -1;
            key = 58;
            last = true;
        }
        MASKED = table;
        UNMASKED = new String[33];
        charsetSupplier = new CharsetResolver();
    }
    
    /**
     * Creates a new decoder for the given session handler.
     * 
     * @param session As passed to {@link SessionHandler#init}.
     * @param url As presented to the user.
     * 
     * @throws ChunkFormatException if the session data cannot be resolved.
     * @throws HttpStatusException if the character set is not supported.
     */
    public ChunkedBodyDecoder(SessionHandler session, String url) throws HttpStatusException, ChunkFormatException {
        // May be null, which selects plain text handling with no decompression.
        this.headers = session.getItems();
        AsciiString chset;
        try {
            // A failure here becomes a ChunkFormatException that carries a fixed prefix and the
            // original message.
            chset = session.resolveData();
        } catch (RequestException e) {
            throw new ChunkFormatException(url, unmask(30720, -29573) + e.getMessage());
        }
        assert chset != null;
        // These are identity comparisons with the SessionHandler constants, so they pick a
        // standard charset without a lookup; any other instance, even one with equal content, goes
        // through charsetSupplier.
        if (chset == SessionHandler.LATIN1) {
            charset = StandardCharsets.ISO_8859_1;
        } else if (chset == SessionHandler.ASCII) {
            charset = StandardCharsets.US_ASCII;
        } else if (chset == SessionHandler.UTF8) {
            charset = StandardCharsets.UTF_8;
        } else {
            charset = chset.resolve(charsetSupplier);
            // An unsupported charset is rejected with status 501, and its name is abbreviated to
            // 100 chars in the message.
            if (charset == null) {
                throw new HttpStatusException(url, 501,
                        unmask(30738, -7427),
                        unmask(30731, -6994) + chset.abbreviate(100));
            }
        }
        this.url = url;
        logger = session.logger;
    }
    
    /**
     * Starts decoding. Must be called before {@link #decode}.
     */
    public void start(StringBuilder output, long contentLength, int limit) throws HttpStatusException {
        this.output = output;
        this.limit = limit;
        // A fresh encoder is used only to read maxBytesPerChar; fractional values are rounded up,
        // so 2.5 becomes 3, and anything up to 1.0 gives 1.
        CharsetEncoder encoder = charset.newEncoder();
        float bpc = encoder.maxBytesPerChar();
        if (bpc > 1.0f) {
            bytesPerChar = (int) Math.ceil(bpc);
        } else {
            bytesPerChar = 1;
        }
        // A declared length is checked against the limit before any data arrives, so an oversized
        // body is rejected up front; -1 means unknown and skips the check.
        if (contentLength != -1) {
            enforceLimit(contentLength, headers != null);
        }
        // Stored as an int; writeBody uses it to reserve output capacity and to size the buffer.
        this.contentLength = (int) contentLength;
    }
    
    /**
     * True until start receives a known length or the final chunk sets contentLength.
     */
    public boolean isLengthUnknown() {
        return contentLength == -1;
    }
    
    /**
     * Returns any data that was left pending by {@link #decode}.
     */
    public byte[] getPending() {
        return pending;
    }
    
    /**
     * Returns the index just past the first CRLF in [start, end), or start itself if there is
     * none; a found CRLF gives at least start + 2, so start is unambiguous as not found. Example:
     * for bytes "5\r\nhello" from 0, the CR at 1 and the LF at 2 give 3.
     */
    private int findLineEnd(byte[] block, int start, int end) {
        assert start <= end;
        for (int i = start + 1; i < end; i++) {
            if (block[i - 1] == '\r' && block[i] == '\n') {
                return i + 1;
            }
        }
        return start;
    }
    
    private int parseChunkSize(byte[] block, int start, int end) throws HttpStatusException, ChunkFormatException {
        assert start <= end;
        String str = new String(block, start, end - start, StandardCharsets.US_ASCII);
        // Anything from ';' onward is a chunk extension and is ignored.
        int i = str.indexOf(';');
        if (i != -1) {
            str = str.substring(0, i);
        }
        long length;
        try {
            // Long.parseLong accepts a leading sign, so signs are rejected explicitly; an empty or
            // too-long value also fails to parse. "1A" parses to 26.
            if (str.startsWith("-") || str.startsWith("+")) throw new NumberFormatException(str);
            length = Long.parseLong(str, 16);
        } catch (NumberFormatException e) {
            throw new ChunkFormatException(url, true, unmask(30745, 22559) + e.toString());
        }
        // The size is checked against the limit, with the allowance when headers is set, before it
        // is narrowed to int.
        enforceLimit(length, headers != null);
        return (int) length;
    }
    
    /**
     * Skips trailer lines after the last chunk and returns the index just past the first empty
     * line (a lone CRLF), or start if none ends before end. Example: for "X: y\r\n\r\n" at pos,
     * the first line ends at pos + 6, which is not pos + 2, so scanning moves on and returns pos +
     * 8.
     */
    private int skipEmptyLines(byte[] block, int start, int end) {
        int pos = start;
        for (;;) {
            int next = findLineEnd(block, pos, end);
            // No further complete line, so the trailer is incomplete.
            if (next == pos) {
                return start;
            } else if (next == pos + 2) {
                return next;
            } else {
                pos = next;
            }
        }
    }
    
    /**
     * Decodes the next chunk in the given block of bytes. Data that does not yet form a complete
     * chunk is kept pending and joined with the next block.
     * 
     * @return -1 if no complete chunk could be decoded; otherwise, the index of the first unread
     * byte in the block.
     */
    public int decode(byte[] block, int start, int end, boolean incompleteIsError) throws HttpStatusException, ChunkFormatException {
        // At least one new byte is required.
        assert start < end;
        
        // Leftover bytes and the new range are joined into a fresh array, which is decoded from
        // its start.
        if (pending != null) {
            byte[] buf = new byte[pending.length + (end - start)];
            System.arraycopy(pending, 0, buf, 0, pending.length);
            System.arraycopy(block, start, buf, pending.length, end - start);
            // Maps positions in buf back to block. With 4 pending bytes, start 10 and end 20, buf
            // holds 14 bytes and adjust is -6, so a result of 9 in buf becomes 15 in block.
            int adjust = pending.length - start;
            assert end + adjust == buf.length;
            byte[] saved = pending;
            boolean ok = false;
            try {
                // Cleared before recursing so the inner call does not merge again; true makes the
                // inner call keep buf by reference, which needs no copy because buf is fresh.
                pending = null;
                int pos = decode(buf, 0, buf.length, true);
                ok = true;
                if (pos == -1) {
                    return -1;
                }
                // The result must lie past start, because pending alone held no complete chunk.
                assert pos - adjust > start;
                return pos - adjust;
            } finally {
                // If the inner decode throws, the earlier bytes are restored so they are not lost.
                if (!ok) pending = saved;
            }
        }
        
        // Locates the end of the size line; no CRLF means the size line itself is incomplete.
        int pos = findLineEnd(block, start, end);
        if (pos == start) {
            // With true the caller's array is kept by reference; otherwise the unread range is
            // copied, so later changes to the caller's array cannot affect it.
            if (incompleteIsError) {
                pending = block;
                return -1;
            } else {
                pending = new byte[end - start];
                System.arraycopy(block, start, pending, 0, end - start);
                return -1;
            }
        }
        assert start + 2 <= pos && pos <= end;
        // pos - 2 leaves out the CRLF that ends the size line.
        int size = parseChunkSize(block, start, pos - 2);
        // A zero-size chunk ends the body, but only once the trailer section is complete.
        if (size == 0) {
            int trailerEnd = skipEmptyLines(block, pos, end);
            if (trailerEnd != pos) {
                // A final write with size 0 flushes any buffered bytes and runs the closing limit
                // check.
                writeBody(block, pos, 0, true);
                contentLength = output.length();
                return trailerEnd;
            }
            // The trailer is still incomplete, so the bytes are kept pending under the same rule
            // as above.
            if (!incompleteIsError) {
                pending = new byte[end - start];
                System.arraycopy(block, start, pending, 0, end - start);
                return -1;
            }
            pending = block;
            return -1;
        }
        // The chunk data and its trailing CRLF must both be in the block. Example: with pos 3, end
        // 10 and size 5, 5 > 10 - 5 is false, so decoding proceeds, next is 10, and the CRLF must
        // sit at 8 and 9.
        if (size > end - (pos + 2)) {
            if (!incompleteIsError) {
                pending = new byte[end - start];
                System.arraycopy(block, start, pending, 0, end - start);
                return -1;
            }
            pending = block;
            return -1;
        }
        int next = pos + size + 2;
        // The data must be followed at once by CRLF; anything else is a format error.
        if (findLineEnd(block, pos + size, end) != next) {
            throw new ChunkFormatException(url, true, unmask(30743, -31089));
        }
        // Data chunks are written with complete set to false; only the zero-size chunk completes
        // the body.
        writeBody(block, pos, size, false);
        return next;
    }
    
    /**
     * Writes the given bytes into the output buffer. If all bytes are available, convert them
     * immediately to a String; otherwise cache them in an internal {@link ByteBlock} so that
     * conversion can be deferred until the internal buffer contains all of the data.
     */
    public void writeBody(byte[] block, int start, int size, boolean complete) throws HttpStatusException, ChunkFormatException {
        // Kept so that output can be rolled back if the closing limit check fails.
        int originalLength = output.length();
        // Direct path for charsets with at most one byte per char and no headers: each chunk is
        // converted as it arrives, since no char can span two chunks, and nothing is buffered.
        if (bytesPerChar == 1 && headers == null) {
            if (contentLength != -1) {
                // ensureCapacity does nothing once capacity suffices, so repeating it on every
                // chunk is cheap.
                output.ensureCapacity(contentLength);
            }
            if (contentLength == -1) {
                // With an unknown length the limit is checked per chunk; a known length was
                // already checked in start.
                enforceLimit(size, headers != null);
            }
            // The final zero-size call appends nothing.
            if (size > 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug(unmask(30732, 18334) + size);
                }
                appendText(block, start, size);
            }
            return;
        }
        
        // With nothing buffered and the body complete, the bytes are converted directly, after
        // decompression when headers is set.
        if (buffer == null && complete) {
            if (headers != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(unmask(30727, -7832) + size);
                }
                ResponseBody rb = openBody(block, start, size, headers);
                // The ResponseBody accessors give the array, offset and length of the data, which
                // may have been decompressed.
                appendText(ResponseBody.dataOf(rb), ResponseBody.offsetOf(rb), ResponseBody.lengthOf(rb));
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(unmask(30739, -29003) + size);
                }
                appendText(block, start, size);
            }
        } else {
            // Created on the first deferred write, sized to the known length, or else to twice
            // this chunk capped at limit; size * 2L avoids int overflow. Example: size 600 with
            // limit 1000 gives 1000.
            if (buffer == null) {
                if (contentLength != -1) {
                    buffer = new ByteBlock(contentLength);
                } else if (size * 2L > limit) {
                    buffer = new ByteBlock(limit);
                } else {
                    buffer = new ByteBlock(size * 2);
                }
            }
            if (contentLength == -1) {
                // For an unknown length, the total buffered bytes after this write are checked.
                enforceLimit(buffer.size() + size, headers != null);
            }
            buffer.write(block, start, size);
            if (headers != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(unmask(30721, -28063) + size);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(unmask(30772, 17287) + size);
                }
            }
            // More chunks are expected, so conversion waits.
            if (!complete) {
                return;
            }
            // The whole buffered body is converted at once, so multi-byte chars and compressed
            // data split across chunks arrive intact.
            if (headers != null) {
                ResponseBody rb = openBody(buffer.getBuffer(), 0, buffer.size(), headers);
                appendText(ResponseBody.dataOf(rb), ResponseBody.offsetOf(rb), ResponseBody.lengthOf(rb));
            } else {
                appendText(buffer.getBuffer(), 0, buffer.size());
            }
        }
        // A check with size 0 fails only if output has grown past limit; output is then truncated
        // back to originalLength before the exception propagates.
        if (complete) {
            boolean ok = false;
            try {
                enforceLimit(0, false);
                ok = true;
            } finally {
                if (!ok) {
                    output.setLength(originalLength);
                }
            }
        }
    }
    
    /**
     * Picks how to read the body from headers: null or empty headers, or one listed name, pass the
     * bytes unchanged; two names select the gzip path; another selects the raw Inflater path;
     * anything else logs a warning and is rejected.
     */
    private ResponseBody openBody(byte[] block, int start, int len, RequestHeaders headers) throws HttpStatusException, ChunkFormatException {
        if (headers == null || headers.isEmpty()) {
            return new ResponseBody(this, block, start, len, null);
        } else if (headers.contains(unmask(30728, -22175))) {
            return new ResponseBody(this, block, start, len, null);
        } else if (headers.contains(unmask(30733, -8452))
                || headers.contains(unmask(30740, 845))) {
            return inflate(block, start, len, true);
        } else if (headers.contains(unmask(30749, -18477))) {
            return inflate(block, start, len, false);
        }
        // The content type is used only in the warning and the exception message, abbreviated to
        // 100 chars.
        AsciiString contentType = headers.getContentType();
        logger.warn(unmask(30744, 14189) + contentType.abbreviate(100) + unmask(30724, -16965));
        // Status 415 when url equals a fixed string, otherwise 501.
        if (url.equals(unmask(30751, 6601))) {
            throw new HttpStatusException(url, 415, unmask(30742, 7831), unmask(30750, 11174) + contentType.abbreviate(100));
        }
        throw new HttpStatusException(url, 501, unmask(30725, 12311), unmask(30722, 5033) + contentType.abbreviate(100));
    }
    
    /**
     * Decompresses the whole body into a ByteBlock, reading up to len bytes at a time.
     */
    private ResponseBody inflate(byte[] block, int start, int len, boolean gzip) throws HttpStatusException, ChunkFormatException {
        // Empty input returns an empty body without opening a stream.
        if (len == 0) {
            return new ResponseBody(this, block, start, 0, null);
        }
        ByteArrayInputStream compressed = new ByteArrayInputStream(block, start, len);
        byte[] buf = new byte[len];
        ByteBlock out = new ByteBlock(len);
        // The gzip path uses GZIPInputStream with a buffer of len bytes; the other path wraps a
        // new Inflater in DecompressingDecoder. try-with-resources closes either stream.
        try (InputStream in = gzip ? new GZIPInputStream(compressed, len) : new DecompressingDecoder(this, compressed, new Inflater(), len)) {
            for (;;) {
                int n = in.read(buf, 0, len);
                if (n == -1) {
                    break;
                }
                // The cumulative decompressed size is checked without the allowance before each
                // write, so expansion past the limit stops mid-stream.
                enforceLimit(out.size() + n, false);
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Any IOException, including one caused by corrupt compressed data, becomes a
            // ChunkFormatException.
            throw new ChunkFormatException(url, true, unmask(30746, -21786) + e.getMessage());
        }
        // getBuffer may be longer than the data, so the length is taken from size.
        return new ResponseBody(this, out.getBuffer(), 0, out.size(), null);
    }

    private void appendText(byte[] block, int offset, int len) {
        // This String constructor replaces malformed or unmappable input with the charset's
        // replacement string instead of throwing.
        output.append(new String(block, offset, len, charset));
    }
    
    /**
     * Throws unless sizeInBytes more bytes fit in the remaining char room. Example: with limit
     * 1000, output at 400 and bytesPerChar 3, room is 600 chars, or 1800 bytes; a parsed size of
     * 1850 minus 100 is 1750 and passes.
     */
    private void enforceLimit(long sizeInBytes, boolean parsedSize) throws HttpStatusException {
        int originalSize = output.length();
        int charsLeft = limit - originalSize;
        // When output is already over limit, room is -1, so any size of 0 or more fails.
        long bytesLeft = charsLeft < 0 ? -1 : (long) charsLeft * bytesPerChar;
        if (parsedSize) {
            // The size gets an allowance of 100 bytes in this case
            sizeInBytes -= 100;
        }
        if (sizeInBytes <= bytesLeft) {
            return;
        }
        String reason = parsedSize ? unmask(30726, 25799) : unmask(30747, -12014);
        String producedStr;
        if (sizeInBytes > 0) {
            // Estimated char count for the log message; continuing the example with a parsed size
            // of 1900, this gives 400 + 1800 / 3 = 1000.
            long aboutChars = originalSize + sizeInBytes / bytesPerChar;
            producedStr = "" + aboutChars + unmask(30735, -31677);
        } else {
            producedStr = "" + originalSize + "";
        }
        logger.warn(unmask(30741, 6352) + producedStr + unmask(30730, -32524) + reason + unmask(30748, -29602));
        // Status 413 when url equals a fixed string, otherwise 500; both are built with the extra
        // true argument.
        if (url.equals(unmask(30737, 26427))) {
            throw new HttpStatusException(url, 413, unmask(30734, -30195), true, unmask(30736, -18679));
        } else {
            throw new HttpStatusException(url, 500, unmask(30729, 23198), true, unmask(30723, -24));
        }
    }
    
    /**
     * The index is id XOR 0x7814 kept to 16 bits, so 30720 (0x7800) maps to 20 and 30772 (0x7834)
     * maps to 32, the last slot of the 33-entry tables.
     */
    private static String unmask(int id, int seed) {
        int index = (id ^ 0x7814) & 0xffff;
        // A slot with no masked string gives an empty result.
        if (MASKED[index] == null) {
            return "";
        }
        // Each entry is unmasked once and then served from UNMASKED.
        if (UNMASKED[index] == null) {
            char[] chars = MASKED[index].toCharArray();
            int base;
            // base comes from a fixed table keyed by the low byte of the first masked char.
            switch (chars[0] & 0xff) {
                case 0: base = 100; break;
                case 1: base = 86; break;
                case 2: base = 90; break;
                case 3: base = 226; break;
                case 4: base = 79; break;
                case 5: base = 76; break;
                case 6: base = 129; break;
                case 7: base = 87; break;
                case 8: base = 52; break;
                case 9: base = 211; break;
                case 10: base = 67; break;
                case 11: base = 51; break;
                case 12: base = 109; break;
                case 13: base = 238; break;
                case 14: base = 85; break;
                case 15: base = 240; break;
                case 16: base = 136; break;
                case 17: base = 228; break;
                case 18: base = 101; break;
                case 19: base = 48; break;
                case 20: base = 124; break;
                case 21: base = 119; break;
                case 22: base = 99; break;
                case 23: base = 192; break;
                case 24: base = 143; break;
                case 25: base = 133; break;
                case 26: base = 91; break;
                case 27: base = 63; break;
                case 28: base = 140; break;
                case 29: base = 123; break;
                case 30: base = 103; break;
                case 31: base = 194; break;
                case 32: base = 72; break;
                case 33: base = 2; break;
                case 34: base = 151; break;
                case 35: base = 125; break;
                case 36: base = 196; break;
                case 37: base = 62; break;
                case 38: base = 202; break;
                case 39: base = 250; break;
                case 40: base = 148; break;
                case 41: base = 182; break;
                case 42: base = 30; break;
                case 43: base = 111; break;
                case 44: base = 35; break;
                case 45: base = 217; break;
                case 46: base = 142; break;
                case 47: base = 114; break;
                case 48: base = 39; break;
                case 49: base = 115; break;
                case 50: base = 180; break;
                case 51: base = 3; break;
                case 52: base = 5; break;
                case 53: base = 154; break;
                case 54: base = 127; break;
                case 55: base = 120; break;
                case 56: base = 156; break;
                case 57: base = 176; break;
                case 58: base = 172; break;
                case 59: base = 162; break;
                case 60: base = 132; break;
                case 61: base = 173; break;
                case 62: base = 36; break;
                case 63: base = 187; break;
                case 64: base = 241; break;
                case 65: base = 70; break;
                case 66: base = 33; break;
                case 67: base = 10; break;
                case 68: base = 171; break;
                case 69: base = 153; break;
                case 70: base = 170; break;
                case 71: base = 46; break;
                case 72: base = 237; break;
                case 73: base = 57; break;
                case 74: base = 205; break;
                case 75: base = 113; break;
                case 76: base = 199; break;
                case 77: base = 249; break;
                case 78: base = 11; break;
                case 79: base = 193; break;
                case 80: base = 253; break;
                case 81: base = 15; break;
                case 82: base = 201; break;
                case 83: base = 161; break;
                case 84: base = 24; break;
                case 85: base = 168; break;
                case 86: base = 181; break;
                case 87: base = 9; break;
                case 88: base = 234; break;
                case 89: base = 64; break;
                case 90: base = 158; break;
                case 91: base = 93; break;
                case 92: base = 160; break;
                case 93: base = 38; break;
                case 94: base = 248; break;
                case 95: base = 242; break;
                case 96: base = 134; break;
                case 97: base = 223; break;
                case 98: base = 81; break;
                case 99: base = 112; break;
                case 100: base = 69; break;
                case 101: base = 89; break;
                case 102: base = 138; break;
                case 103: base = 229; break;
                case 104: base = 22; break;
                case 105: base = 164; break;
                case 106: base = 98; break;
                case 107: base = 245; break;
                case 108: base = 130; break;
                case 109: base = 18; break;
                case 110: base = 106; break;
                case 111: base = 157; break;
                case 112: base = 235; break;
                case 113: base = 251; break;
                case 114: base = 239; break;
                case 115: base = 139; break;
                case 116: base = 222; break;
                case 117: base = 175; break;
                case 118: base = 244; break;
                case 119: base = 110; break;
                case 120: base = 165; break;
                case 121: base = 94; break;
                case 122: base = 195; break;
                case 123: base = 232; break;
                case 124: base = 17; break;
                case 125: base = 61; break;
                case 126: base = 231; break;
                case 127: base = 0; break;
                case 128: base = 74; break;
                case 129: base = 26; break;
                case 130: base = 75; break;
                case 131: base = 221; break;
                case 132: base = 27; break;
                case 133: base = 97; break;
                case 134: base = 254; break;
                case 135: base = 177; break;
                case 136: base = 131; break;
                case 137: base = 96; break;
                case 138: base = 14; break;
                case 139: base = 13; break;
                case 140: base = 19; break;
                case 141: base = 121; break;
                case 142: base = 152; break;
                case 143: base = 207; break;
                case 144: base = 210; break;
                case 145: base = 203; break;
                case 146: base = 58; break;
                case 147: base = 224; break;
                case 148: base = 50; break;
                case 149: base = 149; break;
                case 150: base = 28; break;
                case 151: base = 218; break;
                case 152: base = 29; break;
                case 153: base = 59; break;
                case 154: base = 183; break;
                case 155: base = 84; break;
                case 156: base = 146; break;
                case 157: base = 1; break;
                case 158: base = 174; break;
                case 159: base = 53; break;
                case 160: base = 204; break;
                case 161: base = 31; break;
                case 162: base = 56; break;
                case 163: base = 141; break;
                case 164: base = 155; break;
                case 165: base = 145; break;
                case 166: base = 45; break;
                case 167: base = 73; break;
                case 168: base = 233; break;
                case 169: base = 7; break;
                case 170: base = 135; break;
                case 171: base = 147; break;
                case 172: base = 102; break;
                case 173: base = 185; break;
                case 174: base = 128; break;
                case 175: base = 186; break;
                case 176: base = 220; break;
                case 177: base = 191; break;
                case 178: base = 219; break;
                case 179: base = 43; break;
                case 180: base = 227; break;
                case 181: base = 65; break;
                case 182: base = 169; break;
                case 183: base = 4; break;
                case 184: base = 144; break;
                case 185: base = 178; break;
                case 186: base = 236; break;
                case 187: base = 198; break;
                case 188: base = 216; break;
                case 189: base = 6; break;
                case 190: base = 20; break;
                case 191: base = 42; break;
                case 192: base = 25; break;
                case 193: base = 209; break;
                case 194: base = 92; break;
                case 195: base = 66; break;
                case 196: base = 212; break;
                case 197: base = 37; break;
                case 198: base = 49; break;
                case 199: base = 179; break;
                case 200: base = 16; break;
                case 201: base = 225; break;
                case 202: base = 23; break;
                case 203: base = 188; break;
                case 204: base = 117; break;
                case 205: base = 230; break;
                case 206: base = 255; break;
                case 207: base = 214; break;
                case 208: base = 200; break;
                case 209: base = 197; break;
                case 210: base = 215; break;
                case 211: base = 213; break;
                case 212: base = 122; break;
                case 213: base = 116; break;
                case 214: base = 126; break;
                case 215: base = 41; break;
                case 216: base = 71; break;
                case 217: base = 83; break;
                case 218: base = 80; break;
                case 219: base = 252; break;
                case 220: base = 246; break;
                case 221: base = 44; break;
                case 222: base = 159; break;
                case 223: base = 208; break;
                case 224: base = 54; break;
                case 225: base = 104; break;
                case 226: base = 189; break;
                case 227: base = 108; break;
                case 228: base = 167; break;
                case 229: base = 82; break;
                case 230: base = 137; break;
                case 231: base = 107; break;
                case 232: base = 47; break;
                case 233: base = 32; break;
                case 234: base = 8; break;
                case 235: base = 95; break;
                case 236: base = 184; break;
                case 237: base = 77; break;
                case 238: base = 78; break;
                case 239: base = 247; break;
                case 240: base = 12; break;
                case 241: base = 40; break;
                case 242: base = 190; break;
                case 243: base = 206; break;
                case 244: base = 105; break;
                case 245: base = 55; break;
                case 246: base = 88; break;
                case 247: base = 118; break;
                case 248: base = 21; break;
                case 249: base = 150; break;
                case 250: base = 243; break;
                case 251: base = 163; break;
                case 252: base = 166; break;
                case 253: base = 68; break;
                case 254: base = 60; break;
                default: base = 34; break;
            }
            // Both starting keys are seed bytes minus base, wrapped into 0..255; for example, a
            // low byte of 16 with base 48 gives 16 - 48 + 256 = 224.
            int even = (seed & 0xff) - base;
            if (even < 0) {
                even += 256;
            }
            int odd = ((seed & 0xffff) >>> 8) - base;
            if (odd < 0) {
                odd += 256;
            }
            // Even and odd positions use separate running keys. After each char, its key is
            // rotated right by 3 within 8 bits and XORed with the char just unmasked, so each
            // result depends on all earlier chars of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached, so later calls return the same instance.
            UNMASKED[index] = new String(chars).intern();
        }
        return UNMASKED[index];
    }
}
