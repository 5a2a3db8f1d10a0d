/*
 * Routes subscription requests from a streaming data server to handlers chosen by item name: an
 * events collector, server-info snapshots, a command subscriber and an item subscriber bound
 * through BindState, a socket-info snapshot for items that start with a prefix, and four families
 * of log handlers registered with the appender bridge. subscribe and unsubscribe are synchronized
 * and share the collector field and the subscriptions map, so handlers are created and removed one
 * call at a time per adapter. Every item name and error text comes from decodeString, which
 * decodes entries of a static table built in the static block and caches each result. That block
 * also compiles three patterns and reads the enabled flag, which package-level getters expose to
 * other classes.
 */
package com.soldanor.dataprovider;

import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.dispatch2.BindState;
import com.soldanor.dispatch2.KextHolder;
import com.soldanor.init.ConfigReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The class implements SmartDataProvider, so the server passes a handle with each subscription;
 * this class hands that handle to the handler it creates, which uses it with the listener to send
 * updates.
 */
public final class DataAdapter implements SmartDataProvider {
    
    /**
     * Assigned once, at the end of the static block after the string table is filled, with false
     * passed as the last argument to the configuration reader.
     */
    private static final boolean enabled;
    
    /**
     * The three patterns are compiled once in the static block and reached only through the static
     * getters, so every adapter instance shares them.
     */
    private static final Pattern itemPattern;
    private static final Pattern fieldPattern;
    private static final Pattern commandPattern;
    
    private final String adapterName;
    /**
     * Set by setListener and read by getListener; each handler created in subscribe receives the
     * value held at that moment, so a listener set later does not reach handlers that already
     * exist.
     */
    private ItemEventListener listener;
    /**
     * Non-null only while the events-collector item is subscribed; subscribe rejects a second
     * subscription while it is set, and unsubscribe clears it so the item can be subscribed again.
     */
    private ServerInfoPublisher collector = null;
    @SuppressWarnings("unused")
	private MonitorHelper monitorHelper = null;
    
    /**
     * Keys are the exact item strings, and values are of several handler types; each lookup casts
     * to one type, which holds only because each item name is stored with a single handler type.
     */
    private HashMap subscriptions = new HashMap();
    
    /**
     * The name is passed to both the monitor-factory collector and the fallback
     * ServerInfoPublisher, so collectors can tell adapters apart.
     */
    public DataAdapter(String adapterName) {
        this.adapterName = adapterName;
    }
    
    public void init(Map params, File configDir) {

    }
    
    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }
    
    public synchronized void subscribe(String item, boolean isNew) {

    }
    
    /**
     * The item is matched against fixed names in a set order, and the first match does its work.
     * With null flags it returns at once; otherwise it goes on to the later checks and then to the
     * final throw. Handlers for the command and item names are reused when present, while a second
     * subscription to a log item or to the collector fails with a SubscriptionException.
     */
    public synchronized void subscribe(String item, Object handle, boolean isNew) throws SubscriptionException, FailureException {
        // With null flags a handled item returns at once; otherwise the remaining checks still run.
        int[] flags = ServerInfoPublisher.controlFlags();
        // Only one collector may exist per adapter; the null check on the field is what turns a
        // repeated subscription into an exception instead of a replaced collector.
        if (item.equals(decodeString(18390, 7100))) {
            if (collector != null)
                throw new SubscriptionException(decodeString(18380, 4524));
            // Both the holder's kext and its factory may be missing, and the factory may return
            // null, so each of these three cases falls through to building a plain
            // ServerInfoPublisher.
            KextMonitorFactory monitorFactory = (KextHolder.kext != null ? KextHolder.kext.getMonitorFactory() : null);
            if (monitorFactory != null)
                collector = monitorFactory.createEventsCollector(adapterName, listener, handle);
            if (collector == null)
                collector = new ServerInfoPublisher(adapterName, listener, handle);
            // Registration happens only after a collector is surely non-null, because the null
            // check above guarantees one of the two construction paths produced it.
            EventsRegistry.register(collector);
            if (flags == null)
                return;
        }
        // A one-time push of server info through the listener; nothing is stored, so unsubscribe
        // has no state to undo for this item.
        if (item.equals(decodeString(18398, 14346))) {
            ServerInfoPublisher.sendServerInfo(listener, handle);
            if (flags == null)
                return;
        }
        // An existing command subscriber is kept rather than rejected, so repeated subscriptions
        // rebind the same object to BindState and resend the edition details.
        if (item.equals(decodeString(18372, 10534))) {
            CommandSubscriber cmd = (CommandSubscriber) subscriptions.get(item);
            if (cmd == null) {
                cmd = new CommandSubscriber(this, handle);
                subscriptions.put(item, cmd);
            }
            // BindState holds a single bound command subscriber; unsubscribe binds null to release
            // it.
            BindState.bindCommand(cmd);
            ServerInfoPublisher.sendEditionDetails(listener, handle);
            if (flags == null)
                return;
        }
        if (item.equals(decodeString(18383, 20193))) {
            ItemSubscriber itm = (ItemSubscriber) subscriptions.get(item);
            if (itm == null) {
                itm = new ItemSubscriber(this, handle);
                subscriptions.put(item, itm);
            }
            BindState.bindItem(itm);
            ServerInfoPublisher.sendClientLibVersions(listener, handle);
            if (flags == null)
                return;
        }
        // Prefix match: the text after the prefix names a server socket, and its info is sent once
        // with no stored state.
        if (item.startsWith(decodeString(18378, 10054))) {
            // The socket name is taken by cutting as many leading characters as the length of the
            // decoded string at table index 33 (18421 ^ 18388 = 33), the same string that
            // unsubscribe and isSnapshotAvailable test as a prefix.
            String serverSocketName = item.substring(decodeString(18421, -13761).length());
            ServerInfoPublisher.sendServerSocketInfo(serverSocketName, listener, handle);
            if (flags == null)
                return;
        }
        // Each of the four log families accepts two item names that share one handler type; the
        // boolean passed to the handler is true only for one specific name, which picks the
        // handler's variant.
        if (item.equals(decodeString(18370, -6900)) || item.equals(decodeString(18399, 23982))) {
            LogFeedHandler feedHandler = (LogFeedHandler) subscriptions.get(item);
            // Log items allow one subscription at a time; a handler already in the map means the
            // item is active, so the call fails before a second listener is added to the bridge.
            if (feedHandler != null)
                throw new SubscriptionException(decodeString(18394, 21970));
            boolean variant = (item.equals(decodeString(18368, 29735)) ? true : false);
            feedHandler = new LogFeedHandler(this, handle, variant);
            subscriptions.put(item, feedHandler);
            // The handler is stored in the map before it is added to the bridge singleton, so
            // unsubscribe can always find the handler it must remove from the bridge.
            ProducerAppenderBridge.getMyInstance().addListener(feedHandler);
            if (flags == null)
                return;
        }
        // Same pattern as the feed handlers: reject a duplicate, choose the variant by name, store
        // the handler, then register it with the appender bridge.
        if (item.equals(decodeString(18382, 11036)) || item.equals(decodeString(18396, 30409))) {
            LogStreamHandler streamHandler = (LogStreamHandler) subscriptions.get(item);
            if (streamHandler != null)
                throw new SubscriptionException(decodeString(18394, 21970));
            boolean variant = (item.equals(decodeString(18369, 10425)) ? true : false);
            streamHandler = new LogStreamHandler(this, handle, variant);
            subscriptions.put(item, streamHandler);
            ProducerAppenderBridge.getMyInstance().addListener(streamHandler);
            if (flags == null)
                return;
        }
        // Tail handlers follow the same reject, store, then register order as the other log
        // families.
        if (item.equals(decodeString(18391, 170)) || item.equals(decodeString(18393, 26333))) {
            LogTailHandler tailHandler = (LogTailHandler) subscriptions.get(item);
            if (tailHandler != null)
                throw new SubscriptionException(decodeString(18394, 21970));
            boolean variant = (item.equals(decodeString(18388, 24518)) ? true : false);
            tailHandler = new LogTailHandler(this, handle, variant);
            subscriptions.put(item, tailHandler);
            ProducerAppenderBridge.getMyInstance().addListener(tailHandler);
            if (flags == null)
                return;
        }
        // Relay handlers follow the same order; the four blocks differ only in handler type and in
        // the names they compare.
        if (item.equals(decodeString(18387, -18589)) || item.equals(decodeString(18392, -24164))) {
            LogRelayHandler relayHandler = (LogRelayHandler) subscriptions.get(item);
            if (relayHandler != null)
                throw new SubscriptionException(decodeString(18394, 21970));
            boolean variant = (item.equals(decodeString(18385, 2318)) ? true : false);
            relayHandler = new LogRelayHandler(this, handle, variant);
            subscriptions.put(item, relayHandler);
            ProducerAppenderBridge.getMyInstance().addListener(relayHandler);
            if (flags == null)
                return;
        }
        // Reached by any unmatched item, and also by a matched one when flags are non-null, so in
        // that mode a subscribe throws even after its side effects took effect; the message ends
        // with the item text.
        throw new SubscriptionException(decodeString(18373, 19112) + item);
    }
    
    /**
     * Mirrors subscribe but mostly matches by prefix. A missing collector or log handler throws,
     * an absent command or item subscriber does not, and two items return at once whatever the
     * flags. The command branch here tests a prefix, unlike the exact match in subscribe.
     */
    public synchronized void unsubscribe(String item) throws SubscriptionException, FailureException {
        // With null flags a handled item returns at once; otherwise the remaining checks still run.
        int[] flags = ServerInfoPublisher.controlFlags();
        // A collector that was never created makes this throw, so each collector unsubscribe must
        // follow a collector subscribe.
        if (item.equals(decodeString(18377, -20224))) {
            if (collector == null)
                throw new SubscriptionException(decodeString(18394, 21970));
            // enable is called on the collector just before the field is cleared; after that this
            // adapter no longer holds it, and the next subscribe builds a new one.
            collector.enable();
            collector = null;
            if (flags == null)
                return;
        }
        // This item keeps no state, so it returns right away even when flags are non-null.
        if (item.equals(decodeString(18374, 14510))) {
            return;
        }
        // Removal is tolerant: an absent subscriber is skipped, and BindState is still unbound.
        if (item.equals(decodeString(18395, -10563))) {
            ItemSubscriber itm = (ItemSubscriber) subscriptions.get(item);
            if (itm != null)
                subscriptions.remove(item);
            // Binding null clears the item subscriber that subscribe bound, so later events reach
            // no stale subscriber.
            BindState.bindItem(null);
            if (flags == null)
                return;
        }
        // Same tolerant removal as above, for the command subscriber.
        if (item.startsWith(decodeString(18389, -10675))) {
            CommandSubscriber cmd = (CommandSubscriber) subscriptions.get(item);
            if (cmd != null)
                subscriptions.remove(item);
            BindState.bindCommand(null);
            if (flags == null)
                return;
        }
        // The socket-info prefix stores nothing in subscribe, so its unsubscribe returns with no
        // work.
        if (item.startsWith(decodeString(18421, -13761))) {
            return;
        }
        // Log handlers must exist to be removed; a missing one throws, so a double unsubscribe
        // fails the second time.
        if (item.startsWith(decodeString(18381, -29327))) {
            LogFeedHandler feedHandler = (LogFeedHandler) subscriptions.get(item);
            if (feedHandler == null)
                throw new SubscriptionException(decodeString(18394, 21970));
            // The handler is removed from the bridge before it leaves the map, the reverse of the
            // order used in subscribe.
            ProducerAppenderBridge.getMyInstance().removeListener(feedHandler);
            subscriptions.remove(item);
            if (flags == null)
                return;
        }
        if (item.startsWith(decodeString(18379, -4740))) {
            LogStreamHandler streamHandler = (LogStreamHandler) subscriptions.get(item);
            if (streamHandler == null)
                throw new SubscriptionException(decodeString(18394, 21970));
            ProducerAppenderBridge.getMyInstance().removeListener(streamHandler);
            subscriptions.remove(item);
            if (flags == null)
                return;
        }
        if (item.startsWith(decodeString(18375, 3907))) {
            LogTailHandler tailHandler = (LogTailHandler) subscriptions.get(item);
            if (tailHandler == null)
                throw new SubscriptionException(decodeString(18394, 21970));
            ProducerAppenderBridge.getMyInstance().removeListener(tailHandler);
            subscriptions.remove(item);
            if (flags == null)
                return;
        }
        if (item.startsWith(decodeString(18376, -14863))) {
            LogRelayHandler relayHandler = (LogRelayHandler) subscriptions.get(item);
            if (relayHandler == null)
                throw new SubscriptionException(decodeString(18394, 21970));
            ProducerAppenderBridge.getMyInstance().removeListener(relayHandler);
            subscriptions.remove(item);
            if (flags == null)
                return;
        }
        // Any item that reaches this point, matched or not, fails with its text appended to the
        // message.
        throw new SubscriptionException(decodeString(18386, -1914) + item);
    }

    /**
     * True only for the two items whose subscribe sends a one-time push and whose unsubscribe
     * returns at once; every other item reports no snapshot.
     */
    public boolean isSnapshotAvailable(String item) {
        if (item.equals(decodeString(18374, 14510)))
            return true;
        if (item.startsWith(decodeString(18421, -13761)))
            return true;
        return false;
    }
    // flag read from the configuration when the class is loaded
    static boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Static and package-level so that handlers holding a DataAdapter reference can read its
     * current listener without a public getter.
     */
    static ItemEventListener getListener(DataAdapter adapter) {
        return adapter.listener;
    }
    
    /**
     * Shared across instances; the pattern comes from the decoded table entry compiled in the
     * static block.
     */
    static Pattern getCommandPattern() {
        return commandPattern;
    }
    
    static Pattern getItemPattern() {
        return itemPattern;
    }
    
    static Pattern getFieldPattern() {
        return fieldPattern;
    }
	
	private static SubscriptionException rethrow(SubscriptionException e) {
		return e;
	}
    
	// Custom string decryptor.
	private static String decodeString(int key, int seed) {
		
		// Table index.
		key = (key ^ 18388) & 0xFFFF;
		
		// Maps the key to a table index with (key ^ 18388) & 0xFFFF, returns "" for a missing
		// entry, and otherwise decodes the entry once and caches it by index. For example 18390 ^
		// 18388 = 2. The index must fall in 0..33, and a non-null entry must be non-empty, since
		// its first char is read. The cache ignores the seed, so after the first decode any seed
		// returns the same cached string for that index.
		if (strings[key] == null) {
			return "";
		}
		// Check the cache.
		if (internedCache[key] == null) {
			
			// Initialize the char array.
			char[] chars = strings[key].toCharArray();
			
			// Get the added value from the low byte of the first char.
			int addedValue;
			// The low byte of the first char picks a value from 0 to 255 from this table; any low
			// byte of 255 falls to the default.
			switch (chars[0] & 0xff) {
				
				// Switch table.
				case 0: addedValue = 60; break;
				case 1: addedValue = 227; break;
				case 2: addedValue = 250; break;
				case 3: addedValue = 56; break;
				case 4: addedValue = 241; break;
				case 5: addedValue = 49; break;
				case 6: addedValue = 185; break;
				case 7: addedValue = 136; break;
				case 8: addedValue = 176; break;
				case 9: addedValue = 204; break;
				case 10: addedValue = 145; break;
				case 11: addedValue = 191; break;
				case 12: addedValue = 37; break;
				case 13: addedValue = 81; break;
				case 14: addedValue = 195; break;
				case 15: addedValue = 55; break;
				case 16: addedValue = 235; break;
				case 17: addedValue = 201; break;
				case 18: addedValue = 31; break;
				case 19: addedValue = 171; break;
				case 20: addedValue = 115; break;
				case 21: addedValue = 47; break;
				case 22: addedValue = 104; break;
				case 23: addedValue = 173; break;
				case 24: addedValue = 57; break;
				case 25: addedValue = 229; break;
				case 26: addedValue = 75; break;
				case 27: addedValue = 98; break;
				case 28: addedValue = 25; break;
				case 29: addedValue = 172; break;
				case 30: addedValue = 73; break;
				case 31: addedValue = 186; break;
				case 32: addedValue = 109; break;
				case 33: addedValue = 102; break;
				case 34: addedValue = 144; break;
				case 35: addedValue = 187; break;
				case 36: addedValue = 113; break;
				case 37: addedValue = 28; break;
				case 38: addedValue = 66; break;
				case 39: addedValue = 82; break;
				case 40: addedValue = 7; break;
				case 41: addedValue = 177; break;
				case 42: addedValue = 199; break;
				case 43: addedValue = 251; break;
				case 44: addedValue = 121; break;
				case 45: addedValue = 150; break;
				case 46: addedValue = 11; break;
				case 47: addedValue = 214; break;
				case 48: addedValue = 234; break;
				case 49: addedValue = 128; break;
				case 50: addedValue = 249; break;
				case 51: addedValue = 89; break;
				case 52: addedValue = 48; break;
				case 53: addedValue = 153; break;
				case 54: addedValue = 5; break;
				case 55: addedValue = 124; break;
				case 56: addedValue = 67; break;
				case 57: addedValue = 197; break;
				case 58: addedValue = 213; break;
				case 59: addedValue = 116; break;
				case 60: addedValue = 40; break;
				case 61: addedValue = 18; break;
				case 62: addedValue = 162; break;
				case 63: addedValue = 118; break;
				case 64: addedValue = 131; break;
				case 65: addedValue = 42; break;
				case 66: addedValue = 228; break;
				case 67: addedValue = 120; break;
				case 68: addedValue = 200; break;
				case 69: addedValue = 232; break;
				case 70: addedValue = 23; break;
				case 71: addedValue = 139; break;
				case 72: addedValue = 179; break;
				case 73: addedValue = 247; break;
				case 74: addedValue = 140; break;
				case 75: addedValue = 33; break;
				case 76: addedValue = 79; break;
				case 77: addedValue = 126; break;
				case 78: addedValue = 135; break;
				case 79: addedValue = 157; break;
				case 80: addedValue = 231; break;
				case 81: addedValue = 80; break;
				case 82: addedValue = 244; break;
				case 83: addedValue = 159; break;
				case 84: addedValue = 101; break;
				case 85: addedValue = 74; break;
				case 86: addedValue = 198; break;
				case 87: addedValue = 193; break;
				case 88: addedValue = 103; break;
				case 89: addedValue = 163; break;
				case 90: addedValue = 22; break;
				case 91: addedValue = 83; break;
				case 92: addedValue = 161; break;
				case 93: addedValue = 17; break;
				case 94: addedValue = 30; break;
				case 95: addedValue = 202; break;
				case 96: addedValue = 224; break;
				case 97: addedValue = 58; break;
				case 98: addedValue = 78; break;
				case 99: addedValue = 53; break;
				case 100: addedValue = 36; break;
				case 101: addedValue = 138; break;
				case 102: addedValue = 84; break;
				case 103: addedValue = 95; break;
				case 104: addedValue = 93; break;
				case 105: addedValue = 35; break;
				case 106: addedValue = 184; break;
				case 107: addedValue = 4; break;
				case 108: addedValue = 209; break;
				case 109: addedValue = 215; break;
				case 110: addedValue = 192; break;
				case 111: addedValue = 181; break;
				case 112: addedValue = 34; break;
				case 113: addedValue = 146; break;
				case 114: addedValue = 190; break;
				case 115: addedValue = 69; break;
				case 116: addedValue = 105; break;
				case 117: addedValue = 133; break;
				case 118: addedValue = 63; break;
				case 119: addedValue = 253; break;
				case 120: addedValue = 85; break;
				case 121: addedValue = 12; break;
				case 122: addedValue = 24; break;
				case 123: addedValue = 20; break;
				case 124: addedValue = 59; break;
				case 125: addedValue = 16; break;
				case 126: addedValue = 54; break;
				case 127: addedValue = 143; break;
				case 128: addedValue = 156; break;
				case 129: addedValue = 70; break;
				case 130: addedValue = 155; break;
				case 131: addedValue = 226; break;
				case 132: addedValue = 127; break;
				case 133: addedValue = 72; break;
				case 134: addedValue = 165; break;
				case 135: addedValue = 19; break;
				case 136: addedValue = 108; break;
				case 137: addedValue = 3; break;
				case 138: addedValue = 117; break;
				case 139: addedValue = 1; break;
				case 140: addedValue = 216; break;
				case 141: addedValue = 152; break;
				case 142: addedValue = 29; break;
				case 143: addedValue = 137; break;
				case 144: addedValue = 130; break;
				case 145: addedValue = 167; break;
				case 146: addedValue = 225; break;
				case 147: addedValue = 236; break;
				case 148: addedValue = 219; break;
				case 149: addedValue = 218; break;
				case 150: addedValue = 52; break;
				case 151: addedValue = 100; break;
				case 152: addedValue = 119; break;
				case 153: addedValue = 160; break;
				case 154: addedValue = 203; break;
				case 155: addedValue = 91; break;
				case 156: addedValue = 158; break;
				case 157: addedValue = 97; break;
				case 158: addedValue = 240; break;
				case 159: addedValue = 166; break;
				case 160: addedValue = 14; break;
				case 161: addedValue = 205; break;
				case 162: addedValue = 26; break;
				case 163: addedValue = 39; break;
				case 164: addedValue = 164; break;
				case 165: addedValue = 217; break;
				case 166: addedValue = 45; break;
				case 167: addedValue = 148; break;
				case 168: addedValue = 238; break;
				case 169: addedValue = 180; break;
				case 170: addedValue = 86; break;
				case 171: addedValue = 9; break;
				case 172: addedValue = 243; break;
				case 173: addedValue = 233; break;
				case 174: addedValue = 15; break;
				case 175: addedValue = 68; break;
				case 176: addedValue = 175; break;
				case 177: addedValue = 87; break;
				case 178: addedValue = 2; break;
				case 179: addedValue = 147; break;
				case 180: addedValue = 221; break;
				case 181: addedValue = 207; break;
				case 182: addedValue = 196; break;
				case 183: addedValue = 106; break;
				case 184: addedValue = 99; break;
				case 185: addedValue = 245; break;
				case 186: addedValue = 230; break;
				case 187: addedValue = 77; break;
				case 188: addedValue = 248; break;
				case 189: addedValue = 62; break;
				case 190: addedValue = 96; break;
				case 191: addedValue = 44; break;
				case 192: addedValue = 8; break;
				case 193: addedValue = 132; break;
				case 194: addedValue = 220; break;
				case 195: addedValue = 111; break;
				case 196: addedValue = 129; break;
				case 197: addedValue = 211; break;
				case 198: addedValue = 46; break;
				case 199: addedValue = 13; break;
				case 200: addedValue = 123; break;
				case 201: addedValue = 178; break;
				case 202: addedValue = 0; break;
				case 203: addedValue = 125; break;
				case 204: addedValue = 107; break;
				case 205: addedValue = 246; break;
				case 206: addedValue = 212; break;
				case 207: addedValue = 50; break;
				case 208: addedValue = 252; break;
				case 209: addedValue = 112; break;
				case 210: addedValue = 237; break;
				case 211: addedValue = 64; break;
				case 212: addedValue = 183; break;
				case 213: addedValue = 6; break;
				case 214: addedValue = 92; break;
				case 215: addedValue = 142; break;
				case 216: addedValue = 182; break;
				case 217: addedValue = 94; break;
				case 218: addedValue = 206; break;
				case 219: addedValue = 41; break;
				case 220: addedValue = 21; break;
				case 221: addedValue = 71; break;
				case 222: addedValue = 10; break;
				case 223: addedValue = 239; break;
				case 224: addedValue = 90; break;
				case 225: addedValue = 149; break;
				case 226: addedValue = 65; break;
				case 227: addedValue = 170; break;
				case 228: addedValue = 151; break;
				case 229: addedValue = 51; break;
				case 230: addedValue = 38; break;
				case 231: addedValue = 174; break;
				case 232: addedValue = 254; break;
				case 233: addedValue = 210; break;
				case 234: addedValue = 32; break;
				case 235: addedValue = 114; break;
				case 236: addedValue = 255; break;
				case 237: addedValue = 154; break;
				case 238: addedValue = 194; break;
				case 239: addedValue = 110; break;
				case 240: addedValue = 169; break;
				case 241: addedValue = 208; break;
				case 242: addedValue = 223; break;
				case 243: addedValue = 222; break;
				case 244: addedValue = 188; break;
				case 245: addedValue = 134; break;
				case 246: addedValue = 61; break;
				case 247: addedValue = 189; break;
				case 248: addedValue = 76; break;
				case 249: addedValue = 168; break;
				case 250: addedValue = 122; break;
				case 251: addedValue = 88; break;
				case 252: addedValue = 141; break;
				case 253: addedValue = 43; break;
				case 254: addedValue = 27; break;
				default: addedValue = 242; break;
			}
			
			// Extract the hash keys from the seed.
			int hashKey1 = (seed & 0xff) - addedValue;
			// The seed's low byte minus the chosen value is wrapped into 0..255; for example, a
			// low byte of 10 with a chosen value of 60 gives -50, which becomes 206.
			if (hashKey1 < 0) hashKey1 += 256;
			// Bits 8 to 15 of the seed give the second key in the same way; masking with 0xffff
			// first keeps a negative seed from bringing in high bits.
			int hashKey2 = ((seed & 0xffff) >>> 8) - addedValue;
			if (hashKey2 < 0) hashKey2 += 256;
			
			// Decode the chars.
			for (int i = 0; i<chars.length; i++) {
				// Even positions use the first key and odd positions the second, so each key moves
				// forward on its own sequence of chars.
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ hashKey1);
					// Each key is updated from the char just decoded and from itself rotated
					// within 8 bits ((k << 5 | k >>> 3) & 0xff), so every char depends on all the
					// earlier chars at the same parity.
					hashKey1 = (chars[i] ^ (hashKey1 << 5 | hashKey1 >>> 3)) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ hashKey2);
					hashKey2 = (chars[i] ^ (hashKey2 << 5 | hashKey2 >>> 3)) & 0xff;
				}
			}
			
			// Intern the decoded string into the cache and return.
			internedCache[key] = new String(chars).intern();
		}
		// Later calls with the same index return this interned instance without decoding again.
		return internedCache[key];
	}
	
	// Encoded strings and the cache of their decoded forms.
	private static final String[] strings = new String[34];
	/**
	 * Declared before the static block so that both arrays exist when the block calls
	 * decodeString; field initializers and static blocks run in textual order.
	 */
	private static final String[] internedCache = new String[34];
	
	// Fill the string array, then initialize the values that depend on it.
	static {
		// Each group string holds chunks back to back: the first chunk's length is set before the
		// loop, and each later chunk is preceded by one char that gives its length. Each chunk is
		// XORed position by position and stored in the next free slot of strings, so both groups
		// together must fit in 34 slots.
		String strExpr;
		int chunkLen, exprLen, strIdx, chunkIdx, groupKey;
		boolean lastGroup;
		strIdx = 0;
		strExpr = "";
		chunkLen = 18;
		groupKey = 20;
		lastGroup = false;
		// The outer loop runs one time per group; lastGroup ends it after the second.
		while (strExpr.length() > 0) {
			exprLen = strExpr.length();
			chunkIdx = -1;
			// chunkIdx starts at -1 so that the first increment points at 0; on later passes the
			// increment skips the length char read below.
			do {
				chunkIdx++;
				// With an initial length of 18, the first chunk covers chars 0 to 17, the length
				// char sits at 18, and the next chunk begins at 19.
				char[] chars = strExpr.substring(chunkIdx, chunkIdx + chunkLen).toCharArray();
				int pos = 0;
				do {
					int mask;
					// The mask repeats every 7 positions; positions 5 and 6 share the same value.
					switch (pos % 7) {
						case 0: mask = 20; break;
						case 1: mask = 104; break;
						case 2: mask = 65; break;
						case 3: mask = 120; break;
						case 4: mask = 8; break;
						case 5: mask = 82; break;
						default: mask = 82; break;
					}
					// Each char is XORed with the group key XORed with the position mask; for
					// example, position 3 in the first group uses 20 ^ 120 = 108.
					chars[pos] = (char) (chars[pos] ^ (groupKey ^ mask));
					pos++;
				} while (pos < chars.length);
				strings[strIdx++] = new String(chars).intern();
				// After this step chunkIdx points at the char that holds the next chunk's length,
				// or past the end when the group is finished.
				chunkIdx += chunkLen;
				if (chunkIdx < exprLen) {
					chunkLen = strExpr.charAt(chunkIdx);
				}
			} while (chunkIdx < exprLen);
			// The first group sets up the second group's string, initial length and key below; the
			// second pass stops here.
			if (lastGroup) {
				break;
			}
			// Second group of encoded strings.
			strExpr = "";
			// The second group starts with a chunk length given as a char value and uses its own
			// group key.
			chunkLen = '^';
			groupKey = 4;
			lastGroup = true;
		}
		// The patterns are compiled only after the table is filled, because they take their source
		// from decodeString.
		itemPattern = Pattern.compile(decodeString(18384, 17502));
		fieldPattern = Pattern.compile(decodeString(18420, -4096));
		commandPattern = Pattern.compile(decodeString(18371, -4383));
		// The config key is decoded from the table too, which is why the enabled flag is set last
		// in the static block rather than in its declaration.
		enabled = ConfigReader.readBoolean(decodeString(18397, -25554), "", false);
	}
}
