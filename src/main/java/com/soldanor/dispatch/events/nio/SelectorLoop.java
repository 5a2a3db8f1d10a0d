package com.soldanor.dispatch.events.nio;

import com.soldanor.util.timing.PollHook;
import com.soldanor.scheduling.TimerService;
import com.soldanor.util.collections.ConnectionQueue;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;
import com.soldanor.dispatch.events.CloseCause;
import com.soldanor.dispatch.events.Phase;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Owns a Selector and runs the select loop, with periodic checks on timed out
 * connections and on connections queued for closing.
 */
public class SelectorLoop {

	/**
	 * Name used for diagnostics.
	 */
	private final String name;

	private final boolean checkTimeouts;

	private final boolean trackPending;

	/**
	 * The selector managed by this loop.
	 */
	private Selector selector;

	/**
	 * Handler informed of stale selections and of closed connections.
	 */
	public final SelectHandler handler;

	/**
	 * Scheduled time for the next periodic check.
	 */
	private long nextCheck = 0;

	/**
	 * Last time a <code>select()</code> was performed.
	 */
	private long lastSelect = 0;

	/**
	 * Connections queued for closing at the next periodic check.
	 */
	private ConnectionQueue pendingSet = new ConnectionQueue();

	/**
	 * Encoded string table and cache of the decoded strings.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// Unpacks the encoded string table.
		String[] table = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 15;
		int position = -1;
		int key = 99;
		boolean lastPart = false;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 18; break;
				case 1: mask = 101; break;
				case 2: mask = 33; break;
				case 3: mask = 29; break;
				case 4: mask = 45; break;
				case 5: mask = 23; break;
				default: mask = 4; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			// Second packed segment.
			packed = "";
			packedLength = packed.length();
			chunkLength = 19;
			position = -1;
			key = 10;
			lastPart = true;
		}
		encodedStrings = table;
		decodedStrings = new String[59];
	}

	/**
	 * How often the periodic check should occur.
	 */
	private static final int checkInterval = ConfigReader.readInt(resolveString(-19013, -5662), 10000);

	/**
	 * Initial delay before the first check and then period of the check task.
	 */
	private static final int scheduleDelay = ConfigReader.readInt(resolveString(-19015, 23191), 2500);

	/**
	 * Logger for exceptions at severe level.
	 */
	private static final Logger errorLog = Logger.get(resolveString(-19027, 30994));
	private static final Logger logger = Logger.create(resolveString(-19055, 17309),
			resolveString(-19037, -24380), resolveString(-19062, 8895));

	/**
	 * Logger for the periodic checks.
	 */
	private static final Logger traceLog = Logger.create(resolveString(-19068, -26107),
			resolveString(-19026, 29127), resolveString(-19054, 17559));

	/**
	 * Logger for the key summaries.
	 */
	private static final Logger keysLog = Logger.create(resolveString(-19068, -26107),
			resolveString(-19063, -23141), resolveString(-19057, 25808));

	/**
	 * Logger for the loop statistics.
	 */
	private static final Logger stateLog = Logger.create(resolveString(-19068, -26107),
			resolveString(-19058, -32104), resolveString(-19054, 17559));

	/**
	 * Timer running the periodic check task.
	 */
	private static final TimerService timer = new TimerService(resolveString(-19031, -31785));

	/**
	 * Creates a loop manager with a newly opened selector.
	 *
	 * @param name
	 *            The name used to identify this loop in diagnostics.
	 * @param handler
	 *            The handler informed of stale selections and closed connections.
	 * @param checkTimeouts
	 *            If true, the timeouts of the connections will be periodically
	 *            checked and timed out connections closed.
	 * @param trackPending
	 *            If true, this loop will include a set of connections whose
	 *            closing is scheduled.
	 */
	public SelectorLoop(String name, SelectHandler handler, boolean checkTimeouts, boolean trackPending)
			throws IOException {
		this.name = name;
		this.selector = Selector.open();

		this.handler = handler;
		this.checkTimeouts = checkTimeouts;
		this.trackPending = trackPending;

		nextCheck = System.currentTimeMillis() + checkInterval;

		// Schedule periodic activities executed by the timer service.
		timer.schedule(new CheckTask(this), scheduleDelay, scheduleDelay);
	}

	/**
	 * Returns the selector managed by this loop.
	 *
	 * @return The selector.
	 */
	public Selector getSelector() {
		return selector;
	}

	/**
	 * Performs one select on the managed selector and, once per check interval,
	 * closes timed out connections and those queued in the pending set.
	 *
	 * @param stats
	 *            the statistics to update, or null.
	 * @param listener
	 *            notified of closed connections, or null.
	 * @param hook
	 *            notified of the time elapsed since the previous select.
	 * @return The number of ready keys.
	 * @throws IOException
	 *             if the select operation fails.
	 */
	public int selectOnce(LoopStats stats, CloseListener listener, PollHook hook) throws IOException {
		long now = System.currentTimeMillis();
		if (stateLog.isDisabled())
			stats = null;

		// Diagnostics on time spent since the last select.
		if (lastSelect != 0) {
			hook.onPoll(now - lastSelect, now, this);

			if (stats != null) {
				long waitTime = now - lastSelect;
				stats.waitTime += waitTime;
				if (waitTime > stats.maxWait)
					stats.maxWait = waitTime;
			}
		} else if (stats != null) {
			stats.resetInterval(now);
		}

		// ------ Start select operation ------

		int keysBefore = selector.keys().size();

		int ready = selector.select();

		int keysAfter = selector.keys().size();

		// Key summary, only when a listener is given.
		if (listener != null)
			logKeys(true, name, keysLog);

		if (keysAfter < keysBefore) {
			// Some keys have been cancelled while waiting.
			if (ready == 0 && handler != null)
				handler.dirty = true;
		} else if (keysAfter > keysBefore)
			logger.debug(resolveString(-19030, -26217));

		if (Thread.interrupted()) {
			logger.debug(resolveString(-19024, 6798));
			if (ready == 0 && handler != null)
				handler.dirty = true;
		}

		lastSelect = System.currentTimeMillis();

		if (stats != null) {
			stats.selectCount++;
			stats.keyCount += selector.keys().size();

			// This is the actual select cycle time.
			long cycleTime = lastSelect - now;
			if (cycleTime > stats.maxCycle)
				stats.maxCycle = cycleTime;

			if (ready == 0)
				stats.idleSelects++;

			// Report interval
			if (lastSelect - stats.lastReport > 1000) {
				stats.report(stateLog, lastSelect, true);
				stats.resetInterval(lastSelect);
			}
		}

		// ------ Periodic checks ------

		if (!checkTimeouts && !trackPending)
			return ready;

		if (lastSelect < nextCheck)
			return ready;

		// --- Timeout and invalid key checks ---

		Iterator<SelectionKey> i = selector.keys().iterator();
		SelectionKey sk;
		int count = 0;
		int removed = 0;
		boolean dirty = false;
		Connection conn;
		ConnectionQueue newPendingSet = null;

		if (trackPending)
			newPendingSet = new ConnectionQueue();

		traceLog.debug(resolveString(-19039, -27571));

		while (i.hasNext()) {
			count++;

			sk = i.next();

			Object attach = sk.attachment();

			if (attach instanceof Connection) {
				conn = (Connection) attach;

				try {
					if (!sk.isValid()) {
						Logger.log(logger, LogLevel.WARN, resolveString(-19046, 6671) + getOperation(sk)
								+ resolveString(-19038, -5872) + conn, conn.getSocket());
						conn.setCloseCause(new CloseCause(getOperation(sk) + resolveString(-19061, -176)));
					} else if (checkTimeouts && conn.isTimedOut(lastSelect)) {
						KeyKind kind = getOperation(sk);
						Readiness readiness = Readiness.of(kind);

						if (logger.isEnabled()) {
							if (readiness.phase() == Phase.ACTIVE.code()) {
								Logger.log(logger, LogLevel.INFO, resolveString(-19044, 10010) + kind
										+ resolveString(-19033, -660) + conn, conn.getSocket());
							} else {
								Logger.log(logger, LogLevel.DEBUG, resolveString(-19071, 31350) + kind
										+ resolveString(-19038, -5872) + conn, conn.getSocket());
							}
						}

						conn.setCloseCause(readiness);

						conn.close(null, false);
					} else {
						// Still alive: carry it over to the new pending set.
						if (trackPending)
							moveToSet(conn, newPendingSet);
						continue;
					}

					if (trackPending)
						detach(conn);

					if (listener != null)
						listener.closed(conn.getInfo());
				} catch (Throwable t) {
					errorLog.error(resolveString(-19020, -25657) + getOperation(sk) + resolveString(-19034, 32480),
							t);
				}

				sk.cancel();

				removed++;
			} else {
				// A key with no connection attached is discarded.
				KeyKind kind = getOperation(sk);

				sk.cancel();

				dirty = true;

				Logger.log(logger, LogLevel.WARN,
						resolveString(-19025, -3082) + kind + resolveString(-19022, -2961), null);
			}
		}

		if (listener != null)
			stateLog.info(resolveString(-19009, 30944) + count + resolveString(-19072, -17137) + removed
					+ resolveString(-19059, 3656));

		boolean needsRekey = removed > 0 || dirty;

		if (needsRekey) {
			selector.selectedKeys().clear();

			ready = selector.selectNow();

			if (handler != null) {
				handler.handled += removed;

				if (ready == 0)
					handler.dirty = true;
			}
		}

		// --- Pending connection checks ---

		if (trackPending) {
			traceLog.debug(resolveString(-19042, 15342));

			Connection cc;
			Socket sock;
			removed = 0;

			while (!pendingSet.isEmpty()) {
				cc = (Connection) pendingSet.poll();

				try {
					sock = cc.getSocket();

					if (cc.isClosed()) {
						if (cc.hasCloseCause()) {
							Logger.log(logger, LogLevel.INFO, resolveString(-19035, -15943), sock);
						} else {
							Logger.log(logger, LogLevel.INFO, resolveString(-19043, -23688), sock);
						}
					} else {
						if (sock != null && sock.getInetAddress() != null) {
							Logger.log(logger, LogLevel.WARN, resolveString(-19016, -558), sock);
						} else {
							Logger.log(logger, LogLevel.DEBUG, resolveString(-19041, 21445), sock);
						}

						cc.setCloseCause(new CloseCause(resolveString(-19011, 22555)));

						cc.close(null, false);
					}

					if (listener != null)
						listener.closed(cc.getInfo());
				} catch (Throwable t) {
					errorLog.error(resolveString(-19040, -28313), t);
				}

				removed++;
			}

			if (handler != null && removed > 0)
				handler.handled += removed;

			pendingSet = newPendingSet;
		}

		// --- ------- ---

		nextCheck += checkInterval;

		if (stats != null)
			stats.flush();

		return ready;
	}

	/**
	 * Returns the kind of I/O operation the given key is interested in.
	 *
	 * @param sk
	 *            The key used to infer the operation.
	 * @return The operation registered.
	 */
	private static KeyKind getOperation(SelectionKey sk) {
		try {
			int ops = sk.interestOps();

			if ((ops & SelectionKey.OP_READ) != 0)
				return KeyKind.read;

			if ((ops & SelectionKey.OP_WRITE) != 0)
				return KeyKind.write;

			if (ops != 0)
				return KeyKind.accept;

			return KeyKind.unknown;
		} catch (CancelledKeyException cke) {
			return KeyKind.cancelled;
		}
	}

	/**
	 * Replaces the selector with a new one, registering there the channels of the
	 * current keys. Connections that cannot be registered again are closed.
	 *
	 * @param listener
	 *            The listener to receive a notification of closed connections.
	 */
	public void rebuildSelector(CloseListener listener) {
		logger.debug(resolveString(-19066, 30628));

		// --- Create a new selector or backout ---

		Selector newSelector;
		try {
			newSelector = Selector.open();
			selector.selectNow();
		} catch (IOException ioe) {
			selector.selectedKeys().clear();
			logger.error(resolveString(-19036, 24438), ioe);
			return;
		} catch (RuntimeException | Error e) {
			selector.selectedKeys().clear();
			logger.error(resolveString(-19023, 18312), e);
			return;
		}

		// --- Transfer existing keys to the new selector ---

		Set<SelectionKey> oldKeys = new HashSet<SelectionKey>(selector.keys());

		logger.debug(resolveString(-19028, 5841) + oldKeys.size() + resolveString(-19069, 16086));

		SelectionKey sk;
		Object attach;
		Connection conn;
		CloseCause cause;
		int ops;

		for (Iterator<SelectionKey> i = oldKeys.iterator(); i.hasNext();) {
			sk = i.next();

			attach = sk.attachment();

			conn = null;

			if (attach instanceof Connection) {
				conn = (Connection) attach;

				Logger.log(logger, LogLevel.INFO, resolveString(-19065, -17802), conn.getSocket());
			} else {
				logger.trace(resolveString(-19021, 10800) + (attach == null ? null : attach.getClass().getName()));
			}

			// The old key is discarded and replaced by the new one.

			try {
				ops = sk.interestOps();

				sk.cancel();

				selector.selectNow();
			} catch (IOException ioe) {
				logger.error(resolveString(-19056, 32643), ioe);

				continue;
			} catch (RuntimeException | Error e) {
				logger.error(resolveString(-19064, -4758), e);

				continue;
			}

			if (conn != null) {
				conn.setKey(sk);

				boolean registered = false;

				try {
					registered = conn.register(newSelector, ops);
				} catch (ClosedChannelException cce) {
					logger.debug(resolveString(-19047, -20592));
				} catch (RuntimeException | Error t) {
					logger.error(resolveString(-19032, 17626), t);
				}

				if (!registered) {
					try {
						cause = new CloseCause(resolveString(-19018, -31168));

						conn.setCloseCause(cause);

						conn.close(null, false);

						if (trackPending)
							detach(conn);

						if (listener != null)
							listener.closed(conn.getInfo());
					} catch (RuntimeException | Error t) {
						errorLog.error(resolveString(-19060, 14775), t);
					}

					if (handler != null)
						handler.handled++;
				}
			}
		}

		// Rebind
		try {
			selector.close();
		} catch (Throwable t) {
			logger.warn(resolveString(-19048, 31136), t);
		}
		selector = newSelector;
	}

	/**
	 * Logs the keys of the selector, reporting invalid keys and keys with no
	 * interest set.
	 *
	 * @param strict
	 *            If true, the total count and each inspected key are not logged.
	 * @param name
	 *            Prefix for the messages.
	 * @param traceLog
	 *            The logger to use.
	 */
	public void logKeys(boolean strict, String name, Logger traceLog) {
		if (!traceLog.isEnabled())
			return;

		try {
			Set<SelectionKey> keys = selector.keys();

			if (!strict)
				traceLog.debug(name + resolveString(-19017, 4771) + keys.size());

			SelectionKey sk;
			SocketChannel client;
			int remote;

			for (Iterator<SelectionKey> i = keys.iterator(); i.hasNext();) {
				sk = i.next();

				client = (SocketChannel) sk.channel();
				remote = client.socket().getPort();

				if (!strict) {
					traceLog.debug(name + resolveString(-19012, 30074) + remote);
				}

				if (!sk.isValid()) {
					traceLog.debug(name + resolveString(-19029, -23081) + remote);
				} else if (sk.interestOps() == 0) {
					traceLog.debug(name + resolveString(-19045, 13667) + remote);
				}
			}
		} catch (RuntimeException | Error e) {
			traceLog.error(name + resolveString(-19067, 11477), e);
		}
	}

	/**
	 * Queues a connection to be closed at the next periodic check.
	 *
	 * @param conn
	 *            The connection to be queued.
	 */
	public void unregister(Connection conn) {
		boolean added = pendingSet.add(conn);

		if (!added) {
			Logger.log(logger, LogLevel.WARN, resolveString(-19010, 13697), conn.getSocket());
		}
	}

	/**
	 * Removes a connection from the pending set.
	 *
	 * @param conn
	 *            the connection to remove.
	 * @return true if the connection was in the pending set.
	 */
	public boolean detach(Connection conn) {
		boolean pending = pendingSet.remove(conn);

		if (pending)
			return true;

		if (conn.isRegistered()) {
			Logger.log(logger, LogLevel.WARN, resolveString(-19019, -16684), conn.getSocket());
		} else {
			Logger.log(logger, LogLevel.WARN, resolveString(-19014, -20791), conn.getSocket());
		}

		return false;
	}

	/**
	 * Moves a connection from the pending set to the given set.
	 *
	 * @param conn
	 *            The connection to be stored.
	 * @param set
	 *            The set where the connection is inserted.
	 */
	private void moveToSet(Connection conn, ConnectionQueue set) {
		detach(conn);

		boolean inserted = set.add(conn);

		if (!inserted) {
			Logger.log(logger, LogLevel.WARN, resolveString(-19070, 25531), conn.getSocket());
		}
	}

	/**
	 * Return the logger used for the periodic checks of this selector loop.
	 *
	 * @return The logger for the periodic checks.
	 */
	static Logger getTraceLog() {
		return traceLog;
	}

	/**
	 * Return the selector currently managed by the given loop.
	 *
	 * @return The selector.
	 */
	static Selector selectorOf(SelectorLoop loop) {
		return loop.selector;
	}

	/**
	 * Return the logger used to report errors.
	 *
	 * @return The error logger.
	 */
	static Logger getErrorLog() {
		return errorLog;
	}

	/**
	 * Decodes an entry of the string table, caching the result.
	 */
	private static String resolveString(int id, int seed) {
		int index = (id ^ 0xffffb5a8) & 0xffff;
		if (decodedStrings[index] == null) {
			if (encodedStrings[index] == null)
				return "";
			char[] chars = encodedStrings[index].toCharArray();
			int offset;
			switch (chars[0] & 0xff) {
			case 0: offset = 106; break;
			case 1: offset = 169; break;
			case 2: offset = 118; break;
			case 3: offset = 141; break;
			case 4: offset = 179; break;
			case 5: offset = 145; break;
			case 6: offset = 254; break;
			case 7: offset = 92; break;
			case 8: offset = 75; break;
			case 9: offset = 245; break;
			case 10: offset = 60; break;
			case 11: offset = 29; break;
			case 12: offset = 95; break;
			case 13: offset = 20; break;
			case 14: offset = 19; break;
			case 15: offset = 189; break;
			case 16: offset = 252; break;
			case 17: offset = 133; break;
			case 18: offset = 178; break;
			case 19: offset = 250; break;
			case 20: offset = 158; break;
			case 21: offset = 39; break;
			case 22: offset = 241; break;
			case 23: offset = 77; break;
			case 24: offset = 55; break;
			case 25: offset = 231; break;
			case 26: offset = 100; break;
			case 27: offset = 69; break;
			case 28: offset = 113; break;
			case 29: offset = 112; break;
			case 30: offset = 102; break;
			case 31: offset = 117; break;
			case 32: offset = 249; break;
			case 33: offset = 152; break;
			case 34: offset = 136; break;
			case 35: offset = 16; break;
			case 36: offset = 61; break;
			case 37: offset = 127; break;
			case 38: offset = 198; break;
			case 39: offset = 228; break;
			case 40: offset = 233; break;
			case 41: offset = 34; break;
			case 42: offset = 170; break;
			case 43: offset = 173; break;
			case 44: offset = 176; break;
			case 45: offset = 126; break;
			case 46: offset = 25; break;
			case 47: offset = 58; break;
			case 48: offset = 79; break;
			case 49: offset = 180; break;
			case 50: offset = 32; break;
			case 51: offset = 105; break;
			case 52: offset = 255; break;
			case 53: offset = 175; break;
			case 54: offset = 64; break;
			case 55: offset = 31; break;
			case 56: offset = 33; break;
			case 57: offset = 138; break;
			case 58: offset = 53; break;
			case 59: offset = 203; break;
			case 60: offset = 44; break;
			case 61: offset = 6; break;
			case 62: offset = 196; break;
			case 63: offset = 171; break;
			case 64: offset = 240; break;
			case 65: offset = 167; break;
			case 66: offset = 123; break;
			case 67: offset = 217; break;
			case 68: offset = 47; break;
			case 69: offset = 97; break;
			case 70: offset = 190; break;
			case 71: offset = 5; break;
			case 72: offset = 208; break;
			case 73: offset = 220; break;
			case 74: offset = 111; break;
			case 75: offset = 161; break;
			case 76: offset = 51; break;
			case 77: offset = 114; break;
			case 78: offset = 21; break;
			case 79: offset = 191; break;
			case 80: offset = 103; break;
			case 81: offset = 71; break;
			case 82: offset = 52; break;
			case 83: offset = 99; break;
			case 84: offset = 98; break;
			case 85: offset = 162; break;
			case 86: offset = 81; break;
			case 87: offset = 46; break;
			case 88: offset = 82; break;
			case 89: offset = 239; break;
			case 90: offset = 155; break;
			case 91: offset = 154; break;
			case 92: offset = 201; break;
			case 93: offset = 238; break;
			case 94: offset = 193; break;
			case 95: offset = 151; break;
			case 96: offset = 65; break;
			case 97: offset = 235; break;
			case 98: offset = 212; break;
			case 99: offset = 89; break;
			case 100: offset = 104; break;
			case 101: offset = 147; break;
			case 102: offset = 18; break;
			case 103: offset = 110; break;
			case 104: offset = 27; break;
			case 105: offset = 200; break;
			case 106: offset = 23; break;
			case 107: offset = 236; break;
			case 108: offset = 120; break;
			case 109: offset = 107; break;
			case 110: offset = 8; break;
			case 111: offset = 59; break;
			case 112: offset = 187; break;
			case 113: offset = 206; break;
			case 114: offset = 17; break;
			case 115: offset = 163; break;
			case 116: offset = 2; break;
			case 117: offset = 84; break;
			case 118: offset = 224; break;
			case 119: offset = 86; break;
			case 120: offset = 101; break;
			case 121: offset = 248; break;
			case 122: offset = 210; break;
			case 123: offset = 149; break;
			case 124: offset = 125; break;
			case 125: offset = 219; break;
			case 126: offset = 186; break;
			case 127: offset = 124; break;
			case 128: offset = 137; break;
			case 129: offset = 91; break;
			case 130: offset = 242; break;
			case 131: offset = 74; break;
			case 132: offset = 37; break;
			case 133: offset = 56; break;
			case 134: offset = 232; break;
			case 135: offset = 207; break;
			case 136: offset = 4; break;
			case 137: offset = 159; break;
			case 138: offset = 251; break;
			case 139: offset = 94; break;
			case 140: offset = 15; break;
			case 141: offset = 7; break;
			case 142: offset = 168; break;
			case 143: offset = 172; break;
			case 144: offset = 146; break;
			case 145: offset = 143; break;
			case 146: offset = 209; break;
			case 147: offset = 73; break;
			case 148: offset = 160; break;
			case 149: offset = 148; break;
			case 150: offset = 135; break;
			case 151: offset = 227; break;
			case 152: offset = 156; break;
			case 153: offset = 78; break;
			case 154: offset = 54; break;
			case 155: offset = 36; break;
			case 156: offset = 184; break;
			case 157: offset = 223; break;
			case 158: offset = 204; break;
			case 159: offset = 230; break;
			case 160: offset = 57; break;
			case 161: offset = 76; break;
			case 162: offset = 246; break;
			case 163: offset = 42; break;
			case 164: offset = 234; break;
			case 165: offset = 48; break;
			case 166: offset = 90; break;
			case 167: offset = 109; break;
			case 168: offset = 38; break;
			case 169: offset = 216; break;
			case 170: offset = 119; break;
			case 171: offset = 26; break;
			case 172: offset = 243; break;
			case 173: offset = 134; break;
			case 174: offset = 183; break;
			case 175: offset = 41; break;
			case 176: offset = 93; break;
			case 177: offset = 213; break;
			case 178: offset = 72; break;
			case 179: offset = 181; break;
			case 180: offset = 202; break;
			case 181: offset = 229; break;
			case 182: offset = 50; break;
			case 183: offset = 150; break;
			case 184: offset = 30; break;
			case 185: offset = 253; break;
			case 186: offset = 164; break;
			case 187: offset = 166; break;
			case 188: offset = 12; break;
			case 189: offset = 83; break;
			case 190: offset = 11; break;
			case 191: offset = 205; break;
			case 192: offset = 14; break;
			case 193: offset = 13; break;
			case 194: offset = 67; break;
			case 195: offset = 131; break;
			case 196: offset = 68; break;
			case 197: offset = 43; break;
			case 198: offset = 45; break;
			case 199: offset = 40; break;
			case 200: offset = 49; break;
			case 201: offset = 66; break;
			case 202: offset = 130; break;
			case 203: offset = 174; break;
			case 204: offset = 87; break;
			case 205: offset = 157; break;
			case 206: offset = 211; break;
			case 207: offset = 128; break;
			case 208: offset = 226; break;
			case 209: offset = 22; break;
			case 210: offset = 35; break;
			case 211: offset = 116; break;
			case 212: offset = 129; break;
			case 213: offset = 222; break;
			case 214: offset = 3; break;
			case 215: offset = 182; break;
			case 216: offset = 244; break;
			case 217: offset = 1; break;
			case 218: offset = 140; break;
			case 219: offset = 225; break;
			case 220: offset = 144; break;
			case 221: offset = 177; break;
			case 222: offset = 194; break;
			case 223: offset = 24; break;
			case 224: offset = 142; break;
			case 225: offset = 0; break;
			case 226: offset = 215; break;
			case 227: offset = 237; break;
			case 228: offset = 121; break;
			case 229: offset = 192; break;
			case 230: offset = 63; break;
			case 231: offset = 9; break;
			case 232: offset = 195; break;
			case 233: offset = 96; break;
			case 234: offset = 10; break;
			case 235: offset = 199; break;
			case 236: offset = 132; break;
			case 237: offset = 115; break;
			case 238: offset = 188; break;
			case 239: offset = 70; break;
			case 240: offset = 88; break;
			case 241: offset = 108; break;
			case 242: offset = 165; break;
			case 243: offset = 221; break;
			case 244: offset = 28; break;
			case 245: offset = 85; break;
			case 246: offset = 197; break;
			case 247: offset = 218; break;
			case 248: offset = 139; break;
			case 249: offset = 80; break;
			case 250: offset = 214; break;
			case 251: offset = 122; break;
			case 252: offset = 153; break;
			case 253: offset = 62; break;
			case 254: offset = 247; break;
			default: offset = 185; break;
			}
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int k = 0; k < chars.length; k++) {
				if (k % 2 == 0) {
					chars[k] = (char) (chars[k] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
				} else {
					chars[k] = (char) (chars[k] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
