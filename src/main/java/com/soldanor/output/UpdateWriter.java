package com.soldanor.output;

import com.soldanor.buffer.Text;
import com.soldanor.core.buffer.ChunkBuffer;
import com.soldanor.output.table.TableInfo;
import com.soldanor.session.impl.BaseStream;

import java.util.ArrayList;

/**
 * Writes the updates of a client's tables in the client's protocol; the lines are collected
 * until {@link #send(BaseStream)} hands them to the client's stream.
 */
public abstract class UpdateWriter {

    private long maxSize;

    public void open(long chunkSize, long bufferSize) {
        maxSize = bufferSize;
    }

    public void reopen(long chunkSize, long bufferSize) {
        maxSize = bufferSize;
    }

    public void close() {
    }

    public void acquireBuffers() {
    }

    public void releaseBuffers() {
    }

    protected final long getMaxSize() {
        return maxSize;
    }

    /**
     * Writes an update of the given table, unless the writer has no room left.
     *
     * @return false when the update was not written
     */
    public boolean update(TableInfo table, ArrayList<Text> values, boolean snapshot) {
        if (!hasRoom()) {
            return false;
        }
        writeUpdate(table, values, snapshot);
        return true;
    }

    public void remove(TableInfo table) {
        unsubscribe(table);
    }

    /**
     * Hands the lines written so far to the given stream.
     *
     * @return the length taken from the pending lines
     */
    public int send(BaseStream stream) {
        int length = flush();
        if (!isEmpty()) {
            stream.writeBuffer(getBuffer());
        }
        releaseBuffers();
        return length;
    }

    protected abstract void writeSequencedUpdate(TableInfo sub, ArrayList<Text> values, boolean snapshot,
            int operation);

    protected abstract void writeUpdate(TableInfo sub, ArrayList<Text> values, boolean snapshot);

    protected abstract void unsubscribe(TableInfo sub);

    protected abstract void closeTable(TableInfo sub);

    protected abstract boolean hasRoom();

    protected abstract int flush();

    protected abstract void writeMessage(Notification update);

    protected abstract void appendFrom(BufferSource source);

    public abstract ChunkBuffer getBuffer();

    public abstract long getLength();

    public boolean isEmpty() {
        return getLength() == 0;
    }
}
