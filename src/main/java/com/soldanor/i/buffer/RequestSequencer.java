/*
 * Orders subscription requests per item by sequence number before they run on the session's task
 * context. dispatch is the entry point. It rejects stale or duplicate numbers, starts the next
 * expected request at once, and parks out-of-order ones in a per-item queue with an expiry time,
 * arming a timeout for them. Package helper classes reach pollNext, scheduleFlush, handleFailure
 * and openSubscription through the static accessors at the end; these advance lastSequence, report
 * skipped ranges to the SubscriptionManager and clear the busy flag. dispatch, pollNext and
 * handleFailure change RequestState while holding the sequencer's monitor.
 */
package com.soldanor.i.buffer;

import com.soldanor.adapters.metadata.ContextProvider;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.adapters.metadata.MetadataException;
import com.soldanor.metadata.StringSupport;
import com.soldanor.adapters.metadata.SubscriptionException;
import com.soldanor.engine.StreamException;
import com.soldanor.engine.session.Session;
import com.soldanor.internal.events.SubscriptionManager;
import com.soldanor.init.ConfigReader;
import com.soldanor.request.ErrorCode;
import com.soldanor.request.SubscriptionRequest;
import com.soldanor.request.errors.RequestRejectedException;
import com.soldanor.util.logging.Logger;
import com.soldanor.util.logging.LoggerFactory;
import com.soldanor.scheduling.TaskContext;
import com.soldanor.scheduling.TimerService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public class RequestSequencer {

	/**
	 * One timer shared by every sequencer, built in the static initializer; it runs the FlushTask
	 * and TimeoutTask instances scheduled below.
	 */
	private static TimerService scheduler;

	private static final LoggerFactory loggerFactory;

	/**
	 * Default wait in milliseconds, read from configuration with 30000 as the fallback. It caps
	 * client timeouts, dates immediate copies in acceptInSequence and is halved to give the flush
	 * delay.
	 */
	private static long timeoutMillis;

	private final Session session;

	/**
	 * Task context obtained from ContextProvider for the session's identity; SendTask and
	 * ReplyTask are run on it, never on the caller's thread.
	 */
	private final TaskContext sender;

	/**
	 * Captured from the first dispatch call and never replaced. describe, reportRange,
	 * handleFailure and openSubscription dereference it, so they need a dispatch to have happened
	 * first.
	 */
	private SubscriptionManager listener;

	/**
	 * Per-item sequencing state keyed by item name, created lazily by stateFor; entries are never
	 * removed here.
	 */
	private HashMap<String, RequestState> sequences;

	/**
	 * Returns the state for an item, creating it on first sight. Edition items start with
	 * lastSequence -1, so their first accepted number is 0; other items start at 0 and expect 1.
	 * Callers hold the monitor, since the HashMap is not synchronized.
	 */
	private RequestState stateFor(String itemName, boolean edition) {
		if (sequences == null) {
			sequences = new HashMap<String, RequestState>();
		}
		RequestState result = sequences.get(itemName);
		if (result == null) {
			result = new RequestState();
			result.itemName = itemName;
			result.lastSequence = edition ? -1 : 0;
			sequences.put(itemName, result);
		}
		return result;
	}

	/**
	 * The session is kept for startSubscription; its identity selects the task context that all
	 * sends and replies go through.
	 */
	public RequestSequencer(Session session) {
		this.session = session;
		ItemIdentity sessionIdentity = session.getIdentity();
		this.sender = ContextProvider.getInstance().getContext(sessionIdentity);
	}

	public void dispatch(SubscriptionRequest sr, Long txnTimeout, boolean fromCache,
			SubscriptionManager listener) throws RequestRejectedException {
		// The derived logger is written back into the request, so later log lines from queued or
		// in-flight tasks use it too.
		Logger rl = loggerFactory.derive(sr.logger);
		sr.logger = rl;
		synchronized (this) {
			if (this.listener == null) {
				this.listener = listener;
			}
			RequestState rs = stateFor(sr.getItemName(), sr.isEdition());
			Integer seq = sr.getSequenceNumber();
			// Non-immediate requests must carry a sequence number and are strictly ordered: only
			// lastSequence + 1 may start, and only when nothing else for the item is busy.
			if (!sr.isImmediate()) {
				assert seq != null;
				// sequence number check
				if (seq < rs.lastSequence) {
					rl.warn(decodeText(-32343, -19576) + describe(rs.itemName, seq)
							+ decodeText(-32377, -18780));
					throw new RequestRejectedException(decodeText(-32350, -12397),
							ErrorCode.STALE);
				} else if (seq == rs.lastSequence) {
					rl.warn(decodeText(-32382, -22682)
							+ describe(rs.itemName, seq)
							+ decodeText(-32355, 2891));
					throw new RequestRejectedException(decodeText(-32381, -1298),
							ErrorCode.DUPLICATE);
				} else if (seq == rs.lastSequence + 1 && !rs.busy) {
					rs.busy = true;
					rs.inFlight = true;
					sender.runInContext(new SendTask(this, sr, rs, fromCache, decodeText(-32337, 23011)));
				} else {
					// Reaching here with seq equal to lastSequence + 1 means the item is busy. If
					// the request already in flight carries that number, this one is a duplicate;
					// otherwise it waits in the queue like any later number.
					if (seq <= rs.lastSequence + 1) {
						assert seq == rs.lastSequence + 1 && rs.busy;
						if (rs.inFlight) {
							rl.warn(decodeText(-32367, -2684)
									+ describe(rs.itemName, seq)
									+ decodeText(-32352, -19197));
							throw new RequestRejectedException(decodeText(-32372, 8071),
									ErrorCode.DUPLICATE);
						}
					}
					// timeout handling
					if (txnTimeout == null || txnTimeout > timeoutMillis) {
						if (txnTimeout != null && txnTimeout > timeoutMillis) {
							// a requested timeout above the configured one is only logged and capped
							rl.info(decodeText(-32378, 14742) + txnTimeout
									+ decodeText(-32373, -14272)
									+ describe(rs.itemName, seq)
									+ decodeText(-32354, -9524) + timeoutMillis
									+ decodeText(-32339, 21910));
						}
						txnTimeout = timeoutMillis;
					} else if (txnTimeout < 0) {
						txnTimeout = timeoutMillis;
					}
					// see if enqueue is accepted
					if (!enqueue(sr, rs, fromCache, txnTimeout)) {
						rl.warn(decodeText(-32367, -2684)
								+ describe(rs.itemName, seq)
								+ decodeText(-32380, -16540));
						throw new RequestRejectedException(decodeText(-32372, 8071),
								ErrorCode.DUPLICATE);
					} else {
						// Every accepted queued request arms its own TimeoutTask with the
						// normalized delay, whether or not the item is currently busy.
						scheduleTimeout(rs, txnTimeout);
						if (!rs.busy) {
							rl.debug(decodeText(-32361, -27318)
									+ describe(rs.itemName, seq)
									+ decodeText(-32371, -12327)
									+ txnTimeout
									+ decodeText(-32370, -13332));
						} else {
							rl.info(decodeText(-32369, -16646)
									+ describe(rs.itemName, seq)
									+ decodeText(-32374, -13226)
									+ txnTimeout
									+ decodeText(-32370, -13332));
						}
					}
				}
			} else {
				// Immediate requests are always answered through ReplyTask. When they carry a
				// number, they also go through the stale and duplicate checks and move the
				// sequence forward without waiting for a send.
				if (seq != null) {
					if (seq < rs.lastSequence) {
						rl.warn(decodeText(-32363, -11922) + describe(rs.itemName, seq)
								+ decodeText(-32353, -32668));
						throw new RequestRejectedException(decodeText(-32366, 26343),
								ErrorCode.STALE);
					} else if (seq == rs.lastSequence) {
						rl.warn(decodeText(-32367, -2684) + describe(rs.itemName, seq)
								+ decodeText(-32342, -20111));
						throw new RequestRejectedException(decodeText(-32372, 8071),
								ErrorCode.DUPLICATE);
					} else {
						boolean goAhead = acceptInSequence(sr, rs);
						if (!goAhead) {
							rl.warn(decodeText(-32367, -2684)
									+ describe(rs.itemName, seq)
									+ decodeText(-32365, -17045));
							throw new RequestRejectedException(decodeText(-32372, 8071),
									ErrorCode.DUPLICATE);
						}
						// Accepted numbered immediates may have left queued entries behind, so a
						// flush pass is tried or scheduled before replying.
						scheduleFlush(rs);
					}
				}
				sender.runInContext(new ReplyTask(this, sr, fromCache));
			}
		}
	}

	/**
	 * Inserts a request into the item's queue, kept in ascending sequence order, with an absolute
	 * expiry of now + timeout. Example: queue [3,5], insert 4. The tail 5 is not smaller, so the
	 * scan stops at 5, steps back, and inserts 4 to give [3,4,5]. It returns false, changing
	 * nothing, if the number is already present.
	 */
	private static boolean enqueue(SubscriptionRequest sr, RequestState rs, boolean fromCache,
			long timeout) {
		assert sr.getSequenceNumber() != null;
		int requestSeqNum = sr.getSequenceNumber();
		assert requestSeqNum > rs.lastSequence + 1
				|| (requestSeqNum == rs.lastSequence + 1 && rs.busy);
		if (RequestState.getQueue(rs) == null) {
			RequestState.setQueue(rs, new LinkedList<QueuedRequest>());
		}
		QueuedRequest qr = new QueuedRequest();
		qr.request = sr;
		qr.fromCache = fromCache;
		qr.expiryTime = System.currentTimeMillis() + timeout;
		if (RequestState.getQueue(rs).isEmpty()) {
			RequestState.getQueue(rs).add(qr);
		} else if (RequestState.getQueue(rs).getLast().getSequence() < requestSeqNum) {
			RequestState.getQueue(rs).addLast(qr);
		} else {
			ListIterator<QueuedRequest> iter = RequestState.getQueue(rs).listIterator();
			while (iter.hasNext()) {
				QueuedRequest item = iter.next();
				if (item.getSequence() == requestSeqNum) {
					return false;
				} else if (item.getSequence() > requestSeqNum) {
					iter.previous();
					break;
				}
			}
			// After a break the iterator sits just before the first larger entry, so add places
			// the new entry ahead of it.
			iter.add(qr);
		}
		return true;
	}

	/**
	 * Must be called while holding the lock on the sequencer.
	 */
	private static boolean acceptInSequence(SubscriptionRequest sr, RequestState rs) {
		assert sr.getSequenceNumber() != null;
		int requestSeqNum = sr.getSequenceNumber();
		if (RequestState.getQueue(rs) == null) {
			RequestState.setQueue(rs, new LinkedList<QueuedRequest>());
		}
		if (requestSeqNum == rs.lastSequence + 1
				&& RequestState.getQueue(rs).isEmpty()) {
			rs.lastSequence = requestSeqNum;
			return true;
		}
		// the queued copy never expires later than the entries it is inserted after
		QueuedRequest qr = new QueuedRequest();
		// The queued copy has a null first constructor argument, while keeping the item name,
		// immediacy, sequence, edition flag and logger of the original.
		qr.request = new SubscriptionRequest(null, sr.getItemName(), sr.isImmediate(),
				sr.getSequenceNumber(), sr.isEdition(), sr.logger);
		qr.expiryTime = System.currentTimeMillis() + timeoutMillis;
		ListIterator<QueuedRequest> iter = RequestState.getQueue(rs).listIterator();
		while (iter.hasNext()) {
			QueuedRequest item = iter.next();
			if (item.getSequence() == requestSeqNum) {
				return false;
			} else if (item.getSequence() < requestSeqNum) {
				iter.previous();
				break;
			} else if (item.expiryTime < qr.expiryTime) {
				qr.expiryTime = item.expiryTime;
			}
		}
		iter.add(qr);
		return true;
	}

	/**
	 * Walks the queue from its tail, dropping entries whose expiry has passed. Each gap up to a
	 * dropped entry is reported, and lastSequence jumps to that entry's number. It returns true
	 * when the queue empties and false at the first unexpired tail. The queue must be non-null; on
	 * the dispatch path acceptInSequence guarantees this.
	 */
	private boolean flushExpired(RequestState rs) {
		long currentTime = System.currentTimeMillis();
		while (!RequestState.getQueue(rs).isEmpty()) {
			QueuedRequest qr = RequestState.getQueue(rs).getLast();
			if (qr.expiryTime < currentTime) {
				// Example: lastSequence 3 and an expired tail entry 6. reportRange(item, 6, 4)
				// reports 4..5 as skipped, and lastSequence then becomes 6.
				reportRange(rs.itemName, qr.getSequence(), rs.lastSequence + 1,
						qr.request.logger);
				RequestState.getQueue(rs).removeLast();
				rs.lastSequence = qr.getSequence();
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * No timer is armed if the queue was fully flushed or the item is already busy. Otherwise
	 * FlushTask runs after half the configured timeout (15000 ms for the 30000 default), and busy
	 * is set so only one flush is pending per item.
	 */
	private void scheduleFlush(RequestState rs) {
		if (flushExpired(rs) || rs.busy) {
			return;
		}
		FlushTask task = new FlushTask(this, rs);
		scheduler.schedule(task, timeoutMillis / 2);
		rs.busy = true;
	}

	private void scheduleTimeout(RequestState rs, long timeout) {
		TimeoutTask task = new TimeoutTask(this, rs);
		scheduler.schedule(task, timeout);
	}

	/**
	 * Error logging happens outside the lock. The state update then counts the failed request as
	 * consumed by advancing lastSequence, frees the item, and arms a default-length timeout so
	 * queued requests still get processed.
	 */
	private void handleFailure(RequestState rs, Throwable ex) {
		listener.getState().getErrorLog().logError(decodeText(-32375, 24230), ex);
		synchronized (this) {
			assert rs.busy;
			rs.busy = false;
			rs.lastSequence++;
			scheduleTimeout(rs, timeoutMillis);
		}
	}

	/**
	 * Picks the next queued request for the item, or releases the item. A completed in-flight
	 * request is counted first by advancing lastSequence. Empty queues are dropped to null and
	 * clear busy. A head that leaves a gap is only taken once expired. The chosen head is removed
	 * and marked in flight while busy stays set.
	 */
	private QueuedRequest pollNext(RequestState rs) {
		QueuedRequest result = null;
		int requestSeqNum;
		synchronized (this) {
			assert rs.busy;
			if (rs.inFlight) {
				rs.lastSequence++;
				rs.inFlight = false;
			}
			if (RequestState.getQueue(rs) == null) {
				rs.busy = false;
				return null;
			} else if (RequestState.getQueue(rs).isEmpty()) {
				RequestState.setQueue(rs, null);
				rs.busy = false;
				return null;
			} else {
				result = RequestState.getQueue(rs).getFirst();
				requestSeqNum = rs.lastSequence + 1;
				assert result.getSequence() >= requestSeqNum;
				// Gap handling example: lastSequence 2, head 5. If the head is unexpired, the item
				// goes idle and null is returned to wait for 3 and 4. If it has expired,
				// lastSequence becomes 4 so that 5 is next, and the reportRange call below reports
				// 3..4 as skipped.
				if (result.getSequence() > requestSeqNum) {
					if (result.expiryTime > System.currentTimeMillis()) {
						rs.busy = false;
						return null;
					} else {
						rs.lastSequence = result.getSequence() - 1;
					}
				}
			}
			assert result.getSequence() == rs.lastSequence + 1;
			RequestState.getQueue(rs).removeFirst();
			assert rs.busy;
			rs.inFlight = true;
		}
		// Reporting happens after the monitor is released. requestSeqNum is the expected number
		// computed before any jump, so the gap is still visible here.
		reportRange(rs.itemName, result.getSequence(), requestSeqNum,
				result.request.logger);
		return result;
	}

	/**
	 * Reports the numbers from rightLimit up to leftLimit - 1 as skipped; a breadth of zero or
	 * less does nothing. Example: leftLimit 5 and rightLimit 4 send ONE_SKIPPED for 4. leftLimit 7
	 * and rightLimit 4 give breadth 3, which sends skippedCount(3) tagged with the last skipped
	 * number, 6.
	 */
	private void reportRange(String itemName, int leftLimit, int rightLimit,
			Logger sl) {
		int breadth = leftLimit - rightLimit;
		if (breadth > 0) {
			if (breadth == 1) {
				sl.warn(decodeText(-32376, -4809)
						+ describe(itemName, rightLimit) + decodeText(-32338, 25678));
				listener.sendMessage(itemName, rightLimit,
						ErrorCode.ONE_SKIPPED);
			} else {
				sl.warn(decodeText(-32351, 12647) + describe(itemName, rightLimit) + decodeText(-32379, 29885) + describe(itemName, leftLimit - 1) + decodeText(-32359, 6018));
				listener.sendMessage(itemName, leftLimit - 1,
						ErrorCode.skippedCount(breadth));
			}
		}
	}

	/**
	 * Cached requests open synchronously through openStream; others open asynchronously and get an
	 * ErrorHandler. Both get a ResponseHandler that carries the request id, item, sequence and
	 * cache flag. A StreamException is logged at debug and turned into a future whose result is
	 * already null, so callers always receive a future.
	 */
	private SubscriptionFuture openSubscription(SubscriptionRequest sr,
			boolean fromCache, String reqId) throws SubscriptionException, MetadataException {
		Logger l = sr.logger;
		String itemName = sr.getItemName();
		Integer seq = sr.getSequenceNumber();
		SubscriptionFuture result;
		try {
			l.info(decodeText(-32358, -6461) + reqId + decodeText(-32344, 21635) + describe(itemName, seq));
			if (fromCache) {
				assert seq != null;
				result = listener.openStream(sr);
			} else {
				result = listener
						.openStreamAsync(sr);
				result.setErrorHandler(new ErrorHandler(this, result, l));
			}
			result.setResponseHandler(new ResponseHandler(this, result, l, reqId,
					itemName, seq, fromCache));
		} catch (StreamException ex) {
			l.debug(decodeText(-32357, -29242) + reqId + decodeText(-32364, 31285) + describe(itemName, seq)
					+ decodeText(-32356, -3912) + ex.getMessage() + "");
			result = new SubscriptionFuture(listener.getState().getId());
			result.setResult(null);
		}
		return result;
	}

	/**
	 * The future is keyed by reqId and handed, with this sequencer, to the SubscriptionListener
	 * given to StringSupport.submit. It is returned right after submitting, and filling it is left
	 * to that listener. The descriptor dump is built only when info logging is enabled.
	 */
	public SubscriptionFuture startSubscription(SubscriptionRequest sr, String reqId, boolean useDerivedLogger)
			throws MetadataException {
		Logger l = useDerivedLogger ? loggerFactory.derive(sr.logger) : sr.logger;
		StringSupport strSupp = session.getStringSupport();
		if (l.isInfoEnabled()) {
			l.info(decodeText(-32341, 27944) + sr.getDescriptor().dump(1000));
		}
		SubscriptionFuture result = new SubscriptionFuture(reqId);
		SubscriptionListener subsListener = new SubscriptionListener(
				this, result, l);
		strSupp.submit(session.getSessionId(),
				reqId, sr.getDescriptor().getContent(),
				subsListener);
		return result;
	}

	/**
	 * Builds the log label from the item name, optional sequence number and the listener state's
	 * id. An empty item name requires a sequence number, and the method needs listener to be set.
	 */
	private String describe(String itemName, Integer seq) {
		final String msnKo = listener.getState().getId();
		if (itemName.length() == 0) {
			assert seq != null;
			return seq + decodeText(-32362, 11284) + msnKo;
		} else {
			if (seq != null) {
				return itemName + "" + seq
						+ decodeText(-32368, 433)
						+ msnKo;
			} else {
				return itemName
						+ decodeText(-32360, 22991) + msnKo;
			}
		}	
	}

	// accessors used by the helper classes of this package

	static SubscriptionFuture openSubscriptionFor(RequestSequencer sequencer, SubscriptionRequest sr,
			boolean fromCache, String reqId) throws SubscriptionException, MetadataException {
		// Static package-level bridges let the helper tasks reach this sequencer's private members
		// and fields without widening their visibility.
		return sequencer.openSubscription(sr, fromCache, reqId);
	}

	static void scheduleFlushFor(RequestSequencer sequencer, RequestState rs) {
		sequencer.scheduleFlush(rs);
	}

	static SubscriptionManager listenerOf(RequestSequencer sequencer) {
		return sequencer.listener;
	}

	static QueuedRequest pollNextFor(RequestSequencer sequencer, RequestState rs) {
		return sequencer.pollNext(rs);
	}

	static void handleFailureFor(RequestSequencer sequencer, RequestState rs, Throwable ex) {
		sequencer.handleFailure(rs, ex);
	}

	static TaskContext senderOf(RequestSequencer sequencer) {
		return sequencer.sender;
	}

	static String describeFor(RequestSequencer sequencer, String itemName, Integer seq) {
		return sequencer.describe(itemName, seq);
	}

	static Session sessionOf(RequestSequencer sequencer) {
		return sequencer.session;
	}

	// unpacks the encoded string table, then sets up the shared services
	static {
		// Fills the 43-entry string table by slicing packed text into parts and XORing each
		// character with key ^ mask, where the mask cycles with the position modulo 7. The first
		// part of each block has a fixed length; each later part's length is read from the
		// character just after the previous part. Two blocks are processed with different keys.
		String[] table = new String[43];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 8;
		int pos = -1;
		int key = 5;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] part = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 57;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 105;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 127;
					break;
				}
				part[n] = (char) (part[n] ^ (key ^ mask));
				n++;
			} while (n < part.length);
			table[count++] = new String(part).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			// The loop ends only after the second block's parts have all been consumed.
			if (lastBlock) {
				break;
			}
			// second block of packed strings
			packed = "";
			packedLength = packed.length();
			partLength = 14;
			pos = -1;
			key = 106;
			lastBlock = true;
		}
		// The table must be stored before the calls below, because the scheduler name, logger
		// category and configuration key all come from decodeText.
		encodedStrings = table;
		decodedStrings = new String[43];
		scheduler = new TimerService(decodeText(-32384, 27396));
		loggerFactory = Logger.getFactory(decodeText(-32383, 30725));
		timeoutMillis = ConfigReader.getLong(decodeText(-32340, -8016), 30000L);
	}

	// decodes an entry of the string table on first use and caches it
	private static String decodeText(int i, int j) {
		// Maps the encoded argument to a table index by XOR and masking to 16 bits. The table
		// entry is decoded once and the interned result is cached in decodedStrings for later
		// calls.
		i = (i ^ 0xffff8188) & 0xffff;
		if (decodedStrings[i] == null) {
			char[] chars2 = encodedStrings[i].toCharArray();
			int val = 0;
			// The first character selects a value from this substitution table. It is subtracted,
			// modulo 256, from each of the two low bytes of j to seed two running keys.
			switch (chars2[0] & 0xff) {
			case 0:
				val = 81;
				break;
			case 1:
				val = 148;
				break;
			case 2:
				val = 202;
				break;
			case 3:
				val = 37;
				break;
			case 4:
				val = 109;
				break;
			case 5:
				val = 157;
				break;
			case 6:
				val = 215;
				break;
			case 7:
				val = 111;
				break;
			case 8:
				val = 176;
				break;
			case 9:
				val = 51;
				break;
			case 10:
				val = 229;
				break;
			case 11:
				val = 211;
				break;
			case 12:
				val = 222;
				break;
			case 13:
				val = 225;
				break;
			case 14:
				val = 118;
				break;
			case 15:
				val = 209;
				break;
			case 16:
				val = 204;
				break;
			case 17:
				val = 23;
				break;
			case 18:
				val = 30;
				break;
			case 19:
				val = 192;
				break;
			case 20:
				val = 133;
				break;
			case 21:
				val = 172;
				break;
			case 22:
				val = 50;
				break;
			case 23:
				val = 188;
				break;
			case 24:
				val = 124;
				break;
			case 25:
				val = 156;
				break;
			case 26:
				val = 67;
				break;
			case 27:
				val = 99;
				break;
			case 28:
				val = 17;
				break;
			case 29:
				val = 239;
				break;
			case 30:
				val = 248;
				break;
			case 31:
				val = 2;
				break;
			case 32:
				val = 101;
				break;
			case 33:
				val = 164;
				break;
			case 34:
				val = 18;
				break;
			case 35:
				val = 213;
				break;
			case 36:
				val = 138;
				break;
			case 37:
				val = 54;
				break;
			case 38:
				val = 43;
				break;
			case 39:
				val = 47;
				break;
			case 40:
				val = 96;
				break;
			case 41:
				val = 0;
				break;
			case 42:
				val = 116;
				break;
			case 43:
				val = 86;
				break;
			case 44:
				val = 102;
				break;
			case 45:
				val = 212;
				break;
			case 46:
				val = 64;
				break;
			case 47:
				val = 115;
				break;
			case 48:
				val = 142;
				break;
			case 49:
				val = 8;
				break;
			case 50:
				val = 255;
				break;
			case 51:
				val = 242;
				break;
			case 52:
				val = 173;
				break;
			case 53:
				val = 152;
				break;
			case 54:
				val = 128;
				break;
			case 55:
				val = 122;
				break;
			case 56:
				val = 36;
				break;
			case 57:
				val = 139;
				break;
			case 58:
				val = 63;
				break;
			case 59:
				val = 88;
				break;
			case 60:
				val = 240;
				break;
			case 61:
				val = 195;
				break;
			case 62:
				val = 181;
				break;
			case 63:
				val = 158;
				break;
			case 64:
				val = 235;
				break;
			case 65:
				val = 13;
				break;
			case 66:
				val = 26;
				break;
			case 67:
				val = 32;
				break;
			case 68:
				val = 12;
				break;
			case 69:
				val = 199;
				break;
			case 70:
				val = 125;
				break;
			case 71:
				val = 219;
				break;
			case 72:
				val = 120;
				break;
			case 73:
				val = 223;
				break;
			case 74:
				val = 126;
				break;
			case 75:
				val = 207;
				break;
			case 76:
				val = 198;
				break;
			case 77:
				val = 184;
				break;
			case 78:
				val = 60;
				break;
			case 79:
				val = 252;
				break;
			case 80:
				val = 14;
				break;
			case 81:
				val = 221;
				break;
			case 82:
				val = 132;
				break;
			case 83:
				val = 167;
				break;
			case 84:
				val = 210;
				break;
			case 85:
				val = 28;
				break;
			case 86:
				val = 114;
				break;
			case 87:
				val = 77;
				break;
			case 88:
				val = 180;
				break;
			case 89:
				val = 232;
				break;
			case 90:
				val = 251;
				break;
			case 91:
				val = 24;
				break;
			case 92:
				val = 93;
				break;
			case 93:
				val = 52;
				break;
			case 94:
				val = 193;
				break;
			case 95:
				val = 82;
				break;
			case 96:
				val = 127;
				break;
			case 97:
				val = 160;
				break;
			case 98:
				val = 20;
				break;
			case 99:
				val = 205;
				break;
			case 100:
				val = 174;
				break;
			case 101:
				val = 234;
				break;
			case 102:
				val = 85;
				break;
			case 103:
				val = 201;
				break;
			case 104:
				val = 189;
				break;
			case 105:
				val = 27;
				break;
			case 106:
				val = 56;
				break;
			case 107:
				val = 224;
				break;
			case 108:
				val = 112;
				break;
			case 109:
				val = 83;
				break;
			case 110:
				val = 29;
				break;
			case 111:
				val = 171;
				break;
			case 112:
				val = 5;
				break;
			case 113:
				val = 55;
				break;
			case 114:
				val = 68;
				break;
			case 115:
				val = 238;
				break;
			case 116:
				val = 230;
				break;
			case 117:
				val = 216;
				break;
			case 118:
				val = 151;
				break;
			case 119:
				val = 249;
				break;
			case 120:
				val = 80;
				break;
			case 121:
				val = 10;
				break;
			case 122:
				val = 72;
				break;
			case 123:
				val = 191;
				break;
			case 124:
				val = 250;
				break;
			case 125:
				val = 144;
				break;
			case 126:
				val = 69;
				break;
			case 127:
				val = 108;
				break;
			case 128:
				val = 16;
				break;
			case 129:
				val = 244;
				break;
			case 130:
				val = 39;
				break;
			case 131:
				val = 159;
				break;
			case 132:
				val = 182;
				break;
			case 133:
				val = 253;
				break;
			case 134:
				val = 137;
				break;
			case 135:
				val = 143;
				break;
			case 136:
				val = 196;
				break;
			case 137:
				val = 146;
				break;
			case 138:
				val = 186;
				break;
			case 139:
				val = 170;
				break;
			case 140:
				val = 1;
				break;
			case 141:
				val = 183;
				break;
			case 142:
				val = 38;
				break;
			case 143:
				val = 187;
				break;
			case 144:
				val = 53;
				break;
			case 145:
				val = 62;
				break;
			case 146:
				val = 226;
				break;
			case 147:
				val = 4;
				break;
			case 148:
				val = 141;
				break;
			case 149:
				val = 87;
				break;
			case 150:
				val = 106;
				break;
			case 151:
				val = 149;
				break;
			case 152:
				val = 200;
				break;
			case 153:
				val = 75;
				break;
			case 154:
				val = 103;
				break;
			case 155:
				val = 236;
				break;
			case 156:
				val = 25;
				break;
			case 157:
				val = 107;
				break;
			case 158:
				val = 46;
				break;
			case 159:
				val = 73;
				break;
			case 160:
				val = 175;
				break;
			case 161:
				val = 89;
				break;
			case 162:
				val = 110;
				break;
			case 163:
				val = 91;
				break;
			case 164:
				val = 100;
				break;
			case 165:
				val = 194;
				break;
			case 166:
				val = 136;
				break;
			case 167:
				val = 178;
				break;
			case 168:
				val = 22;
				break;
			case 169:
				val = 241;
				break;
			case 170:
				val = 203;
				break;
			case 171:
				val = 31;
				break;
			case 172:
				val = 45;
				break;
			case 173:
				val = 48;
				break;
			case 174:
				val = 94;
				break;
			case 175:
				val = 177;
				break;
			case 176:
				val = 123;
				break;
			case 177:
				val = 76;
				break;
			case 178:
				val = 168;
				break;
			case 179:
				val = 92;
				break;
			case 180:
				val = 7;
				break;
			case 181:
				val = 131;
				break;
			case 182:
				val = 34;
				break;
			case 183:
				val = 58;
				break;
			case 184:
				val = 59;
				break;
			case 185:
				val = 84;
				break;
			case 186:
				val = 78;
				break;
			case 187:
				val = 247;
				break;
			case 188:
				val = 206;
				break;
			case 189:
				val = 117;
				break;
			case 190:
				val = 6;
				break;
			case 191:
				val = 98;
				break;
			case 192:
				val = 154;
				break;
			case 193:
				val = 246;
				break;
			case 194:
				val = 121;
				break;
			case 195:
				val = 130;
				break;
			case 196:
				val = 185;
				break;
			case 197:
				val = 129;
				break;
			case 198:
				val = 169;
				break;
			case 199:
				val = 214;
				break;
			case 200:
				val = 245;
				break;
			case 201:
				val = 231;
				break;
			case 202:
				val = 79;
				break;
			case 203:
				val = 71;
				break;
			case 204:
				val = 15;
				break;
			case 205:
				val = 95;
				break;
			case 206:
				val = 254;
				break;
			case 207:
				val = 66;
				break;
			case 208:
				val = 163;
				break;
			case 209:
				val = 74;
				break;
			case 210:
				val = 217;
				break;
			case 211:
				val = 165;
				break;
			case 212:
				val = 237;
				break;
			case 213:
				val = 166;
				break;
			case 214:
				val = 228;
				break;
			case 215:
				val = 218;
				break;
			case 216:
				val = 162;
				break;
			case 217:
				val = 40;
				break;
			case 218:
				val = 57;
				break;
			case 219:
				val = 150;
				break;
			case 220:
				val = 134;
				break;
			case 221:
				val = 135;
				break;
			case 222:
				val = 243;
				break;
			case 223:
				val = 97;
				break;
			case 224:
				val = 104;
				break;
			case 225:
				val = 119;
				break;
			case 226:
				val = 44;
				break;
			case 227:
				val = 9;
				break;
			case 228:
				val = 208;
				break;
			case 229:
				val = 179;
				break;
			case 230:
				val = 140;
				break;
			case 231:
				val = 11;
				break;
			case 232:
				val = 35;
				break;
			case 233:
				val = 70;
				break;
			case 234:
				val = 147;
				break;
			case 235:
				val = 153;
				break;
			case 236:
				val = 3;
				break;
			case 237:
				val = 49;
				break;
			case 238:
				val = 105;
				break;
			case 239:
				val = 21;
				break;
			case 240:
				val = 145;
				break;
			case 241:
				val = 41;
				break;
			case 242:
				val = 220;
				break;
			case 243:
				val = 155;
				break;
			case 244:
				val = 33;
				break;
			case 245:
				val = 233;
				break;
			case 246:
				val = 65;
				break;
			case 247:
				val = 197;
				break;
			case 248:
				val = 161;
				break;
			case 249:
				val = 42;
				break;
			case 250:
				val = 113;
				break;
			case 251:
				val = 90;
				break;
			case 252:
				val = 227;
				break;
			case 253:
				val = 19;
				break;
			case 254:
				val = 61;
				break;
			default:
				val = 190;
				break;
			}
			int x1 = (j & 0xff) - val;
			if (x1 < 0) {
				x1 += 256;
			}
			int x2 = ((j & 0xffff) >>> 8) - val;
			if (x2 < 0) {
				x2 += 256;
			}
			// Even and odd positions use separate keys. After each character is decoded, its key
			// is rotated right by three within eight bits and XORed with the decoded character, so
			// every output depends on those before it.
			for (int k = 0; k < chars2.length; ++k) {
				if (k % 2 == 0) {
					chars2[k] = (char) (chars2[k] ^ x1);
					x1 = (((x1 >>> 3) | (x1 << 5)) ^ chars2[k]) & 0xff;
				} else {
					chars2[k] = (char) (chars2[k] ^ x2);
					x2 = (((x2 >>> 3) | (x2 << 5)) ^ chars2[k]) & 0xff;
				}
			}
			decodedStrings[i] = new String(chars2).intern();
		}
		return decodedStrings[i];
	}

	/**
	 * Raw table filled by the static initializer; decodeText reads entries from it by index.
	 */
	private final static String[] encodedStrings;

	/**
	 * Lazily filled cache parallel to encodedStrings; a null slot means that entry has not been
	 * decoded yet.
	 */
	private final static String[] decodedStrings;

}
