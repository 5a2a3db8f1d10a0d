/*
 * Holds a message body in memory, handing out its output stream until finish() is called and a
 * shared EMPTY_STREAM afterwards. Asking for the stream sets pending, which turns isOpen false;
 * reset and release clear both pending and finished before deferring to the base class.
 * encodeWithHeader frames the body by prefixing its size as a variable-length integer and records
 * how long that prefix was. The decoder factories first record a timestamp taken from the response
 * metadata, then return a synchronous or asynchronous decoder over this buffer. decodeBlocks feeds
 * each block from a BlockReader into an encoder, ending with addLastBlock.
 */
package com.soldanor.buffer2;

import com.soldanor.buffer.ByteBlock;
import com.soldanor.dispatch.events.BlockCallback;
import com.soldanor.dispatch.events.BlockEncoder;
import com.soldanor.dispatch.events.Request;
import com.soldanor.dispatch.events.Session;
import com.soldanor.request.BaseMessage;
import com.soldanor.request.Clocks;
import com.soldanor.request.Metadata;
import com.soldanor.request.Streams;
import com.soldanor.request.Utf8Writer;
import com.soldanor.session2.MessageWriter;
import com.soldanor.session.impl.BaseStream;
import com.soldanor.session.impl.DecodeException;
import com.soldanor.session.protocol.Options;
import com.soldanor.session.protocol.ProtocolInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MessageBuffer extends BaseMessage {

    /**
     * Set by every getOutputStream call made before finish(), so the buffer reports closed from
     * the first stream access until reset or release.
     */
    private boolean pending = false;
    /**
     * Once true, getOutputStream stops exposing the body stream and pending is no longer touched.
     */
    private boolean finished = false;
    private int headerLength;
    /**
     * Stays -1 until one of the decoder factories stores a value for the response.
     */
    private long timestamp = -1;
    /**
     * Static, so all instances share this one stream.
     */
    private static final ByteArrayOutputStream EMPTY_STREAM = new EmptyStream();

    @Override
    public boolean isOpen() {
        return ! pending;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean hasTrailer() {
        return false;
    }

    @Override
    public void clear() {}

    @Override
    public void reset() {
        pending = false;
        finished = false;
        super.reset();
    }

    @Override
    public void release() {
        pending = false;
        finished = false;
        super.release();
    }

    public void finish() {
        finished = true;
    }
    
    public boolean isFinished() {
        return finished;
    }

    @Override
    public ByteArrayOutputStream getOutputStream() {
        if (! finished) {
            pending = true;
            return super.getOutputStream();
        }
        else {
            return EMPTY_STREAM;
        }
    }

    public Utf8Writer getWriter() {
        // A new writer is built on each call; after finish() it wraps EMPTY_STREAM rather than the
        // body.
        return new Utf8Writer(getOutputStream(), StandardCharsets.UTF_8);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public MessageWriter createWriter(
            Metadata response, Request request, ProtocolInfo pi) {

        ensureCapacity(100);
        Charset charset = pi.getOutputCharset();
        // Charsets are compared by identity, so only the StandardCharsets constants match; any
        // other instance reaches the assert branch and returns null.
        if (charset == StandardCharsets.US_ASCII) {
            return getAsciiWriter();
        }
        else if (charset == StandardCharsets.UTF_8) {
            return getWriter();
        }
        else {
            assert false;
            return null;
        }
    }

    /**
     * Prefixes the body with its size as a header; returns null for an empty body.
     */
    @Override
    public byte[] encodeWithHeader() {
        assert !isSealed();
        assert !isChunked();
        ByteBlock block = getBody();
        // On an empty body, headerLength keeps whatever value the previous call left.
        if (block.size() != 0) {
            // Example: a 300-byte body gives out.length = headerLength + 300, with the size
            // written from index 0 and the body copied to start at index headerLength.
            headerLength = VarIntCodec.encodedLength(block.size());
            byte[] out = new byte[headerLength + block.size()];
            VarIntCodec.encode(out, block.size(), true, true, true);
            System.arraycopy(block.getBytes(), 0, out, headerLength, block.size());
            return out;
        }
        else {
        	return null;
        }
    }

    public int getHeaderLength() {
        return headerLength;
    }
    
    @Override
    public BaseStream newDecoder(
            Session session, Metadata response, ProtocolInfo pi, long response_len) {

        assert !isSealed();
        // The timestamp is recorded before the decoder exists, so getTimestamp already reflects
        // this response.
        timestamp = Clocks.readTimestamp(response);
        return new SyncDecoder(this, session, true, response_len);
    }

    @Override
    public BaseStream newStreamDecoder(
            Session session, Metadata response, ProtocolInfo pi, long response_len) {

        assert !isSealed();
        Options o = buildOptions(false, false, pi);
        // Whatever Streams.register returns becomes the timestamp.
        timestamp = Streams.register(response, session.getContext(), this, o);
        return new AsyncDecoder(this, session, true, response_len);
    }

    @Override
    public void validateCharset(BaseStream stream, Metadata msg, boolean head, ProtocolInfo pi)
            throws DecodeException {

        Charset charset = pi.getInputCharset();
        // ASCII needs no check; any other input charset is only expected, by assertion, to be
        // UTF-8.
        if (charset == StandardCharsets.US_ASCII) {
            return;
        }
        assert charset == StandardCharsets.UTF_8;
    }
    
    protected boolean decodeBlocks(byte[] input, int toff, int tot_len, BlockEncoder target, BlockCallback block_handler, SizeListener size_listener) {
    	BlockReader reader = new BlockReader(input, toff, true, tot_len);
    	
    	int nblocks = reader.blockCount();
    	// Passed to addLastBlock, and decides which capability of the target is asserted.
    	boolean multi_blocks = nblocks > 1;
    	if (multi_blocks) {
    		assert target.acceptsMultipleBlocks();
    	}
    	else {
    		assert !target.requiresMultipleBlocks();
    	}

        // Block indices start at 1 and the loop exits only by returning. With nblocks = 3, blocks
        // 1 and 2 go to addBlock and block 3 to addLastBlock.
        for (int i = 1; ; i++) {
        	byte[] data = reader.getData(i);
        	byte[] trailer = reader.getTrailer(i);
        	int flags = reader.getFlags(i);
        	// The listener is optional and receives each block's data length.
        	if (size_listener != null) {
        		size_listener.onSize(data.length);
        	}
        	Diagnostics.trace(LABEL, data, trailer, flags);
            if (i >= nblocks) {
                // the last block completes the decoding
                return target.addLastBlock(data, data.length, trailer, flags, block_handler, multi_blocks, true);
            }
            target.addBlock(data, data.length, trailer, flags, false, false);
        }
    }
    
    private static final String LABEL = ""; 
}
