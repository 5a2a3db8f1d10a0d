/*
 * Wraps a SocketChannel with an inbound buffer and a lendable outbound buffer, and guards both
 * with the object's own monitor. Incoming bytes arrive in one of two ways. exchange first hands
 * out bytes already buffered, and otherwise reads the channel into the inbound buffer. writeBuffer
 * reads into a caller's buffer and appends what it holds to the inbound buffer, while write pushes
 * bytes in front of whatever is still pending. Outgoing bytes go straight to the channel through
 * writeDirect. A buffer is marked in use while lent out, and a release request on a lent buffer
 * becomes requestRelease instead of taking effect. A failure in readInto, writeBuffer or
 * writeDirect stores a CloseReason in lastError and sets closed or outputClosed, after which
 * exchange, writeBuffer or writeDirect throw ConnectionClosedException.
 */
package com.soldanor.dispatch.events;

import com.soldanor.init.Logger;
import com.soldanor.dispatch.events.nio.TransferListener;
import com.soldanor.dispatch.events.tls.IoResult;
import com.soldanor.dispatch.events.tls.ReadResult;
import com.soldanor.dispatch.events.tls.Results;
import com.soldanor.dispatch.events.tls.TransferResult;
import com.soldanor.dispatch.events.tls.WriteResult;
import com.soldanor.init.LogLevel;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public class SocketTransport {

    /**
     * Static fields initialise in textual order, so this table and the cache below must stay above
     * the loggers, whose initialisers already call decodeString and would hit a null array
     * otherwise.
     */
    private static final String[] encodedStrings = loadStrings();

    /**
     * Per-index cache of decoded strings, sized to match the 18 slots that loadStrings fills;
     * decodeString indexes both arrays with the same value.
     */
    private static final String[] decodedStrings = new String[18];

    protected static final Logger logger = Logger.get(decodeString(26245, -4654));

    protected static final Logger debugLogger = Logger.get(decodeString(26248, -22260));

    /**
     * Receives the deferred-release notices, the overflow warning in writeBuffer and the
     * unexpected-remaining error in writeDirect.
     */
    private static final Logger eventLogger = Logger.create(decodeString(26255, -15763), decodeString(26251, -9369), decodeString(26241, 11586));

    private final SocketChannel channel;

    /**
     * Volatile because writeBuffer and isClosing read it without holding the monitor; it is set by
     * close, by a failed readInto and by a failed copy in writeBuffer.
     */
    protected volatile boolean closed = false;

    /**
     * Only writeDirect checks this flag, and only close and a failed writeDirect set it, so a
     * write failure alone leaves reads possible.
     */
    protected volatile boolean outputClosed = false;

    /**
     * Passed into every ConnectionClosedException thrown here, so callers learn why the transport
     * stopped; a later failure overwrites an earlier reason.
     */
    protected volatile CloseReason lastError;

    /**
     * Pending received bytes, kept in read mode (position at next unread byte, limit at end of
     * data) between calls; methods touch it only while holding the monitor, except exchange's
     * channel read, which runs after marking it in use.
     */
    private ReadBuffer inBuffer = null;

    /**
     * Starts null and is created lazily by acquireOutBuffer; while the caller holds it in use, a
     * release request is deferred.
     */
    private ReadBuffer outBuffer = null;

    /**
     * Set once writeBuffer cannot fit incoming bytes and the caller did not allow growth; nothing
     * in this class clears it, so from then on isClosing is true and exchange throws.
     */
    private volatile boolean bufferFull = false;

    /**
     * inBuffer may be null here; ensureInBuffer then allocates one on first use.
     */
    public SocketTransport(SocketChannel channel, ReadBuffer inBuffer) {
        this.channel = channel;
        this.inBuffer = inBuffer;
    }

    public SocketChannel getChannel() {
        return channel;
    }

    public Socket getSocket() {
        return channel.socket();
    }

    public boolean isSecure() {
        return false;
    }

    /**
     * Reports true after close, after a failed read or copy, or after an overflow, even though the
     * channel itself may still be open.
     */
    public boolean isClosing() {
        return closed || bufferFull;
    }

    public CloseReason getLastError() {
        return lastError;
    }

    /**
     * clear followed by flip leaves position and limit both at 0, so the buffer reads as empty
     * while it stays lent; the assertion expects the caller still to hold it, and a null outBuffer
     * throws NullPointerException.
     */
    public void resetOutBuffer() {
        synchronized (this) {
            assert (outBuffer.isInUse());
            outBuffer.byteBuffer().clear();
            outBuffer.byteBuffer().flip();
        }
    }

    public boolean drain(boolean releaseIn, boolean releaseOut) {
        synchronized (this) {
            return drainBuffers(releaseIn, releaseOut);
        }
    }

    /**
     * Returns true only when the inbound buffer was released or is being kept because it still
     * holds unread bytes; false means there was nothing to release or the release was deferred.
     */
    private boolean drainBuffers(boolean releaseIn, boolean releaseOut) {
        if (inBuffer == null) {
            return false;
        }
        if (inBuffer.isReleased()) {
            return false;
        }
        // A buffer lent out by exchange or takeInBuffer must not be recycled under its user, so
        // the release is only requested and logged.
        if (inBuffer.isInUse()) {
            inBuffer.requestRelease();
            eventLogger.info(decodeString(26246, -16408));
            return false;
        }
        // Without releaseIn, unread bytes are kept and true is returned; an empty buffer is reset
        // before release. With releaseIn, the buffer is released at once, bytes and all.
        if (!releaseIn) {
            if (inBuffer.byteBuffer().hasRemaining()) {
                return true;
            }
            inBuffer.reset();
        }
        inBuffer.release();
        // When buffers are not reused, dropping the reference makes the next ensureInBuffer
        // allocate a fresh one instead of touching the released one.
        if (!ServerConfig.current.reuseBuffers) {
            inBuffer = null;
        }
        return true;
    }

    public boolean releaseOutBuffer(boolean force) {
        synchronized (this) {
            return releaseBuffer(force);
        }
    }

    /**
     * Mirrors drainBuffers for the outbound buffer; force skips the reset, so the buffer is
     * released as it stands.
     */
    private boolean releaseBuffer(boolean force) {
        if (outBuffer == null) {
            return false;
        }
        if (outBuffer.isReleased()) {
            return false;
        }
        if (outBuffer.isInUse()) {
            outBuffer.requestRelease();
            eventLogger.info(decodeString(26244, 11650));
            return false;
        }
        if (!force) {
            outBuffer.reset();
        }
        outBuffer.release();
        if (!ServerConfig.current.reuseBuffers) {
            outBuffer = null;
        }
        return true;
    }

    /**
     * Acts only when force is true, and then releases with a reset, because releaseBuffer is
     * passed false.
     */
    public void tryRelease(boolean force) {
        synchronized (this) {
            if (force) {
                releaseBuffer(false);
            }
        }
    }

    /**
     * Callers hold the monitor. The first call allocates a buffer of at least n bytes, asserting
     * that it starts empty in read mode; later calls only grow it to n, keeping its contents.
     */
    protected void ensureInBuffer(int n) throws IOException {
        if (inBuffer == null) {
            inBuffer = ReadBuffer.allocate(n, 0);
            assert (!inBuffer.byteBuffer().hasRemaining());
            return;
        }
        inBuffer.ensureCapacity(n, 0);
    }

    /**
     * Grows or creates the outbound buffer to at least minSize, then marks it in use; hasOutData
     * reports true and release requests are deferred until the caller clears that flag.
     */
    public ReadBuffer acquireOutBuffer(int minSize) throws IOException {
        synchronized (this) {
            if (outBuffer == null) {
                outBuffer = ReadBuffer.allocate(minSize, 1);
                assert (!outBuffer.byteBuffer().hasRemaining());
            } else {
                outBuffer.ensureCapacity(minSize, 1);
                assert (!outBuffer.byteBuffer().hasRemaining());
            }
            outBuffer.setInUse(true);
            return outBuffer;
        }
    }

    /**
     * True only while an unreleased outbound buffer exists and is still marked in use.
     */
    public boolean hasOutData() {
        synchronized (this) {
            if (outBuffer == null || outBuffer.isReleased()) {
                return false;
            }
            return outBuffer.isInUse();
        }
    }

    /**
     * The flags and reason are set before the channel is touched, so threads checking closed or
     * outputClosed stop using the transport even if closing fails below.
     */
    public void close(boolean slow, CloseReason errorInfo) throws IOException {
        lastError = errorInfo;
        closed = true;
        outputClosed = true;
        // With slow, the channel is switched to blocking mode before it is closed.
        if (slow) {
            try {
                channel.configureBlocking(true);
            } catch (IllegalStateException ex) {
                logger.log(LogLevel.INFO, decodeString(26254, 21539) + channel.socket());
                channel.socket().close();
                return;
            } catch (IOException ex) {
                logger.log(LogLevel.DEBUG, decodeString(26253, 6176) + channel.socket(), ex);
            }
        }
        channel.close();
    }

    /**
     * Releases the inbound buffer even if it holds unread bytes, then the outbound one without
     * reset; each call takes the monitor separately, so another thread may act between them.
     */
    public void shutdown() {
        drain(true, true);
        releaseOutBuffer(true);
    }

    /**
     * n is the minimum inbound capacity. The result carries either bytes already buffered with a
     * null I/O result, or the bytes from one fresh channel read.
     */
    public ReadResult exchange(TransferListener tc, int n) throws IOException {
        IoResult ires;
        ReadBuffer ibuf;
        synchronized (this) {
            ensureInBuffer(n);
            inBuffer.prepare();
            // Buffered bytes are handed out before any socket read, so data pushed back by write
            // or appended by writeBuffer is consumed first; the monitor is reentrant, so the
            // nested synchronized call works.
            ibuf = takeBufferFor(tc);
            if (ibuf != null) {
                return Results.readResult(ibuf, null);
            }
            // Checked only after buffered bytes had their chance, so data received before a close
            // or overflow can still be drained.
            if (closed || bufferFull) {
                throw new ConnectionClosedException(decodeString(26249, 10665), lastError);
            }
            ibuf = inBuffer;
            // Marking the buffer in use before leaving the monitor makes drain defer any release
            // while the read runs unlocked.
            inBuffer.setInUse(true);
        }
        boolean done = false;
        try {
            // takeBufferFor returned null, so no unread bytes remain and clearing discards only
            // consumed data; the read then fills from index 0 up to full capacity, which may
            // exceed n.
            ibuf.byteBuffer().clear();
            ires = readInto(ibuf, tc);
            ibuf.byteBuffer().flip();
            done = true;
        } finally {
            // On failure the buffer is reset to empty in read mode and handed back, so it can be
            // released; on success it stays in use and the caller owns it.
            if (!done) {
                ibuf.byteBuffer().clear();
                ibuf.byteBuffer().flip();
                ibuf.setInUse(false);
            }
        }
        assert (done);
        return Results.readResult(ibuf, ires);
    }

    /**
     * Performs a single channel read into ibuf at its current position. In non-blocking mode it
     * may read 0 bytes, which is still reported to the listener.
     */
    protected IoResult readInto(ReadBuffer ibuf, TransferListener tc) throws IOException {
        CloseReason err = null;
        boolean done = false;
        try {
            int bytes = channel.read(ibuf.byteBuffer());
            // End of stream becomes an IOException so it goes through the same failure path and
            // marks the transport closed.
            if (bytes == -1) {
                throw new IOException(decodeString(26267, 11379));
            }
            TransferListener.onTransferred(tc, bytes);
            done = true;
        } catch (IOException ex) {
            err = ConnectionClosedException.reasonFor(ex);
            throw ex;
        } finally {
            // Any exception, including runtime ones not caught above, marks the transport closed;
            // a failure not mapped from an IOException gets an UNKNOWN reason.
            if (!done) {
                if (err == null) {
                    err = CloseReason.UNKNOWN.create();
                }
                lastError = err;
                closed = true;
            }
        }
        assert (err == null);
        return Results.ioResult(false, false, false, false);
    }

    public ReadBuffer takeInBuffer(TransferListener tc) {
        return takeBufferFor(tc);
    }

    /**
     * Returns the inbound buffer, marked in use, only when it is unreleased and, after prepare,
     * has unread bytes; otherwise null, and the listener is not notified.
     */
    private ReadBuffer takeBufferFor(TransferListener tc) {
        synchronized (this) {
            if (inBuffer == null) {
                return null;
            }
            if (inBuffer.isReleased()) {
                return null;
            }
            inBuffer.prepare();
            if (!inBuffer.byteBuffer().hasRemaining()) {
                return null;
            }
            TransferListener.onBufferedRead(tc);
            inBuffer.setInUse(true);
            return inBuffer;
        }
    }

    public boolean hasBufferedData() {
        synchronized (this) {
            return bufferedBytes() > 0;
        }
    }

    /**
     * prepare runs before counting, as in takeBufferFor, so the count reflects the buffer in read
     * mode; a missing or released buffer counts as 0.
     */
    public int bufferedBytes() {
        synchronized (this) {
            if (inBuffer == null) {
                return 0;
            }
            if (inBuffer.isReleased()) {
                return 0;
            }
            inBuffer.prepare();
            if (!inBuffer.byteBuffer().hasRemaining()) {
                return 0;
            }
            return inBuffer.byteBuffer().remaining();
        }
    }

    /**
     * Puts data in front of any unread inbound bytes, so the next consumer reads data first. For
     * example, with "CD" pending and data "AB", n becomes 4, a fresh buffer is filled as "AB" then
     * "CD", and after the flip it reads "ABCD".
     */
    public void write(byte[] data) throws IOException {
        synchronized (this) {
            int n = data.length;
            ReadBuffer other = null;
            // Unread bytes are moved aside and inBuffer is nulled, so ensureInBuffer below
            // allocates a new buffer large enough for both parts.
            if (inBuffer != null && !inBuffer.isReleased()) {
                inBuffer.prepare();
                if (inBuffer.byteBuffer().hasRemaining()) {
                    other = inBuffer;
                    other.setInUse(true);
                    n += other.byteBuffer().remaining();
                    inBuffer = null;
                }
            }
            ensureInBuffer(n);
            inBuffer.prepare();
            // compact switches the buffer to write mode at the end of any retained bytes before
            // data is appended; for an empty buffer that position is 0.
            inBuffer.byteBuffer().compact();
            inBuffer.byteBuffer().put(data);
            if (other != null) {
                // This consumes all of other's remaining bytes, which the assertion checks, before
                // the old buffer is reset and released.
                inBuffer.byteBuffer().put(other.byteBuffer());
                other.setInUse(false);
                assert (!other.byteBuffer().hasRemaining());
                other.reset();
                other.release();
            }
            // Returns the inbound buffer to read mode so bufferedBytes and takeBufferFor see the
            // new content.
            inBuffer.byteBuffer().flip();
        }
    }

    /**
     * Reads the channel into the caller's buf, appending at its position, then moves everything
     * buf holds into the inbound buffer. add allows the inbound buffer to grow when the bytes do
     * not fit.
     */
    public TransferResult writeBuffer(ReadBuffer buf, boolean add, TransferListener tc) throws IOException {
        // An unlocked fast path on the volatile flag; readInto below also fails and marks the
        // transport closed if the channel has gone.
        if (closed) {
            throw new ConnectionClosedException(decodeString(26242, 2716), lastError);
        }
        CloseReason err = null;
        synchronized (this) {
            IoResult iresult = readInto(buf, tc);
            ByteBuffer bb = buf.byteBuffer();
            // Nothing is pending in buf, even after the read, so there is nothing to copy.
            if (bb.position() == 0) {
                return Results.transferResult(false, false, iresult);
            }
            boolean created = false;
            int len = bb.position();
            // After an overflow, bytes are left in buf and nothing is copied; callers must not ask
            // for growth at that point, as the assertion requires.
            if (bufferFull) {
                assert (!add);
                return Results.transferResult(false, created, iresult);
            }
            if (add) {
                created = true;
            }
            boolean done = false;
            try {
                // buf switches to read mode to be copied. ensureInBuffer only guarantees len bytes
                // of capacity, not room beyond the unread bytes already held, hence the check
                // after compacting.
                bb.flip();
                ensureInBuffer(len);
                inBuffer.prepare();
                inBuffer.setInUse(true);
                inBuffer.byteBuffer().compact();
                // a copy only completes the transfer when the flag is set
                boolean stored = false;
                if (bb.remaining() <= inBuffer.byteBuffer().remaining()) {
                    inBuffer.byteBuffer().put(bb);
                    stored = true;
                }
                if (!stored) {
                    // tot is the capacity needed to hold old and new bytes together. For example,
                    // with capacity 8, 5 unread and len 4: after compact the position is 5, only 3
                    // bytes remain free, and tot is 9.
                    int tot = bb.remaining() + inBuffer.byteBuffer().position();
                    if (created) {
                        // Only when the caller passed add is the inbound buffer grown to tot, so
                        // the copy cannot overflow.
                        inBuffer.expand(tot, 0);
                        inBuffer.byteBuffer().put(bb);
                        stored = true;
                    }
                    if (!stored) {
                        if (eventLogger.isEnabled()) {
                            // At most 50 bytes are logged, each shown as ISO-8859-1 text and as
                            // upper-case hex, along with the needed size and the socket.
                            int dl = bb.remaining() > 50 ? 50 : bb.remaining();
                            byte[] ew = new byte[dl];
                            bb.get(ew);
                            String readAs = new String(ew, StandardCharsets.ISO_8859_1);
                            String asHex = HexFormat.of().withUpperCase().formatHex(ew);
                            eventLogger.log(LogLevel.WARN, decodeString(26252, 22) + readAs + decodeString(26243, 4402) + asHex + decodeString(26247, -10194) + tot + decodeString(26250, -4485) + channel.socket());
                        }
                        bufferFull = true;
                    }
                }
                // If the copy happened, buf is now empty at position 0, ready for the next read;
                // if not, compact moves its remaining bytes to the front so they stay in buf.
                bb.compact();
                // The inbound buffer goes back to read mode and out of use, even after an
                // overflow.
                inBuffer.byteBuffer().flip();
                inBuffer.setInUse(false);
                done = true;
            } catch (IOException t) {
                err = ConnectionClosedException.reasonFor(t);
                throw t;
            } finally {
                // A failure while growing or copying marks the transport closed with the mapped
                // reason, or with UNKNOWN for a runtime exception.
                if (!done) {
                    if (err == null) {
                        err = CloseReason.UNKNOWN.create();
                    }
                    lastError = err;
                    closed = true;
                }
            }
            // created simply mirrors add once the early returns are past, whether or not growth
            // was needed.
            return Results.transferResult(false, created, iresult);
        }
    }

    /**
     * Makes one channel write, which may be partial in non-blocking mode; the first flag of the
     * result is true only when bufToSend was fully sent.
     */
    public WriteResult writeDirect(ByteBuffer bufToSend, TransferListener tc) throws IOException {
        if (outputClosed) {
            throw new ConnectionClosedException(decodeString(26266, 6272), lastError);
        }
        CloseReason err = null;
        int rem = 0;
        // The amount pending is captured only when a listener exists, because it serves only
        // progress reporting.
        if (tc != null) {
            rem = bufToSend.remaining();
            tc.onWriting(rem);
        }
        boolean done = false;
        try {
            channel.write(bufToSend);
            done = true;
        } catch (IOException ex) {
            err = ConnectionClosedException.reasonFor(ex);
            throw ex;
        } finally {
            // A failed write closes only the output side; closed stays as it was, so buffered
            // reads can continue.
            if (!done) {
                if (err == null) {
                    err = CloseReason.UNKNOWN.create();
                }
                lastError = err;
                outputClosed = true;
            }
        }
        assert (err == null);
        if (tc != null) {
            int toe = bufToSend.remaining();
            // A write only consumes bytes, so more remaining than before the write is logged as an
            // error and nothing is reported. Otherwise, for example, 100 pending and 30 left
            // reports 70 sent.
            if (toe > rem) {
                eventLogger.log(LogLevel.ERROR, decodeString(26240, -200) + channel.socket());
            } else {
                int sent = rem - toe;
                TransferListener.onTransferred(tc, sent);
            }
        }
        return Results.writeResult(!bufToSend.hasRemaining(), false, false, false);
    }

    // Builds the encoded string table from two packed blocks of length-prefixed chunks.
    private static String[] loadStrings() {
        // Same slot count as decodedStrings; more chunks than 18 would throw
        // ArrayIndexOutOfBoundsException.
        String[] strings = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '-';
        // pos starts one before the data, so pos++ lands on index 0 for the first chunk, whose
        // length is preset; for later chunks it steps past the length character.
        int pos = -1;
        int key = 121;
        boolean lastBlock = false;
        while (dataLength > 0) {
            pos++;
            // The do-while touches chars[0] before testing, so every chunk must be at least one
            // character long.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the chunk, and each character is XORed with
                // key^mask, so the first and second blocks differ only through key.
                switch (i % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            // The character right after a chunk holds the next chunk's length; once the block is
            // used up, control falls through to the block switch below.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                return strings;
            }
            // Switches to the second block, with its own key and a preset first chunk length of
            // 16; lastBlock makes the next exhaustion return the table.
            data = "";
            dataLength = "".length();
            chunkLength = '\u0010';
            pos = -1;
            key = 42;
            lastBlock = true;
        }
        return strings;
    }

    // Decrypts and caches the table entry selected by the two keys.
    private static String decodeString(int key1, int key2) {
        // key1 selects the slot through XOR with a fixed constant, masked to 16 bits; the result
        // must fall within 0..17 or the array access throws.
        int index = key1 ^ 0x668A;
        index = index & '\uffff';
        // Decoded values are cached per slot, so each string is decoded at most once per thread
        // that misses the cache.
        String v = decodedStrings[index];
        if (v == null) {
            // An empty table slot yields an empty string, and nothing is cached, so later calls
            // check the slot again.
            if (encodedStrings[index] == null) {
                return "";
            }
            char[] b = encodedStrings[index].toCharArray();
            int k;
            // The low byte of the first encoded character picks k from a 256-entry substitution
            // table.
            switch (b[0] & 0xFF) {
                case 0:
                    k = 37;
                    break;
                case 1:
                    k = 74;
                    break;
                case 2:
                    k = 171;
                    break;
                case 3:
                    k = 107;
                    break;
                case 4:
                    k = 177;
                    break;
                case 5:
                    k = 212;
                    break;
                case 6:
                    k = 23;
                    break;
                case 7:
                    k = 217;
                    break;
                case 8:
                    k = 211;
                    break;
                case 9:
                    k = 110;
                    break;
                case 10:
                    k = 169;
                    break;
                case 11:
                    k = 90;
                    break;
                case 12:
                    k = 199;
                    break;
                case 13:
                    k = 202;
                    break;
                case 14:
                    k = 236;
                    break;
                case 15:
                    k = 216;
                    break;
                case 16:
                    k = 32;
                    break;
                case 17:
                    k = 145;
                    break;
                case 18:
                    k = 135;
                    break;
                case 19:
                    k = 141;
                    break;
                case 20:
                    k = 139;
                    break;
                case 21:
                    k = 82;
                    break;
                case 22:
                    k = 185;
                    break;
                case 23:
                    k = 18;
                    break;
                case 24:
                    k = 244;
                    break;
                case 25:
                    k = 40;
                    break;
                case 26:
                    k = 25;
                    break;
                case 27:
                    k = 76;
                    break;
                case 28:
                    k = 77;
                    break;
                case 29:
                    k = 3;
                    break;
                case 30:
                    k = 97;
                    break;
                case 31:
                    k = 114;
                    break;
                case 32:
                    k = 52;
                    break;
                case 33:
                    k = 84;
                    break;
                case 34:
                    k = 195;
                    break;
                case 35:
                    k = 65;
                    break;
                case 36:
                    k = 15;
                    break;
                case 37:
                    k = 161;
                    break;
                case 38:
                    k = 35;
                    break;
                case 39:
                    k = 255;
                    break;
                case 40:
                    k = 79;
                    break;
                case 41:
                    k = 71;
                    break;
                case 42:
                    k = 243;
                    break;
                case 43:
                    k = 164;
                    break;
                case 44:
                    k = 13;
                    break;
                case 45:
                    k = 152;
                    break;
                case 46:
                    k = 207;
                    break;
                case 47:
                    k = 200;
                    break;
                case 48:
                    k = 109;
                    break;
                case 49:
                    k = 191;
                    break;
                case 50:
                    k = 125;
                    break;
                case 51:
                    k = 144;
                    break;
                case 52:
                    k = 103;
                    break;
                case 53:
                    k = 8;
                    break;
                case 54:
                    k = 208;
                    break;
                case 55:
                    k = 241;
                    break;
                case 56:
                    k = 206;
                    break;
                case 57:
                    k = 5;
                    break;
                case 58:
                    k = 179;
                    break;
                case 59:
                    k = 168;
                    break;
                case 60:
                    k = 20;
                    break;
                case 61:
                    k = 112;
                    break;
                case 62:
                    k = 233;
                    break;
                case 63:
                    k = 150;
                    break;
                case 64:
                    k = 29;
                    break;
                case 65:
                    k = 240;
                    break;
                case 66:
                    k = 194;
                    break;
                case 67:
                    k = 44;
                    break;
                case 68:
                    k = 104;
                    break;
                case 69:
                    k = 247;
                    break;
                case 70:
                    k = 83;
                    break;
                case 71:
                    k = 250;
                    break;
                case 72:
                    k = 81;
                    break;
                case 73:
                    k = 56;
                    break;
                case 74:
                    k = 28;
                    break;
                case 75:
                    k = 27;
                    break;
                case 76:
                    k = 225;
                    break;
                case 77:
                    k = 172;
                    break;
                case 78:
                    k = 126;
                    break;
                case 79:
                    k = 234;
                    break;
                case 80:
                    k = 254;
                    break;
                case 81:
                    k = 174;
                    break;
                case 82:
                    k = 213;
                    break;
                case 83:
                    k = 95;
                    break;
                case 84:
                    k = 187;
                    break;
                case 85:
                    k = 113;
                    break;
                case 86:
                    k = 43;
                    break;
                case 87:
                    k = 53;
                    break;
                case 88:
                    k = 248;
                    break;
                case 89:
                    k = 140;
                    break;
                case 90:
                    k = 16;
                    break;
                case 91:
                    k = 99;
                    break;
                case 92:
                    k = 39;
                    break;
                case 93:
                    k = 228;
                    break;
                case 94:
                    k = 190;
                    break;
                case 95:
                    k = 149;
                    break;
                case 96:
                    k = 7;
                    break;
                case 97:
                    k = 189;
                    break;
                case 98:
                    k = 61;
                    break;
                case 99:
                    k = 4;
                    break;
                case 100:
                    k = 151;
                    break;
                case 101:
                    k = 183;
                    break;
                case 102:
                    k = 60;
                    break;
                case 103:
                    k = 226;
                    break;
                case 104:
                    k = 222;
                    break;
                case 105:
                    k = 173;
                    break;
                case 106:
                    k = 193;
                    break;
                case 107:
                    k = 100;
                    break;
                case 108:
                    k = 157;
                    break;
                case 109:
                    k = 147;
                    break;
                case 110:
                    k = 143;
                    break;
                case 111:
                    k = 73;
                    break;
                case 112:
                    k = 214;
                    break;
                case 113:
                    k = 106;
                    break;
                case 114:
                    k = 133;
                    break;
                case 115:
                    k = 239;
                    break;
                case 116:
                    k = 31;
                    break;
                case 117:
                    k = 42;
                    break;
                case 118:
                    k = 36;
                    break;
                case 119:
                    k = 111;
                    break;
                case 120:
                    k = 166;
                    break;
                case 121:
                    k = 170;
                    break;
                case 122:
                    k = 62;
                    break;
                case 123:
                    k = 124;
                    break;
                case 124:
                    k = 47;
                    break;
                case 125:
                    k = 235;
                    break;
                case 126:
                    k = 14;
                    break;
                case 127:
                    k = 188;
                    break;
                case 128:
                    k = 68;
                    break;
                case 129:
                    k = 46;
                    break;
                case 130:
                    k = 80;
                    break;
                case 131:
                    k = 96;
                    break;
                case 132:
                    k = 38;
                    break;
                case 133:
                    k = 186;
                    break;
                case 134:
                    k = 224;
                    break;
                case 135:
                    k = 154;
                    break;
                case 136:
                    k = 121;
                    break;
                case 137:
                    k = 182;
                    break;
                case 138:
                    k = 181;
                    break;
                case 139:
                    k = 0;
                    break;
                case 140:
                    k = 30;
                    break;
                case 141:
                    k = 162;
                    break;
                case 142:
                    k = 117;
                    break;
                case 143:
                    k = 148;
                    break;
                case 144:
                    k = 85;
                    break;
                case 145:
                    k = 229;
                    break;
                case 146:
                    k = 163;
                    break;
                case 147:
                    k = 249;
                    break;
                case 148:
                    k = 246;
                    break;
                case 149:
                    k = 238;
                    break;
                case 150:
                    k = 72;
                    break;
                case 151:
                    k = 123;
                    break;
                case 152:
                    k = 159;
                    break;
                case 153:
                    k = 156;
                    break;
                case 154:
                    k = 175;
                    break;
                case 155:
                    k = 227;
                    break;
                case 156:
                    k = 116;
                    break;
                case 157:
                    k = 75;
                    break;
                case 158:
                    k = 231;
                    break;
                case 159:
                    k = 102;
                    break;
                case 160:
                    k = 210;
                    break;
                case 161:
                    k = 167;
                    break;
                case 162:
                    k = 205;
                    break;
                case 163:
                    k = 118;
                    break;
                case 164:
                    k = 178;
                    break;
                case 165:
                    k = 49;
                    break;
                case 166:
                    k = 165;
                    break;
                case 167:
                    k = 9;
                    break;
                case 168:
                    k = 63;
                    break;
                case 169:
                    k = 26;
                    break;
                case 170:
                    k = 6;
                    break;
                case 171:
                    k = 69;
                    break;
                case 172:
                    k = 146;
                    break;
                case 173:
                    k = 136;
                    break;
                case 174:
                    k = 245;
                    break;
                case 175:
                    k = 160;
                    break;
                case 176:
                    k = 21;
                    break;
                case 177:
                    k = 221;
                    break;
                case 178:
                    k = 198;
                    break;
                case 179:
                    k = 129;
                    break;
                case 180:
                    k = 128;
                    break;
                case 181:
                    k = 232;
                    break;
                case 182:
                    k = 94;
                    break;
                case 183:
                    k = 115;
                    break;
                case 184:
                    k = 19;
                    break;
                case 185:
                    k = 58;
                    break;
                case 186:
                    k = 33;
                    break;
                case 187:
                    k = 41;
                    break;
                case 188:
                    k = 197;
                    break;
                case 189:
                    k = 180;
                    break;
                case 190:
                    k = 242;
                    break;
                case 191:
                    k = 119;
                    break;
                case 192:
                    k = 17;
                    break;
                case 193:
                    k = 196;
                    break;
                case 194:
                    k = 137;
                    break;
                case 195:
                    k = 86;
                    break;
                case 196:
                    k = 132;
                    break;
                case 197:
                    k = 237;
                    break;
                case 198:
                    k = 230;
                    break;
                case 199:
                    k = 153;
                    break;
                case 200:
                    k = 127;
                    break;
                case 201:
                    k = 12;
                    break;
                case 202:
                    k = 67;
                    break;
                case 203:
                    k = 91;
                    break;
                case 204:
                    k = 10;
                    break;
                case 205:
                    k = 251;
                    break;
                case 206:
                    k = 108;
                    break;
                case 207:
                    k = 89;
                    break;
                case 208:
                    k = 45;
                    break;
                case 209:
                    k = 101;
                    break;
                case 210:
                    k = 54;
                    break;
                case 211:
                    k = 88;
                    break;
                case 212:
                    k = 93;
                    break;
                case 213:
                    k = 48;
                    break;
                case 214:
                    k = 92;
                    break;
                case 215:
                    k = 64;
                    break;
                case 216:
                    k = 24;
                    break;
                case 217:
                    k = 142;
                    break;
                case 218:
                    k = 134;
                    break;
                case 219:
                    k = 184;
                    break;
                case 220:
                    k = 223;
                    break;
                case 221:
                    k = 176;
                    break;
                case 222:
                    k = 201;
                    break;
                case 223:
                    k = 203;
                    break;
                case 224:
                    k = 130;
                    break;
                case 225:
                    k = 50;
                    break;
                case 226:
                    k = 204;
                    break;
                case 227:
                    k = 215;
                    break;
                case 228:
                    k = 122;
                    break;
                case 229:
                    k = 209;
                    break;
                case 230:
                    k = 218;
                    break;
                case 231:
                    k = 57;
                    break;
                case 232:
                    k = 253;
                    break;
                case 233:
                    k = 22;
                    break;
                case 234:
                    k = 11;
                    break;
                case 235:
                    k = 59;
                    break;
                case 236:
                    k = 98;
                    break;
                case 237:
                    k = 219;
                    break;
                case 238:
                    k = 220;
                    break;
                case 239:
                    k = 138;
                    break;
                case 240:
                    k = 1;
                    break;
                case 241:
                    k = 2;
                    break;
                case 242:
                    k = 66;
                    break;
                case 243:
                    k = 131;
                    break;
                case 244:
                    k = 158;
                    break;
                case 245:
                    k = 120;
                    break;
                case 246:
                    k = 192;
                    break;
                case 247:
                    k = 34;
                    break;
                case 248:
                    k = 70;
                    break;
                case 249:
                    k = 252;
                    break;
                case 250:
                    k = 51;
                    break;
                case 251:
                    k = 87;
                    break;
                case 252:
                    k = 105;
                    break;
                case 253:
                    k = 155;
                    break;
                case 254:
                    k = 55;
                    break;
                default:
                    k = 78;
                    break;
            }
            // n is the low byte of key2 minus k, wrapped into 0..255; for example, low byte 10 and
            // k 30 give -20, which becomes 236. Masking takes the two's-complement bits, so a
            // negative key2 works too.
            int n = (key2 & 0xFF) - k;
            if (n < 0) {
                n += 256;
            }
            // e is formed the same way from bits 8 to 15 of key2.
            int c = (key2 & 0xFFFF) >>> 8;
            int e = c - k;
            if (e < 0) {
                e += 256;
            }
            // Even positions use n and odd positions use e. After each XOR, the key is rotated
            // right by 3 within 8 bits and XORed with the low byte of the decoded character; for
            // example, 9 rotates to 33. Each character therefore depends on every earlier one of
            // the same parity.
            for (int i = 0; i < b.length; i++) {
                int p = i % 2;
                if (p == 0) {
                    b[i] ^= n;
                    n = ((n >>> 3 | n << 5) ^ b[i]) & 0xFF;
                } else {
                    b[i] ^= e;
                    e = ((e >>> 3 | e << 5) ^ b[i]) & 0xFF;
                }
            }
            // Interning and caching make repeated lookups return the same String instance.
            v = new String(b).intern();
            decodedStrings[index] = v;
        }
        return v;
    }
}
