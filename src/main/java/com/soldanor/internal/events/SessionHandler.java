/*
 * Declares the operations a session implementation offers: attaching an EventSink; opening,
 * flushing, pinging, resetting and aborting the session; adjusting numeric window, limit, scale
 * and deadline values; and receiving failure, frame and I/O error reports. It also keeps
 * ChannelListener registrations, and the register and unregister calls report their outcome as a
 * boolean.
 */
package com.soldanor.internal.events;

import com.soldanor.data.FrameException;
import com.soldanor.internal.EventSink;
import com.soldanor.internal.RecoveryListener;
import com.soldanor.internal.SessionCallback;
import com.soldanor.internal.SessionException;

import java.io.IOException;
import java.net.Socket;

public interface SessionHandler {

    /**
     * The return type is a boxed Integer, so the result may be null, and unboxing a null into an
     * int throws NullPointerException.
     */
    Integer getSessionId();

    void attach(EventSink handler) throws SessionException;

    void open() throws SessionException;

    long getTimeout();

    long adjustWindow(long delta);

    long adjustLimit(long limit);

    long getCount();

    long scale(long factor);

    void flush() throws SessionException;

    void sendPing(long timestamp) throws SessionException;

    boolean hasPending(int type);

    boolean isClosing();

    boolean supportsProtocol(int version);

    void reset();

    void setDeadline(long deadline);

    void abort();

    boolean isConnected();

    void setRecoveryListener(RecoveryListener listener);

    void setCallback(SessionCallback callback);

    void onFailure(Throwable cause);

    void onFrame(FrameException frame);

    void onIoError(IOException error);

    boolean registerListener(ChannelListener listener);

    boolean unregisterListener(ChannelListener listener);

    boolean isAlive();

    boolean bindSocket(Socket socket);
}
