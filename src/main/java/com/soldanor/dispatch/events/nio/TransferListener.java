package com.soldanor.dispatch.events.nio;

/**
 * Told of the bytes a transport moves; the static forms accept a null listener.
 */
public interface TransferListener {

    void onWriting(int bytes);

    void onTransferred(int bytes);

    void onBufferedRead();

    static void onTransferred(TransferListener listener, int bytes) {
        if (listener != null) {
            listener.onTransferred(bytes);
        }
    }

    static void onBufferedRead(TransferListener listener) {
        if (listener != null) {
            listener.onBufferedRead();
        }
    }
}
