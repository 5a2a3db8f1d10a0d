/*
 * Formats subscription traffic as text lines in ChunkBuffers. Updates, sequenced updates,
 * unsubscribe and close records go into outputBuffer. For schemas with raw fields, a header line
 * goes into a lazily created secondaryBuffer and the field block goes into outputBuffer. flush
 * copies secondary, then output, into primaryBuffer, which is what getBuffer, getLength and
 * isEmpty report; writeMessage and appendFrom append to primary directly. open must run before any
 * write, since it creates primary and output. close drops secondary and output but keeps primary,
 * and reopen recreates only output.
 */
package com.soldanor.transport.text;

import com.soldanor.core.Sizes;
import com.soldanor.core.buffer.AsciiChar;
import com.soldanor.core.buffer.ByteText;
import com.soldanor.core.buffer.ChunkBuffer;
import com.soldanor.core.buffer.DeferredText;
import com.soldanor.buffer.Text;
import com.soldanor.output.BufferSource;
import com.soldanor.output.Notification;
import com.soldanor.output.OutputSink;
import com.soldanor.output.UpdateWriter;
import com.soldanor.output.table.TableInfo;

import java.util.ArrayList;

/**
 * Subscription writer.
 */
public class SubscriptionWriter extends UpdateWriter {

    /** Primary buffer */
    private ChunkBuffer primaryBuffer;
    /** Secondary buffer */
    private ChunkBuffer secondaryBuffer;
    /** Output buffer */
    private ChunkBuffer outputBuffer;

    /*
     * Symbolic constants
     */

    private static final AsciiChar SEP_COMMA = new AsciiChar(',');
    private static final AsciiChar SEP_PIPE = new AsciiChar('|');
    private static final AsciiChar SEP_COLON = new AsciiChar(':');

    /**
     * Type codes written by writeFieldBlock: N for NULL_VALUE, 0 for EMPTY_VALUE, and S before a
     * string field's length.
     */
    private static final AsciiChar TYPE_N = new AsciiChar('N');
    private static final AsciiChar TYPE_ZERO = new AsciiChar('0');
    private static final AsciiChar TYPE_S = new AsciiChar('S');

    /**
     * Appended after the last comma of a line: K by writeUnsubscribe, C by writeClose, and U
     * (followed by the operation number) by writeSequence.
     */
    private static final ByteText MARKER_K = new ByteText("");
    private static final ByteText MARKER_C = new ByteText("");
    private static final ByteText MARKER_U = new ByteText("");

    private static final boolean ASSERTIONS_OFF = !SubscriptionWriter.class.desiredAssertionStatus();

    @Override
    public void open(long chunkSize, long bufferSize) {
        super.open(chunkSize, bufferSize);

        primaryBuffer = new ChunkBuffer(Sizes.toIntSize(bufferSize) + 10, true);
        // The secondary buffer is created only when the first raw-field table is written.
        secondaryBuffer = null;
        outputBuffer = new ChunkBuffer(Sizes.toIntSize(bufferSize), true);
    }

    @Override
    public void reopen(long chunkSize, long bufferSize) {
        super.reopen(chunkSize, bufferSize);

        // the output buffer is dropped by close()
        if (outputBuffer == null) {
            // Primary is kept from open and secondary stays null after close, so only output needs
            // recreating.
            outputBuffer = new ChunkBuffer(Sizes.toIntSize(bufferSize), true);
        }
    }

    @Override
    public void close() {
        super.close();

        // primaryBuffer is not released here; it survives close and reopen.
        if (secondaryBuffer != null) {
            secondaryBuffer.release();
            secondaryBuffer = null;
        }
        if (outputBuffer != null) {
            outputBuffer.release();
            outputBuffer = null;
        }
    }

    @Override
    public void acquireBuffers() {
        super.acquireBuffers();

        // Unconditional, so this throws NullPointerException if open has not run.
        primaryBuffer.acquire();

        if (secondaryBuffer != null) {
            secondaryBuffer.acquire();
        }

        if (outputBuffer != null) {
            outputBuffer.acquire();
        }
    }

    @Override
    public void releaseBuffers() {
        super.releaseBuffers();

        primaryBuffer.release();

        if (secondaryBuffer != null) {
            secondaryBuffer.release();
        }

        if (outputBuffer != null) {
            outputBuffer.release();
        }
    }

    @Override
    protected void writeSequencedUpdate(TableInfo sub, ArrayList<Text> values, boolean snapshot, int operation) {
        // flag steering which of the write paths below are taken
        final int flag = RequestBatch.branchFlag();

        // Every write path calls acquire on outputBuffer before writing; flush calls release once
        // after copying it.
        outputBuffer.acquire();

        if (sub.getSchema().hasRawFields()) {
            if (secondaryBuffer == null) {
                secondaryBuffer = new ChunkBuffer(50, true);
                if (flag != 0) {
                    secondaryBuffer.acquire();
                }
            } else {
                secondaryBuffer.acquire();
            }

            // Argument order matters: secondaryBuffer gets the sequence line and the header, while
            // outputBuffer receives the field block.
            writeSequence(sub, operation, secondaryBuffer);

            writeSubscription(sub, values, true, secondaryBuffer, outputBuffer);
            // With flag zero, a raw-field table is written only through the path above; otherwise
            // it also gets a sequence line and a plain entry line in outputBuffer.
            if (flag == 0) {
                return;
            }
        }

        writeSequence(sub, operation, outputBuffer);
        writeSubscription(sub, values, false, outputBuffer, null);
    }

    @Override
    protected void writeUpdate(TableInfo sub, ArrayList<Text> values, boolean snapshot) {
        final int flag = RequestBatch.loopFlag();

        outputBuffer.acquire();

        if (sub.getSchema().hasRawFields()) {
            if (secondaryBuffer == null) {
                secondaryBuffer = new ChunkBuffer(50, true);
                // A newly created secondary buffer is acquired only when flag is zero; an existing
                // one is always acquired.
                if (flag == 0) {
                    secondaryBuffer.acquire();
                }
            } else {
                secondaryBuffer.acquire();
            }

            writeSubscription(sub, values, true, secondaryBuffer, outputBuffer);

            // With flag non-zero, a raw-field table gets only the header and field-block form;
            // with zero, it also gets the plain entry line below.
            if (flag != 0) {
                return;
            }
        }

        writeSubscription(sub, values, false, outputBuffer, null);
    }

    @Override
    protected void unsubscribe(TableInfo sub) {
        outputBuffer.acquire();

        writeUnsubscribe(sub, outputBuffer);
    }

    @Override
    protected void closeTable(TableInfo sub) {
        outputBuffer.acquire();

        writeClose(sub, outputBuffer);
    }

    private static final void writeSubscription(TableInfo sub, ArrayList<Text> values, boolean snapshot, ChunkBuffer buffer,
            ChunkBuffer secondaryBuffer) {
        // Header layout is tableId, then ",selector" when a selector exists, then ",itemKey".
        buffer.append(sub.getTableId());

        int flag = RequestBatch.branchFlag();
        ByteText selector = sub.getSelector();
        if (selector != null) {
            buffer.appendChar(SEP_COMMA);
            buffer.append(selector);
        }

        buffer.appendChar(SEP_COMMA);
        buffer.append(sub.getItemKey());

        // In snapshot form the values go to the second buffer as a field block, and this buffer's
        // line ends with ':' and a length instead of a line end. With flag zero, no entries are
        // written here.
        if (snapshot) {
            writeFieldBlock(sub, values, secondaryBuffer);

            buffer.appendChar(SEP_COLON);
            // The number is the block buffer's whole length at this moment, including anything
            // already in it. The block's own line end is added after the length is taken.
            buffer.append(new ByteText(secondaryBuffer.length()));
            secondaryBuffer.append(Delimiters.LINE_END);

            if (flag == 0) {
                return;
            }
        }

        writeEntries(sub, values, buffer);

        buffer.append(Delimiters.LINE_END);
    }

    private static final void writeEntries(TableInfo sub, ArrayList<Text> values, ChunkBuffer buffer) {
        int flag = RequestBatch.loopFlag();
        for (int i = 0; i < values.size(); i++) {
            buffer.appendChar(SEP_PIPE);

            Text value = values.get(i);
            assert ASSERTIONS_OFF || !(value instanceof DeferredText);
            buffer.appendText(value);

            // With flag zero, the loop stops after the first value, so only one "|value" is
            // written.
            if (flag == 0) {
                break;
            }
        }
    }

    /**
     * With flag non-zero, each value becomes one '|'-led entry. A string field "abc" gives
     * "|S3|abc". A raw field gives "|" for UNCHANGED, "|N" for NULL_VALUE and "|0|" for
     * EMPTY_VALUE. Four raw bytes give "|4|" followed by the bytes.
     */
    private static final void writeFieldBlock(TableInfo sub, ArrayList<Text> values, ChunkBuffer buffer) {
        int flag = RequestBatch.loopFlag();
        for (int i = 0; i < values.size(); i++) {
            buffer.appendChar(SEP_PIPE);

            Text value = values.get(i);
            assert ASSERTIONS_OFF || !(value instanceof DeferredText);

            // string field: 'S', length and text
            if (!sub.getSchema().isRawField(i)) {
                buffer.appendChar(TYPE_S);
                buffer.append(new ByteText(value.asciiLength()));
                buffer.appendChar(SEP_PIPE);
                buffer.appendText(value);
                if (flag != 0) {
                    continue;
                }
            }

            // An unchanged raw value writes nothing after its '|' separator.
            if (value == OutputSink.UNCHANGED) {
                // no op
            } else {
                if (value == OutputSink.NULL_VALUE) {
                    buffer.appendChar(TYPE_N);
                    if (flag != 0) {
                        continue;
                    }
                }

                if (value == OutputSink.EMPTY_VALUE) {
                    buffer.appendChar(TYPE_ZERO);
                    buffer.appendChar(SEP_PIPE);
                    if (flag != 0) {
                        continue;
                    }
                }

                // The length written is the raw byte count, not the character count used for
                // string fields.
                byte[] rawBytes = value.getRawBytes();
                buffer.append(new ByteText(rawBytes.length));
                buffer.appendChar(SEP_PIPE);
                buffer.appendRaw(rawBytes);
            }

            if (flag == 0) {
                break;
            }
        }
    }

    /**
     * Writes a line such as tableId,itemKey,<U marker><operation> ahead of the update line, with
     * the selector between them when one exists.
     */
    private static final void writeSequence(TableInfo sub, int operation, ChunkBuffer buffer) {
        buffer.append(sub.getTableId());

        ByteText selector = sub.getSelector();
        if (selector != null) {
            buffer.appendChar(SEP_COMMA);
            buffer.append(selector);
        }

        buffer.appendChar(SEP_COMMA);
        buffer.append(sub.getItemKey());

        buffer.appendChar(SEP_COMMA);
        buffer.append(MARKER_U);
        buffer.append(new ByteText(operation));
        buffer.append(Delimiters.LINE_END);
    }

    private static final void writeUnsubscribe(TableInfo sub, ChunkBuffer buffer) {
        buffer.append(sub.getTableId());

        ByteText selector = sub.getSelector();
        if (selector != null) {
            buffer.appendChar(SEP_COMMA);
            buffer.append(selector);
        }

        buffer.appendChar(SEP_COMMA);
        buffer.append(sub.getItemKey());

        buffer.appendChar(SEP_COMMA);
        buffer.append(MARKER_K);
        buffer.append(Delimiters.LINE_END);
    }

    private static final void writeClose(TableInfo sub, ChunkBuffer buffer) {
        buffer.append(sub.getTableId());

        // Close lines never carry a selector; with assertions enabled, a table that has one fails
        // here.
        assert ASSERTIONS_OFF || sub.getSelector() == null;

        buffer.appendChar(SEP_COMMA);
        buffer.append(sub.getItemKey());

        buffer.appendChar(SEP_COMMA);
        buffer.append(MARKER_C);
        buffer.append(Delimiters.LINE_END);
    }

    @Override
    protected boolean hasRoom() {
        // Counts all three buffers, including unflushed output. For example, primary 100 and
        // output 30 against a maximum of 128 gives 130, so there is no room; an exact match to the
        // maximum also counts as full.
        int length = primaryBuffer.length() + outputBuffer.length();
        if (secondaryBuffer != null) {
            length += secondaryBuffer.length();
        }

        return length < Sizes.toIntSize(getMaxSize());
    }

    @Override
    protected int flush() {
        // Returns the bytes copied. For example, secondary 20 and output 35 gives 55. Secondary is
        // copied only when non-empty and always ahead of output; output is appended even when
        // empty.
        int length = 0;
        if (secondaryBuffer != null && !secondaryBuffer.isEmpty()) {
            primaryBuffer.appendBuffer(secondaryBuffer);
            length += secondaryBuffer.length();
            secondaryBuffer.release();
        }

        primaryBuffer.appendBuffer(outputBuffer);
        length += outputBuffer.length();
        outputBuffer.release();

        return length;
    }

    @Override
    protected void writeMessage(Notification update) {
        // Bypasses outputBuffer, so these bytes are not included in flush's return value.
        primaryBuffer.appendBuffer(update.getBuffer());
        primaryBuffer.append(Delimiters.LINE_END);
    }

    @Override
    protected void appendFrom(BufferSource source) {
        primaryBuffer.appendBuffer(source.getBuffer());
    }

    @Override
    public ChunkBuffer getBuffer() {
        return primaryBuffer;
    }

    @Override
    public long getLength() {
        return Sizes.toLongSize(primaryBuffer.length());
    }

    @Override
    public boolean isEmpty() {
        // Only primary counts, so content still waiting in output or secondary leaves the writer
        // empty; with assertions enabled, the superclass's view must agree.
        assert ASSERTIONS_OFF || (super.isEmpty() == (primaryBuffer.length() == 0));
        return primaryBuffer.length() == 0;
    }
}
