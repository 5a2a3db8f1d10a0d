package com.soldanor.delivery.command;

import com.soldanor.output.OutputSink;
import com.soldanor.delivery.SinkEvent;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.session.ResponseWriter;
import com.soldanor.delivery.session.Subscriber;
import com.soldanor.dispatch.AbstractSubscription;
import com.soldanor.dispatch.BatchUpdate;
import com.soldanor.dispatch.Record;
import com.soldanor.dispatch.TaggedSubscription;
import com.soldanor.init.DebugFlag;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.metadata.DeliveryException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.util.buffer.BufferConfig;
import com.soldanor.util.log.ErrorReporter;

/**
 * Implementation of {@link ItemDelivery} for items in COMMAND mode.
 */
public class CommandItemDelivery extends ItemDelivery {

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    String[] chunks = new String[20];
    int count = 0;
    // the encoded strings are stored as length-prefixed chunks in two blocks
    String data = "";
    int dataLength = data.length();
    char chunkLength = '5';
    int pos = -1;
    int key = 14;
    boolean lastBlock = false;
    while (dataLength > 0) {
      char[] cs = data.substring(++pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0: mask = 51; break;
          case 1: mask = 12; break;
          case 2: mask = 41; break;
          case 3: mask = 72; break;
          case 4: mask = 89; break;
          case 5: mask = 11; break;
          default: mask = 45; break;
        }
        cs[j] = (char) (cs[j] ^ (key ^ mask));
        j++;
      } while (j < cs.length);
      chunks[count++] = new String(cs).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      data = "";
      dataLength = data.length();
      chunkLength = '\u0006';
      pos = -1;
      key = 102;
      lastBlock = true;
    }
    encodedStrings = chunks;
    decodedStrings = new String[20];
  }

  private static final Logger log = Logger.getLogger(decode(-4460, 1916), decode(-4475, -24387), decode(-4476, -18098));

  private static long timeoutMillis = 1000L;

  /**
   * Marker for the end of a snapshot.
   */
  public final static AbstractSubscription END_OF_SNAPSHOT = new TaggedSubscription(null, -1, Mode.COMMAND);

  /**
   * Marker for the clearing of a snapshot.
   */
  public final static AbstractSubscription CLEAR_SNAPSHOT = new BatchUpdate(null, -1, Mode.COMMAND, new AbstractSubscription[0]);

  private UpdateQueue updateQueue;
  private SnapshotBuffer snapshotBuffer;
  private long minTimestamp;

  private long startTime;

  /**
   * The update taken from the queue that is currently being sent.
   */
  private AbstractSubscription currentUpdate;

  private Dispatcher dispatcher;

  /**
   * When set, snapshot updates coming from the snapshot buffer are not queued.
   */
  private final boolean conflating;

  private int queuedCount;
  private long skippedCount;
  private long discardedCount;
  private long conflatedCount;

  private int mandatoryUpdateNumber = 10;

  public static String keyOf(Record record) {
    return record.getField(decode(-4452, 30018)).getText();
  }

  public static String commandOf(Record record) {
    return record.getField(decode(-4474, 27068)).getText();
  }

  /**
   * Creates a new instance of <code>CommandItemDelivery</code>.
   *
   * @param responseWriter
   * @param maxQueueSize
   * @param bufferConfig
   * @param queueSetting
   *          passed on to the update queue
   * @param conflating
   *          whether snapshot updates are left out of the update queue
   */
  public CommandItemDelivery(ResponseWriter responseWriter, int maxQueueSize, BufferConfig bufferConfig,
      boolean queueSetting, boolean conflating) {
    super(responseWriter, maxQueueSize, bufferConfig);
    this.updateQueue = new UpdateQueue(queueSetting);
    this.snapshotBuffer = null;
    this.startTime = System.currentTimeMillis();
    this.conflating = conflating;
    this.queuedCount = 0;
    this.skippedCount = 0;
    this.discardedCount = 0;
    this.conflatedCount = 0;
    this.deadline = System.currentTimeMillis() + timeoutMillis;
  }

  @Override
  public void setUp(ClientContext context, ErrorReporter errorHandler) {
    this.dispatcher = Dispatcher.create(itemContext.getExecutor(),
        bufferConfig, itemContext
            .getDescriptor(), context, errorHandler);
  }

  @Override
  synchronized public void startSnapshot(long timestamp) {
    this.minTimestamp = timestamp;
    if (snapshotBuffer == null)
      this.snapshotBuffer = new SnapshotBuffer(timestamp);
  }

  @Override
  public void onQueueOverflow(long timestamp, ErrorReporter exceptionHandler) {
    exceptionHandler
        .warn(decode(-4458, 19399)
            + itemContext.getDescriptor().getName());
  }

/**
 * Consolidates the update in the snapshot buffer and transfers all the
 * consolidated updates to the update queue.
 *
 * @param u
 *          an <code>AbstractSubscription</code> to be delivered to the item
 *          session
 * @param rejected
 *          a <code>boolean</code> indicating that the update must only be
 *          reported and not delivered
 * @param subscriber
 * @param context
 * @param errorHandler
 */
@Override
public void deliver(AbstractSubscription u, boolean rejected,
    Subscriber subscriber,
    ClientContext context,
    ErrorReporter errorHandler
    ) throws ProtocolException,
    DeliveryException {
    DebugFlag[] flags = SnapshotBuffer.getBuffer();
    if (rejected) {
      errorHandler.warn(decode(-4450, -940) + u.getItemName());
      return;
    }
    long t = u.getTimestamp();
    synchronized (this) {
      if (snapshotBuffer == null)
        return;
      if (t < minTimestamp)
        return;
    }
    try {
      snapshotBuffer.add(u);
    } catch (ProcessException e) {
      errorHandler.error(
          decode(-4462, -6770) + u.getItemName(),
          e);
      return;
    }
    // now transfer along all consolidated updates
    while (true) {
      AbstractSubscription next;
      try {
        next = snapshotBuffer.poll();
      } catch (ProcessException e) {
        snapshotBuffer.take();
        errorHandler.error(
            decode(-4449, 27691)
                + u.getItemName(),
            e);
        continue;
      }
      if (next == null && flags == null)
        return;
      if (next.isSnapshot()) {
        if (conflating && flags == null)
          continue;
        if (next instanceof TaggedSubscription)
          next = END_OF_SNAPSHOT;
      }
      queuedCount += 1;
      AbstractSubscription processed = processUpdate(next, subscriber, errorHandler);
      if (processed != null) {
        transfer: {
          if (processed instanceof BatchUpdate) {
            BatchUpdate batchUpdate = (BatchUpdate) processed;
            if (!context.supportsBatches()) {
              // the client cannot receive batches: queue the single updates
              AbstractSubscription singleUpdates[] = batchUpdate.split(getLimits().getMaxBatchSize());
              queuedCount += singleUpdates.length - 1;
              for (AbstractSubscription singleUpdate : singleUpdates) {
                updateQueue.enqueue(singleUpdate);
                if (flags != null)
                  break;
              }
              if (flags != null)
                updateQueue = updateQueue.rebuild();
            } else {
              updateQueue = updateQueue.rebuild();
              updateQueue.enqueue(processed);
            }
            if (flags == null)
              break transfer;
          }
          updateQueue.enqueue(processed);
        }
        advanceDeadline();
        checkDeadline();
      }
      if (flags != null)
        break;
    }
}

private void checkDeadline() {
  if (log.isDebugEnabled()) {
    long t = now();
    if (t < deadline) {
      if (updateQueue.isEmpty())
        log.debug(decode(-4463, 27628));
      AbstractSubscription e = updateQueue.next(t);
      if (e == null)
        log.debug(decode(-4457, -2542));
    } else if (t > deadline) {
      if (updateQueue.isStale())
        log.debug(decode(-4459, 18940));
    }
  }
}

/**
 * Returns <em>true</em> if the queue holds updates or is stale.
 * @return <em>true</em> if the queue is not empty or is stale,
 * <em>false</em> otherwise.
 */
@Override
public boolean hasPendingUpdates() {
  return !updateQueue.isEmpty() || updateQueue.isStale();
}

private long deadline;

@Override
public void sendNext(OutputSink sink) {
  DebugFlag[] flags = SnapshotBuffer.getBuffer();
  AbstractSubscription u;
  if (System.currentTimeMillis() >= deadline) {
    checkDeadline();
    if (log.isInfoEnabled())
      log.info(decode(-4451, -8422)
          + itemContext.getDescriptor().getName());
    updateQueue.reset();
    deadline = System.currentTimeMillis() + timeoutMillis;
    advanceDeadline();
    checkDeadline();
    u = updateQueue.next(now());
    if (u == null) {
      sink.send(SinkEvent.EMPTY);
      return;
    }
  } else {
    assert now() <= System.currentTimeMillis();
    assert !updateQueue.isEmpty();
    checkDeadline();
    u = updateQueue.next(now());
    assert u != null;
    if (u == null) {
      ErrorReporter.getChannel(decode(-4455, -20676)).logger().warn(decode(-4453, 20307));
      return;
    }
  }
  if (u == END_OF_SNAPSHOT) {
    sink.send(SinkEvent.ENDOFSNAPSHOT);
    if (flags == null)
      return;
  }
  if (u == CLEAR_SNAPSHOT) {
    sink.send(SinkEvent.CLEARSNAPSHOT);
    if (flags == null)
      return;
  }
  if (u.isSnapshot())
    sink.send(SinkEvent.SNAPSHOT);
  dispatcher.dispatch(u);
  if (commandOf(u).equals(decode(-4464, 1877)) && dispatcher.getPendingCount() > 2)
    scheduleUpdate(u);
  dispatcher.flush(sink.writer, getLimits().getMaxBatchSize());
  int n = updateQueue.pendingSnapshots();
  if (n > 0)
    sink.reportDiscarded(n);
  int pending = queuedCount - updateQueue.size() - n;
  assert pending >= 0;
  if (pending > 0) {
    sink.reportConflated(pending);
  }
}

/**
 * Schedules this update as a separate task on the dispatcher.
 */
private void scheduleUpdate(AbstractSubscription u) {
  UpdateTask task = new UpdateTask(this, u);
  dispatcher.schedule(task);
}

/**
 * Takes the next update from the queue once the current one has been sent
 * and updates the statistics.
 *
 * @param last
 *          a <code>boolean</code>; nothing is done when <em>false</em>
 */
@Override
public void onSendCompleted(boolean last) {
  DebugFlag[] flags = SnapshotBuffer.getBuffer();
  if (last == false)
    return;
  assert !updateQueue.isEmpty();
  checkDeadline();
  int otherRealizedSnapshot = updateQueue.pendingSnapshots();
  done: {
    currentUpdate = updateQueue.take(now());
    if (currentUpdate == END_OF_SNAPSHOT) {
      --queuedCount;
      if (flags == null)
        break done;
    }
    if (currentUpdate == CLEAR_SNAPSHOT) {
      --queuedCount;
      ++skippedCount;
      if (flags == null)
        break done;
    }
    count: {
      assert currentUpdate != null;
      if (currentUpdate == null) {
        ErrorReporter.getChannel(decode(-4456, 4801)).logger().warn(decode(-4461, 148));
        if (flags == null)
          break count;
      }
      if (!currentUpdate.isSnapshot())
        ++skippedCount;
    }
    int remaining = updateQueue.size();
    conflatedCount += queuedCount - remaining - otherRealizedSnapshot - 1;
    discardedCount += otherRealizedSnapshot;
    updateQueue.discard(otherRealizedSnapshot);
    queuedCount = remaining;
    dispatcher.resetState();
  }
  advanceDeadline();
  checkDeadline();
}

@Override
protected void setCapacityFactor(int factor) {
  mandatoryUpdateNumber = factor;
}

/**
 * Returns the queue capacity multiplied by the factor set through
 * {@link #setCapacityFactor(int)}.
 */
@Override
public int getCapacity() {
  return itemContext.getDescriptor().getFrequencyLimit() > 0
      ? updateQueue.timedCapacity() * mandatoryUpdateNumber
      : updateQueue.untimedCapacity() * mandatoryUpdateNumber;
}

/**
 * @return 0.
 */
@Override
protected long getGracePeriod() {
  return 0;
}

/**
 * Reschedules using the earliest timestamp in the queue, limited to the
 * deadline when the queue is stale.
 */
private void advanceDeadline() {
  long timeout = updateQueue.earliestTimestamp();
  if (timeout == 0)
    timeout = startTime;
  if (updateQueue.isStale() && timeout > deadline) {
    if (log.isInfoEnabled())
      log.info(decode(-4454, 27824)
          + itemContext.getDescriptor().getName());
    timeout = deadline;
  }
  super.reschedule(timeout, 0);
}

@Override
protected void reschedule(long timeout, long otherDeadline) {
  DebugFlag[] flags = SnapshotBuffer.getBuffer();
  checkDeadline();
  assert currentUpdate != null;

  if (currentUpdate != END_OF_SNAPSHOT) {
    done: {
      if (currentUpdate == CLEAR_SNAPSHOT) {
        updateQueue.setKeyDeadline(null, 0);
        if (flags == null)
          break done;
      }
      if (!commandOf(currentUpdate).equals(decode(-4473, 10081))) {
        assert timeout <= System.currentTimeMillis();
        long otherTimeout = computeTimeout(timeout, itemContext.getDescriptor().getFrequencyLimit());
        if (otherTimeout > timeout) {
          updateQueue.setKeyDeadline(keyOf(currentUpdate), otherTimeout);
          if (flags != null)
            updateQueue.setKeyDeadline(keyOf(currentUpdate), 0);
        } else
          updateQueue.setKeyDeadline(keyOf(currentUpdate), 0);
        if (flags == null)
          break done;
      }
      updateQueue.setKeyDeadline(keyOf(currentUpdate), 0);
    }
  }
  currentUpdate = null;
  startTime = computeTimeout(timeout, otherDeadline);
  advanceDeadline();
  checkDeadline();
}

@Override
public void onDeadline() {
}

@Override
public long getSkippedCount() {
  return skippedCount;
}

@Override
public long getDiscardedCount() {
  return discardedCount;
}

@Override
public long getConflatedCount() {
  return conflatedCount;
}

private static String decode(int id, int seed) {
  int index = (id ^ 0xffffee95) & 0xffff;
  if (encodedStrings[index] == null)
    return "";
  if (decodedStrings[index] == null) {
    char[] cs = encodedStrings[index].toCharArray();
    int offset;
    switch (cs[0] & 0xff) {
      case 0: offset = 219; break;
      case 1: offset = 105; break;
      case 2: offset = 47; break;
      case 3: offset = 17; break;
      case 4: offset = 51; break;
      case 5: offset = 206; break;
      case 6: offset = 111; break;
      case 7: offset = 48; break;
      case 8: offset = 164; break;
      case 9: offset = 236; break;
      case 10: offset = 149; break;
      case 11: offset = 103; break;
      case 12: offset = 110; break;
      case 13: offset = 199; break;
      case 14: offset = 220; break;
      case 15: offset = 58; break;
      case 16: offset = 79; break;
      case 17: offset = 87; break;
      case 18: offset = 13; break;
      case 19: offset = 238; break;
      case 20: offset = 187; break;
      case 21: offset = 54; break;
      case 22: offset = 136; break;
      case 23: offset = 197; break;
      case 24: offset = 78; break;
      case 25: offset = 11; break;
      case 26: offset = 61; break;
      case 27: offset = 56; break;
      case 28: offset = 212; break;
      case 29: offset = 232; break;
      case 30: offset = 131; break;
      case 31: offset = 146; break;
      case 32: offset = 241; break;
      case 33: offset = 225; break;
      case 34: offset = 156; break;
      case 35: offset = 30; break;
      case 36: offset = 182; break;
      case 37: offset = 240; break;
      case 38: offset = 1; break;
      case 39: offset = 195; break;
      case 40: offset = 32; break;
      case 41: offset = 68; break;
      case 42: offset = 129; break;
      case 43: offset = 217; break;
      case 44: offset = 39; break;
      case 45: offset = 62; break;
      case 46: offset = 84; break;
      case 47: offset = 72; break;
      case 48: offset = 3; break;
      case 49: offset = 242; break;
      case 50: offset = 119; break;
      case 51: offset = 218; break;
      case 52: offset = 226; break;
      case 53: offset = 167; break;
      case 54: offset = 207; break;
      case 55: offset = 76; break;
      case 56: offset = 64; break;
      case 57: offset = 168; break;
      case 58: offset = 159; break;
      case 59: offset = 34; break;
      case 60: offset = 96; break;
      case 61: offset = 229; break;
      case 62: offset = 252; break;
      case 63: offset = 88; break;
      case 64: offset = 150; break;
      case 65: offset = 209; break;
      case 66: offset = 44; break;
      case 67: offset = 18; break;
      case 68: offset = 14; break;
      case 69: offset = 194; break;
      case 70: offset = 151; break;
      case 71: offset = 147; break;
      case 72: offset = 135; break;
      case 73: offset = 153; break;
      case 74: offset = 121; break;
      case 75: offset = 148; break;
      case 76: offset = 67; break;
      case 77: offset = 123; break;
      case 78: offset = 92; break;
      case 79: offset = 163; break;
      case 80: offset = 248; break;
      case 81: offset = 244; break;
      case 82: offset = 188; break;
      case 83: offset = 145; break;
      case 84: offset = 166; break;
      case 85: offset = 127; break;
      case 86: offset = 175; break;
      case 87: offset = 173; break;
      case 88: offset = 216; break;
      case 89: offset = 223; break;
      case 90: offset = 40; break;
      case 91: offset = 85; break;
      case 92: offset = 200; break;
      case 93: offset = 130; break;
      case 94: offset = 186; break;
      case 95: offset = 66; break;
      case 96: offset = 132; break;
      case 97: offset = 169; break;
      case 98: offset = 133; break;
      case 99: offset = 162; break;
      case 100: offset = 250; break;
      case 101: offset = 245; break;
      case 102: offset = 171; break;
      case 103: offset = 249; break;
      case 104: offset = 28; break;
      case 105: offset = 181; break;
      case 106: offset = 170; break;
      case 107: offset = 0; break;
      case 108: offset = 75; break;
      case 109: offset = 89; break;
      case 110: offset = 71; break;
      case 111: offset = 83; break;
      case 112: offset = 155; break;
      case 113: offset = 9; break;
      case 114: offset = 201; break;
      case 115: offset = 138; break;
      case 116: offset = 234; break;
      case 117: offset = 36; break;
      case 118: offset = 152; break;
      case 119: offset = 91; break;
      case 120: offset = 161; break;
      case 121: offset = 221; break;
      case 122: offset = 237; break;
      case 123: offset = 247; break;
      case 124: offset = 190; break;
      case 125: offset = 191; break;
      case 126: offset = 6; break;
      case 127: offset = 210; break;
      case 128: offset = 208; break;
      case 129: offset = 45; break;
      case 130: offset = 69; break;
      case 131: offset = 41; break;
      case 132: offset = 158; break;
      case 133: offset = 227; break;
      case 134: offset = 139; break;
      case 135: offset = 160; break;
      case 136: offset = 10; break;
      case 137: offset = 183; break;
      case 138: offset = 86; break;
      case 139: offset = 179; break;
      case 140: offset = 95; break;
      case 141: offset = 74; break;
      case 142: offset = 7; break;
      case 143: offset = 49; break;
      case 144: offset = 141; break;
      case 145: offset = 157; break;
      case 146: offset = 205; break;
      case 147: offset = 77; break;
      case 148: offset = 23; break;
      case 149: offset = 124; break;
      case 150: offset = 243; break;
      case 151: offset = 122; break;
      case 152: offset = 134; break;
      case 153: offset = 174; break;
      case 154: offset = 24; break;
      case 155: offset = 5; break;
      case 156: offset = 106; break;
      case 157: offset = 8; break;
      case 158: offset = 15; break;
      case 159: offset = 42; break;
      case 160: offset = 73; break;
      case 161: offset = 70; break;
      case 162: offset = 246; break;
      case 163: offset = 176; break;
      case 164: offset = 228; break;
      case 165: offset = 100; break;
      case 166: offset = 202; break;
      case 167: offset = 180; break;
      case 168: offset = 81; break;
      case 169: offset = 154; break;
      case 170: offset = 46; break;
      case 171: offset = 38; break;
      case 172: offset = 189; break;
      case 173: offset = 255; break;
      case 174: offset = 112; break;
      case 175: offset = 222; break;
      case 176: offset = 33; break;
      case 177: offset = 55; break;
      case 178: offset = 16; break;
      case 179: offset = 21; break;
      case 180: offset = 251; break;
      case 181: offset = 102; break;
      case 182: offset = 82; break;
      case 183: offset = 211; break;
      case 184: offset = 101; break;
      case 185: offset = 60; break;
      case 186: offset = 214; break;
      case 187: offset = 107; break;
      case 188: offset = 204; break;
      case 189: offset = 4; break;
      case 190: offset = 143; break;
      case 191: offset = 178; break;
      case 192: offset = 35; break;
      case 193: offset = 196; break;
      case 194: offset = 230; break;
      case 195: offset = 213; break;
      case 196: offset = 215; break;
      case 197: offset = 57; break;
      case 198: offset = 253; break;
      case 199: offset = 104; break;
      case 200: offset = 142; break;
      case 201: offset = 128; break;
      case 202: offset = 113; break;
      case 203: offset = 90; break;
      case 204: offset = 31; break;
      case 205: offset = 239; break;
      case 206: offset = 98; break;
      case 207: offset = 185; break;
      case 208: offset = 125; break;
      case 209: offset = 99; break;
      case 210: offset = 108; break;
      case 211: offset = 198; break;
      case 212: offset = 115; break;
      case 213: offset = 27; break;
      case 214: offset = 50; break;
      case 215: offset = 19; break;
      case 216: offset = 59; break;
      case 217: offset = 184; break;
      case 218: offset = 2; break;
      case 219: offset = 144; break;
      case 220: offset = 12; break;
      case 221: offset = 172; break;
      case 222: offset = 126; break;
      case 223: offset = 116; break;
      case 224: offset = 233; break;
      case 225: offset = 137; break;
      case 226: offset = 53; break;
      case 227: offset = 117; break;
      case 228: offset = 80; break;
      case 229: offset = 93; break;
      case 230: offset = 25; break;
      case 231: offset = 118; break;
      case 232: offset = 97; break;
      case 233: offset = 109; break;
      case 234: offset = 94; break;
      case 235: offset = 20; break;
      case 236: offset = 231; break;
      case 237: offset = 203; break;
      case 238: offset = 165; break;
      case 239: offset = 140; break;
      case 240: offset = 26; break;
      case 241: offset = 65; break;
      case 242: offset = 177; break;
      case 243: offset = 224; break;
      case 244: offset = 37; break;
      case 245: offset = 235; break;
      case 246: offset = 254; break;
      case 247: offset = 193; break;
      case 248: offset = 120; break;
      case 249: offset = 52; break;
      case 250: offset = 63; break;
      case 251: offset = 114; break;
      case 252: offset = 192; break;
      case 253: offset = 29; break;
      case 254: offset = 43; break;
      default: offset = 22; break;
    }
    int low = (seed & 0xff) - offset;
    if (low < 0)
      low += 256;
    int high = ((seed & 0xffff) >>> 8) - offset;
    if (high < 0)
      high += 256;
    for (int j = 0; j < cs.length; j++) {
      if (j % 2 == 0) {
        cs[j] = (char) (cs[j] ^ low);
        low = ((low >>> 3 | low << 5) ^ cs[j]) & 0xff;
      } else {
        cs[j] = (char) (cs[j] ^ high);
        high = ((high >>> 3 | high << 5) ^ cs[j]) & 0xff;
      }
    }
    decodedStrings[index] = new String(cs).intern();
  }
  return decodedStrings[index];
}
}
