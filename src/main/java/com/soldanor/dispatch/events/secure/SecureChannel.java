package com.soldanor.dispatch.events.secure;

import com.soldanor.dispatch.events.ReadBuffer;
import com.soldanor.dispatch.events.SocketTransport;
import com.soldanor.dispatch.events.nio.TransferListener;
import com.soldanor.dispatch.events.tls.IoResult;
import com.soldanor.dispatch.events.tls.Results;
import com.soldanor.dispatch.events.tls.WriteResult;
import com.soldanor.scheduling.TimerService;
import com.soldanor.security.engine.EngineTuner;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * A transport over TLS: what it reads is the plain text unwrapped from the
 * bytes of the channel.
 */
public class SecureChannel extends SocketTransport {

    private static final TimerService timer = new TimerService("TLS handshake timeout");

    private final SSLEngine engine;

    /** The bytes read from the channel and not yet unwrapped, in write mode. */
    private ByteBuffer netIn;

    private final ByteBuffer netOut;

    private final long handshakeTimeout;

    private volatile boolean handshaken;

    public SecureChannel(SocketChannel channel, InetAddress address, int port, ReadBuffer readBuffer,
            int readBufferSize, int writeBufferSize, long handshakeTimeout, SSLContext context) {
        super(channel, null);
        engine = address != null ? context.createSSLEngine(address.getHostAddress(), port)
                : context.createSSLEngine();
        engine.setUseClientMode(false);
        int packetSize = engine.getSession().getPacketBufferSize();
        netIn = ByteBuffer.allocate(Math.max(readBufferSize, packetSize));
        if (readBuffer != null)
            netIn.put(readBuffer.byteBuffer());
        netOut = ByteBuffer.allocate(Math.max(writeBufferSize, packetSize));
        this.handshakeTimeout = handshakeTimeout;
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    public EngineTuner getTuner() {
        return new EngineTuner(engine);
    }

    /** Closes the channel if the handshake has not completed in time. */
    void armHandshakeTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!handshaken) {
                    try {
                        getChannel().close();
                    } catch (IOException e) {
                        // closed anyway
                    }
                }
            }
        }, handshakeTimeout);
    }

    /** Runs the handshake over the blocking channel. */
    void handshake() throws IOException {
        engine.beginHandshake();
        ByteBuffer none = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
        while (status != SSLEngineResult.HandshakeStatus.FINISHED
                && status != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
            switch (status) {
                case NEED_WRAP:
                    netOut.clear();
                    status = engine.wrap(ByteBuffer.allocate(0), netOut).getHandshakeStatus();
                    flushOut();
                    break;
                case NEED_TASK:
                    Runnable task;
                    while ((task = engine.getDelegatedTask()) != null)
                        task.run();
                    status = engine.getHandshakeStatus();
                    break;
                default:
                    SSLEngineResult result = unwrap(none);
                    status = result.getHandshakeStatus();
                    if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
                        readNet();
                    break;
            }
        }
        handshaken = true;
    }

    @Override
    protected IoResult readInto(ReadBuffer ibuf, TransferListener tc) throws IOException {
        for (;;) {
            SSLEngineResult result = unwrap(ibuf.byteBuffer());
            switch (result.getStatus()) {
                case CLOSED:
                    throw new EOFException("TLS closed");
                case BUFFER_OVERFLOW:
                    ibuf.expand(ibuf.byteBuffer().position() + engine.getSession().getApplicationBufferSize(), 0);
                    break;
                case BUFFER_UNDERFLOW:
                    readNet();
                    break;
                default:
                    if (result.bytesProduced() > 0) {
                        TransferListener.onTransferred(tc, result.bytesProduced());
                        return Results.ioResult(false, false, false, false);
                    }
                    break;
            }
        }
    }

    /** Wraps the bytes into TLS records and writes them all. */
    @Override
    public WriteResult writeDirect(ByteBuffer bufToSend, TransferListener tc) throws IOException {
        do {
            netOut.clear();
            if (engine.wrap(bufToSend, netOut).getStatus() == SSLEngineResult.Status.CLOSED)
                throw new EOFException("TLS closed");
            flushOut();
        } while (bufToSend.hasRemaining());
        return Results.writeResult(true, false, false, false);
    }

    private SSLEngineResult unwrap(ByteBuffer into) throws SSLException {
        netIn.flip();
        try {
            return engine.unwrap(netIn, into);
        } finally {
            netIn.compact();
        }
    }

    private void readNet() throws IOException {
        if (!netIn.hasRemaining()) {
            ByteBuffer bigger = ByteBuffer.allocate(netIn.capacity() * 2);
            netIn.flip();
            netIn = bigger.put(netIn);
        }
        if (getChannel().read(netIn) < 0)
            throw new EOFException("TLS peer closed");
    }

    private void flushOut() throws IOException {
        netOut.flip();
        while (netOut.hasRemaining())
            getChannel().write(netOut);
    }
}
