/*
 * Gathers server, license-edition, server-socket, client-library and statistics values into
 * string-keyed maps and pushes each map to a subscribed client through
 * ItemEventListener.smartUpdate. An instance acts as a StatisticsConsumer: it reports itself
 * enabled only after enable() is called, and each publishStatistics call turns one snapshot into
 * one update using formatters built in the constructor. The static send methods need no instance;
 * they read the current MBeans from EventsRegistry at call time and send a fresh map each time.
 * sendServerInfo and sendServerSocketInfo pass true as the third smartUpdate argument, while the
 * other senders pass false. Every map key and several fixed values come from decodeString, which
 * reads a static masked table filled once in the class initializer and caches each entry after its
 * first decode.
 */
package com.soldanor.dataprovider;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jmx.EditionDetailsMBean;
import com.soldanor.jmx.ServerMBean;
import com.soldanor.jmx.ServerSocketMBean;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.monitor.StatisticsConsumer;
import com.soldanor.monitor.StatisticsSnapshot;
import com.soldanor.server.runtime.RuntimeInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Special kind of monitor that sends the data about the current server to the client.
 * These data are of 5 kinds:<ul>
 *   <li>Server Info: values available in memory on local host, concerning the current server.</li>
 *   <li>Edition Details: values based on current license.</li>
 *   <li>Server Socket Info: values available in memory on local host, concerning a server socket.</li>
 *   <li>Statistics: values received as a snapshot and sent to the client.</li>
 *   <li>Client Lib Versions: values taken from the current license (one field contains the item name, and an extra field contains an index of the item: important to understand the order of the rows)<ul>
 *    <li>Value taken from the current license: this is basically the max client lib version allowed</li>
 *    <li>Value that depends on the features disabled by configuration.</li>
 *   </ul></li>
 * </ul>
 */
public class ServerInfoPublisher implements StatisticsConsumer {
    /**
     * Name of the item
     */
    private final String itemName;
    /**
     * Whether the item is enabled.
     */
    private boolean enabled;
    
    /**
     * The context to be used to send data.
     */
    private final Object context;    
    /**
     * The format to be used for dates.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Format for some numeric values.
     */
    private DecimalFormat groupingFormat;
    /**
     * Format for other numeric values.
     */
    private DecimalFormat decimalFormat;
    /**
     * The object to be used to send data to the subscribing client.
     */
    private final ItemEventListener listener;

    /**
     * Masked string table, decoded lazily by {@link #decodeString(int, int)}.
     */
    private static final String[] ENCRYPTED;
    /**
     * Cache of the decoded strings.
     */
    private static final String[] DECODED;

    static {
        // Both tables have 170 slots, and decodeString derives indices from its id arguments that
        // must land inside this range; count is the next free slot and keeps rising across both
        // blocks, so the second block's entries follow the first block's.
        String[] table = new String[170];
        int count = 0;
        // The loop body runs only while packedLength is positive; packed holds a block of
        // length-prefixed chunks, and the first chunk's length is given separately in chunkLength
        // rather than read from the block.
        String packed = "";
        int packedLength = "".length();
        // '\r' is the character with code 13, so the first chunk of the first block is 13
        // characters long; each later chunk length is read from the character that follows the
        // previous chunk.
        char chunkLength = '\r';
        // The salt is combined with the per-position mask, so the same position is unmasked
        // differently in the two blocks (15 here, 56 in the second block).
        int salt = 15;
        // Set once the loop switches to the second block, so the break further down ends the loop
        // after exactly two blocks.
        boolean lastBlock = false;
        // pos starts one before the block and is incremented before each substring, which also
        // steps over the length character: with a 13-character first chunk, characters 0 to 12 are
        // read, pos becomes 13, the length is read at 13, and the next chunk starts at 14.
        int pos = -1;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            // A do-while runs at least once, so every chunk is expected to have at least one
            // character; an empty chunk would make chars[0] out of range.
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, so position 8
                // uses the same mask as position 1, namely 62.
                switch (j % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                // XOR is its own inverse, so this single step recovers the character; in the first
                // block, position 0 uses 15 ^ 119, which is 120.
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            // Entries are stored in the order their chunks appear, so a string's slot is fixed by
            // its position across both blocks.
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            // While pos is still inside the block another chunk follows, and the character at pos
            // gives its length.
            if (pos < packedLength) {
                // each chunk is preceded by its length
                chunkLength = packed.charAt(pos);
                continue;
            }
            // Reaching here in the second block means both blocks are done.
            if (lastBlock) {
                break;
            }
            // Resets position, first chunk length (character code 19), salt and flag for the
            // second block; pos returns to -1 for the same reason as in the first block.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0013';
            pos = -1;
            salt = 56;
            lastBlock = true;
        }
        // Decoded values live in a separate array of the same size, so an index valid for
        // ENCRYPTED is valid for DECODED; all DECODED slots start null and are filled by
        // decodeString on first use.
        ENCRYPTED = table;
        DECODED = new String[170];
    }
    
    /**
     * Builds a new publisher,
     * @param itemName the name of the item, it is a sort of topic
     * @param listener the object to be used to send data to the subscribing client
     * @param context the context to be used to send data
     */
    public ServerInfoPublisher(String itemName, ItemEventListener listener, Object context) {
        // No validation is done here; a null listener only fails later, when a publish call
        // reaches smartUpdate.
        this.itemName = itemName;        
        this.context = context;        
        // The date pattern is a masked table entry; this format is also the lock object in
        // fillStatistics.
        this.dateFormat = new SimpleDateFormat(decodeString(-18825, -1316));        
        this.listener = listener;
        // A fresh DecimalFormatSymbols starts from the default locale, so setting both separators
        // here fixes the output to ',' for grouping and '.' for decimals on any host.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        // Both formats get their patterns from the table and then share the same symbols object,
        // so they agree on separators.
        groupingFormat = new DecimalFormat(decodeString(-18854, 17387));
        groupingFormat.setDecimalFormatSymbols(symbols);        
        decimalFormat = new DecimalFormat(decodeString(-18910, 27203));
        decimalFormat.setDecimalFormatSymbols(symbols);
        // A new publisher starts disabled; only enable() switches it on.
        enabled = false;

    }
   
    /**
     * One-way switch: nothing in this class sets enabled back to false.
     */
    public void enable() {
        enabled = true;
    }
  
    /* (non-Javadoc)
     * @see com.soldanor.monitor.StatisticsConsumer#getItemName()
     */
    @Override
    public String getItemName() {
        return itemName;
    }

    /* (non-Javadoc)
     * @see com.soldanor.monitor.StatisticsConsumer#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        // Returns the flag set by enable(), false until enable() is first called.
        return enabled;
    }    
    
    @Override
    public void publishStatistics(StatisticsSnapshot snapshot) {
   
        // A new map for each call, so one update never carries entries left over from an earlier
        // snapshot.
        HashMap<String, String> change = new HashMap<String, String>();
    
        fillStatistics(change, snapshot);
        
        // Passes false as the third argument, like the edition and client-lib senders; the
        // server-info and server-socket senders pass true.
        listener.smartUpdate(context, change, false);
    }
    
    /**
     * Counters are written with "" + value, which uses their default string form, ratio-like
     * values go through decimalFormat, large counts through groupingFormat, and the one timestamp
     * through dateFormat; a subclass overriding this method must keep the same locking if it uses
     * these formatters.
     */
    protected void fillStatistics(HashMap<String, String> destHashMap, StatisticsSnapshot source) {
               
        //fill the map with the statistics; the shared date format is not thread safe
        synchronized (dateFormat) {
            // The lock on dateFormat also covers the two DecimalFormat instances used below, which
            // are not thread-safe either, so concurrent publishStatistics calls take turns filling
            // their maps.
            destHashMap.put(decodeString(-18716, 28353), "" + source.w());
            destHashMap.put(decodeString(-18868, -29264), "" + source.r());
            destHashMap.put(decodeString(-18936, -23817), "" + source.f());
            destHashMap.put(decodeString(-18695, -31234), "" + source.T());
            destHashMap.put(decodeString(-18726, -21278), "" + source.O());
            destHashMap.put(decodeString(-18880, 20200), "" + source.F());
            destHashMap.put(decodeString(-18906, -11198), "" + source.x());
            destHashMap.put(decodeString(-18725, 9307), "" + source.h());
            destHashMap.put(decodeString(-18931, 17355), "" + source.v());
            destHashMap.put(decodeString(-18905, -31943), "" + source.J());
            destHashMap.put(decodeString(-18728, -29859), "" + source.G());
            destHashMap.put(decodeString(-18919, -25323), "" + source.CU());
            destHashMap.put(decodeString(-18718, 32156), "" + source.q());
            destHashMap.put(decodeString(-18830, 14934), "" + source.g());
            destHashMap.put(decodeString(-18893, 27130), "" + source.K());
            destHashMap.put(decodeString(-18861, -30386), "" + source.e());
            destHashMap.put(decodeString(-18699, -16159), "" + source.X());

            destHashMap.put(decodeString(-18886, 30414), "" + source.I());
            destHashMap.put(decodeString(-18942, -14234), "" + source.l());
            destHashMap.put(decodeString(-18873, 12231), "" + source.d());
            destHashMap.put(decodeString(-18850, 3867), "" + source.D());
            destHashMap.put(decodeString(-18923, -1462), "" + source.o());
            destHashMap.put(decodeString(-18820, -15952), "" + source.y());
            destHashMap.put(decodeString(-18882, 23651), "" + source.M());
            destHashMap.put(decodeString(-18888, -28908), "" + source.u());
            destHashMap.put(decodeString(-18857, -15298), "" + source.U());
            destHashMap.put(decodeString(-18935, 7042), "" + source.Cj());
            destHashMap.put(decodeString(-18915, -2307), "" + source.Z());

            
            // These three values use decimalFormat, whose pattern and fixed '.' decimal separator
            // decide how many digits reach the client.
            destHashMap.put(decodeString(-18943, -11803), decimalFormat.format(source.S()));            
            destHashMap.put(decodeString(-18890, 21917), decimalFormat.format(source.Y()));
            destHashMap.put(decodeString(-18940, -32136), decimalFormat.format(source.z()));
            
            destHashMap.put(decodeString(-18901, -18962), "" + source.j());
            destHashMap.put(decodeString(-18922, 30375), "" + source.Cg());            
            destHashMap.put(decodeString(-18918, 3903), "" + source.Q());         
            destHashMap.put(decodeString(-18706, 11915), "" + source.W());
            destHashMap.put(decodeString(-18703, -28908), "" + source.A());            
            // groupingFormat uses the fixed ',' grouping separator, so these counts look the same
            // whatever the default locale.
            destHashMap.put(decodeString(-18715, -25914), groupingFormat.format(source.Ci()));
            destHashMap.put(decodeString(-18932, 14416), groupingFormat.format(source.c()));
            destHashMap.put(decodeString(-18872, 1238), groupingFormat.format(source.n()));
            destHashMap.put(decodeString(-18926, -14959), groupingFormat.format(source.k()));            
            destHashMap.put(decodeString(-18831, -25973), decimalFormat.format(source.L()));
            destHashMap.put(decodeString(-18712, 19512), "" + source.R());
            destHashMap.put(decodeString(-18824, 28718), "" + source.E());
            destHashMap.put(decodeString(-18837, -31582), groupingFormat.format(source.a()));
            destHashMap.put(decodeString(-18896, -13936), groupingFormat.format(source.N()));
            destHashMap.put(decodeString(-18856, 9913), "" + source.H());
            destHashMap.put(decodeString(-18846, 31594), "" + source.Ca());
            destHashMap.put(decodeString(-18833, 27318), decimalFormat.format(source.B()));
            destHashMap.put(decodeString(-18727, -9176), "" + source.p());                     
            destHashMap.put(decodeString(-18839, -21297), "" + source.b());
            destHashMap.put(decodeString(-18834, -446), groupingFormat.format(source.V()));
            destHashMap.put(decodeString(-18849, 5423), "" + source.m());
            destHashMap.put(decodeString(-18865, 15854), "" + source.t());
            
            // The snapshot's time value is the only entry formatted with the shared
            // SimpleDateFormat, which is the reason this block synchronizes on it.
            destHashMap.put(decodeString(-18884, 5160), dateFormat.format(source.C()));
        }
    }

    /**
     * Opaque control flags; null lets callers do their usual work.
     */
    public static int[] controlFlags() {
        // Always returns null, as the comment above says; no code in this class reads it.
        return null;
    }

    /**
     * Sends the required data to the client.
     *    
     * @param listener the object through which data must be sent.
     * @param context the context.
     */
    public static void sendServerInfo(ItemEventListener listener, Object context) {
        //get local data
        HashMap<String, String> change = new HashMap<String, String>();
        
        //Fill the Map with the server data
        ServerMBean s = EventsRegistry.getServerMBean();
        
        // Without a server MBean the map stays empty, yet an update is still sent below, so the
        // client gets an empty update rather than none.
        if (s != null) {
            change.put(decodeString(-18722, -21553), s.getLSEdition());                           
            change.put(decodeString(-18852, 2824), s.getLSVersion());
            change.put(decodeString(-18860, -26998), s.getLSLicenseType());
            change.put( decodeString(-18847, 2414), s.getLSClientId());
            change.put(decodeString(-18853, 4461), s.getLocalHostIP());
            change.put(decodeString(-18692, 6824), s.getLocalHostname());
            // Stores the string form of getStartupTime().getTime() instead of a formatted date, so
            // the value reaches the client in the form that getTime() returns.
            change.put(decodeString(-18917, 702), "" + s.getStartupTime().getTime());
            // RuntimeInfo.value is read at each call, so every send reports the value current at
            // that moment.
            change.put(decodeString(-18702, -3397), "" + RuntimeInfo.value);               
            
        }
        
        // Passes true as the third argument, unlike the statistics and edition senders.
        listener.smartUpdate(context, change, true);
    }
    
    /**
     * Picks the limit to show: a non-null max wins; with max null, an item listed as disabled by
     * configuration gets an empty string, and any other item gets the default table entry. For
     * example, max "5.0" gives "5.0" whatever the list says. The list is only read when max is
     * null, so it must then be non-null.
     */
    private static String resolveLimit(String itemName, String max, List<String> featuresDisableByConf) {
        // The default is also used by sendEditionDetails for missing expiry dates and unset
        // per-family versions.
        String ret = decodeString(-18845, 25708);
        if (max != null)
            ret = max;
        else if (featuresDisableByConf.contains(itemName))
            ret = "";
        
        return ret;
    }
    
    /**
     * Resolves a client lib's max version in three steps: an explicit entry for the item, then a
     * second table key whose presence in the map yields an empty string, then the same
     * default-or-empty fallback as resolveLimit. A key present with a null value leaves ret null
     * and so falls through to the fallback.
     */
    private static String resolveMaxVersion(String itemName, Map<String, String> maxVersionsAllowed, List<String> featuresDisableByConf) {
        String ret = null;
        
        // containsKey, not get, decides this branch, so an item mapped to null still counts as
        // present here.
        if (maxVersionsAllowed.containsKey(itemName)) {
            ret = maxVersionsAllowed.get(itemName);
        } else if (maxVersionsAllowed.containsKey(decodeString(-18900, 17447))) {
            if (featuresDisableByConf.contains(itemName))
                ret = "";
            else
                ret = "";
        }
        
        // Only a null result from the lookups reaches the fallback; an empty string from either
        // branch is returned as is.
        if (ret != null)
            return ret;
        
        // Same fallback as resolveLimit with a null max: empty for items disabled by
        // configuration, otherwise the default table entry.
        ret = decodeString(-18845, 25708);
        if (featuresDisableByConf.contains(itemName))
            ret = "";
        
        return ret;
    }
    
    /**
     * Sends the required data to the client. The data depend on the edition 
     * and on the license type.
     *    
     * @param listener the object through which data must be sent.
     * @param context the context.
     * @param itemName the name of the client lib
     * @param allowedKey the key of the item that will be sent as a limit
     * @param value the limit
     */
    public static void sendEditionDetail(ItemEventListener listener, Object context, String itemName, String allowedKey, String value) {
        //get local data
        EditionDetailsMBean e = EventsRegistry.getEditionDetailsMBean();        
        // Both MBeans are needed; if either is missing the method sends nothing at all, unlike
        // sendEditionDetails, which still sends an empty map.
        ServerMBean s = EventsRegistry.getServerMBean();
        
        // The disabled-features list is fetched only when the edition MBean exists; it is only
        // used inside the else branch, where that MBean is non-null.
        List<String> featuresDisableByConf = e != null ? e.getFeaturesDisablebByConf() : null;
        
        if ((e == null) || (s == null)) {
            //I'd better not check!
        } else {
            //check that the client lib has really a max version allowed
            Map<String, String> extendedNames = e.getExtendedNames();
            // A key without an extended name is not reported; the method returns with no update.
            if (!extendedNames.containsKey(allowedKey)) {
                return;
            } else {
                // A fresh map per call holds the key, the item name and the raw value, then at
                // most one limit field chosen below.
                HashMap<String, String> change = new HashMap<String, String>();
                change.put(decodeString(-18710, 29322), allowedKey);
                change.put(decodeString(-18904, -5842), itemName);
                // Only one particular item name gets the extended name and an extra fixed value.
                if (itemName.equals(decodeString(-18855, -15263))) {
                    change.put(decodeString(-18711, 28317), extendedNames.get(allowedKey));
                    change.put(decodeString(-18929, -23716), decodeString(-18717, -24259));
                }
                // The raw value is always sent, even when it is null and resolveLimit then
                // substitutes a default or empty limit.
                change.put( decodeString(-18907, -20140), value);
                
                // An edition match is checked first and bypasses the license type, so in that
                // edition the license type never selects the field.
                if (s.getLSEdition().equalsIgnoreCase(decodeString(-18925, 21611))) {
                    change.put(decodeString(-18705, 28053), resolveLimit(allowedKey, value, featuresDisableByConf));
                } else {                    
                    // Otherwise the license type picks which key receives the limit; the
                    // comparisons ignore case, and the first match wins.
                    String lsLicenseType = s.getLSLicenseType();
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-18881, 19320))) {                          
                        change.put(decodeString(-18693, 29043), resolveLimit(allowedKey, value, featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18939, -20704))) {                          
                        change.put(decodeString(-18891, 5601), resolveLimit(allowedKey, value, featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18875, -19615))) {                          
                        change.put(decodeString(-18832, 26958), resolveLimit(allowedKey, value, featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18823, -11553))) {                          
                        change.put(decodeString(-18898, -16475), resolveLimit(allowedKey, value, featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18941, 22408))) {                          
                        change.put(decodeString(-18836, 31696), resolveLimit(allowedKey, value, featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18844, -16547))) {                          
                        change.put(decodeString(-18930, -14368), resolveLimit(allowedKey, value, featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18697, 12639))) {                          
                        // If no license type matches, no limit field is added, but the update with
                        // key, name and value is still sent.
                        change.put(decodeString(-18938, -12827), resolveLimit(allowedKey, value, featuresDisableByConf));
                    }                            
                }
                
                // One update per call, sent with false as the third argument.
                listener.smartUpdate(context, change, false);
            }            
        }
    }

   
    /**
     * Sends the required data to the client. The data depend on the edition 
     * and on the license type.
     *    
     * @param listener the object through which data must be sent.
     * @param context the context.
     */
    public static void sendClientLibVersions(ItemEventListener listener, Object context) {
        //get local data
        EditionDetailsMBean e = EventsRegistry.getEditionDetailsMBean();
        
        // Without the edition MBean nothing is sent and the method returns at once.
        if (e == null) {
            //I'd better not check!
            return;
        }
        
        Map<String, String> maxVersionsAllowed = e.getMaxVersionsAllowed();
        Map<String, String> extendedNames = e.getExtendedNames();        
        List<String> featuresDisableByConf = e.getFeaturesDisablebByConf();
        
        // The iteration order of this list fixes the order of the rows and the index values sent
        // with them.
        List<String> clientLibs = e.getClientLibs();
       
        ServerMBean s = EventsRegistry.getServerMBean();
        
        // A missing max-versions map or server MBean also ends the method before any row is sent.
        if ((maxVersionsAllowed == null) || (s == null)) {
            //I'd better not check anything!
            return;
        }
        
        // One update is sent per client lib that has an extended name; the others are skipped
        // without an update.
        Iterator<String> i = clientLibs.iterator();
        // index starts at 1 and grows only for libs that are sent, so skipped libs leave no gaps:
        // with libs A, B, C where only A and C have extended names, A gets 1 and C gets 2.
        int index = 1;
        String key;
        while (i.hasNext()) {
            key = i.next();
            HashMap<String, String> change = new HashMap<String, String>();
            change.put(decodeString(-18714, 9817), key);
            // Every row carries the same fixed value under this key.
            change.put(decodeString(-18892, 29110), decodeString(-18927, -14058));
               
            if (extendedNames.containsKey(key)) {                
                change.put(decodeString(-18897, 13422), extendedNames.get(key));                
                // The raw max version is sent as found and may be null; the resolved limit below
                // replaces null with the default or an empty string.
                change.put(decodeString(-18934, -18229), maxVersionsAllowed.get(key));
                change.put(decodeString(-18866, 30279), "" + index++);
                
                // As in sendEditionDetail, an edition match uses resolveLimit regardless of
                // license type.
                if (s.getLSEdition().equalsIgnoreCase(decodeString(-18719, 9828))) {
                    change.put(decodeString(-18859, 16682), resolveLimit(key, maxVersionsAllowed.get(key), featuresDisableByConf));
                } else {
                    String lsLicenseType = s.getLSLicenseType();
                    // Only this first license type goes through resolveMaxVersion, which also
                    // checks the second map key; every other listed type uses resolveLimit with
                    // the lib's own entry.
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-18724, 15195))) {                        
                        change.put(decodeString(-18698, 1250), resolveMaxVersion(key, maxVersionsAllowed, featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18838, 30844))) {                       
                        change.put(decodeString(-18858, 11212), resolveLimit(key, maxVersionsAllowed.get(key), featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18707, 13167))) {                       
                        change.put(decodeString(-18819, 10431), resolveLimit(key, maxVersionsAllowed.get(key), featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18835, -11005))) {                       
                        change.put(decodeString(-18878, -11055), resolveLimit(key, maxVersionsAllowed.get(key), featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18730, 28719))) {                       
                        change.put(decodeString(-18908, -3956), resolveLimit(key, maxVersionsAllowed.get(key), featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18862, 26043))) {                       
                        change.put(decodeString(-18729, 5549), resolveLimit(key, maxVersionsAllowed.get(key), featuresDisableByConf));
                    } else if (lsLicenseType.equalsIgnoreCase(decodeString(-18848, 3122))) {                       
                        // A license type matching none of the comparisons leaves the limit field
                        // out, but the row is still sent.
                        change.put(decodeString(-18876, -7921), resolveLimit(key, maxVersionsAllowed.get(key), featuresDisableByConf));
                    }                            
                }
                    
                // Each row goes out as its own update, so a client receives one update per
                // reported lib, in list order.
                listener.smartUpdate(context, change, false);
            }
        }
    }

    
    /**
     * Sends the required data to the client. The data depend on the current license 
     * and on the configuration.
     *    
     * @param listener the object through which data must be sent.
     * @param context the context.
     */
    public static void sendEditionDetails(ItemEventListener listener, Object context) {
        // Values are typed Object because some features below store null instead of a string.
        HashMap<String, Object> change = new HashMap<String, Object>();
        
        //get data
        EditionDetailsMBean e = EventsRegistry.getEditionDetailsMBean();
        
        // Without the edition MBean the map stays empty and an empty update is still sent at the
        // end.
        if (e != null) {
            // Appending "" turns the validation type into its string form, whatever its type.
            change.put(decodeString(-18828, -21947), e.getLicenseValidationType() + "");
            // A missing expiry date is sent as the same default table entry that resolveLimit
            // uses.
            if (e.getExpiryDate() != null) {
                change.put(decodeString(-18902, 2121), "" + e.getExpiryDate());
            } else {
                change.put(decodeString(-18944, 12786), decodeString(-18845, 25708));
            }
            change.put(decodeString(-18822, -29013), e.getMaxUsersAllowed() + "");
            
            // Each client-lib family below follows the same rule: a non-null max version is sent
            // as its string form under one key; otherwise a second key receives an empty string
            // when the family is disabled by configuration, or the default table entry if it is
            // not.
            if (e.getNodeJSMaxVersionAllowed() != null) {
                change.put(decodeString(-18871, 6522), "" + e.getNodeJSMaxVersionAllowed());                   
            } else {
                // Disabled-by-configuration is only consulted when no max version is set, so a
                // configured max version always wins.
                if (e.isNodeJSDisabledByConf()) {
                    change.put(decodeString(-18818, -297), "");
                } else {
                    change.put(decodeString(-18818, -297), decodeString(-18845, 25708));
                }
            }
            
            // Same rule as above for the next family, with its own pair of keys.
            if (e.getAndroidMaxVersionAllowed() != null) {
                change.put(decodeString(-18696, 23738), "" + e.getAndroidMaxVersionAllowed());                   
            } else {
                if (e.isAndroidDisabledByConf()) {
                    change.put(decodeString(-18911, -2028), "");
                } else {
                    change.put(decodeString(-18911, -2028), decodeString(-18845, 25708));
                }
            }
            
            if (e.getiOSMaxVersionAllowed() != null) {                
                change.put(decodeString(-18887, 162), "" + e.getiOSMaxVersionAllowed());                   
            } else {
                if (e.isiOSDisabledByConf()) {
                    change.put(decodeString(-18883, 22279), "");
                } else {
                    change.put(decodeString(-18883, 22279), decodeString(-18845, 25708));
                }
            }
            
            if (e.getFlashMaxVersionAllowed() != null) {                
                change.put(decodeString(-18826, 32020), "" + e.getFlashMaxVersionAllowed());                   
            } else {
                if (e.isFlashDisabledByConf()) {
                    change.put(decodeString(-18827, 8628), "");
                } else {
                    change.put(decodeString(-18827, 8628), decodeString(-18845, 25708));
                }
            }
            
            if (e.getFlexMaxVersionAllowed() != null) {                
                change.put(decodeString(-18933, 11130), "" + e.getFlexMaxVersionAllowed());                   
            } else {
                if (e.isFlexDisabledByConf()) {
                    change.put(decodeString(-18909, -19377), "");
                } else {
                    change.put(decodeString(-18909, -19377), decodeString(-18845, 25708));
                }
            }
            
            if (e.getSilverLightMaxVersionAllowed() != null) {                
                change.put(decodeString(-18821, -6409), "" + e.getSilverLightMaxVersionAllowed());                   
            } else {
                if (e.isSilverLightDisabledByConf()) {
                    change.put(decodeString(-18920, -19533), "");
                } else {
                    change.put(decodeString(-18920, -19533), decodeString(-18845, 25708));
                }
            }
            
            if (e.getJavaSEMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18863, -8039), "" + e.getJavaSEMaxVersionAllowed());                   
            } else {
                if (e.isJavaSEDisabledByConf()) {
                    change.put(decodeString(-18701, -14465), "");
                } else {
                    change.put(decodeString(-18701, -14465), decodeString(-18845, 25708));
                }
            }
            
            if (e.getPythonMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18874, 13110), "" + e.getPythonMaxVersionAllowed());                   
            } else {
                if (e.isPythonDisabledByConf()) {
                    change.put(decodeString(-18843, -22477), "");
                } else {
                    change.put(decodeString(-18843, -22477), decodeString(-18845, 25708));
                }
            }
            
            if (e.getPCLMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18723, -6247), "" + e.getPCLMaxVersionAllowed());                   
            } else {
                if (e.isPCLDisabledByConf()) {
                    change.put(decodeString(-18842, -22062), "");
                } else {
                    change.put(decodeString(-18842, -22062), decodeString(-18845, 25708));
                }
            }               
                        
            // Same rule as the families above; each family writes to exactly one of its two keys,
            // never both.
            if (e.getUnityMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18713, -5934), "" + e.getUnityMaxVersionAllowed());                   
            } else {
                if (e.isUnityDisabledByConf()) {
                    change.put(decodeString(-18700, 3282), "");
                } else {
                    change.put(decodeString(-18700, 3282), decodeString(-18845, 25708));
                }
            }               


            if (e.getDotNetStandardMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18921, -31159), "" + e.getDotNetStandardMaxVersionAllowed());                   
            } else {
                if (e.isDotNetStandardDisabledByConf()) {
                    change.put(decodeString(-18937, -23211), "");
                } else {
                    change.put(decodeString(-18937, -23211), decodeString(-18845, 25708));
                }
            }
            
            if (e.getCPPMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18899, 9871), "" + e.getCPPMaxVersionAllowed());                   
            } else {
                if (e.isCPPDisabledByConf()) {
                    change.put(decodeString(-18840, 573), "");
                } else {
                    change.put(decodeString(-18840, 573), decodeString(-18845, 25708));
                }
            }
            
            if (e.getOSXMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18721, 10420), "" + e.getOSXMaxVersionAllowed());                   
            } else {
                if (e.isOSXDisabledByConf()) {
                    change.put(decodeString(-18720, 2086), "");
                } else {
                    change.put(decodeString(-18720, 2086), decodeString(-18845, 25708));
                }
            } 
            
            
            if (e.gettvOSMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18851, 26845), "" + e.gettvOSMaxVersionAllowed());                   
            } else {
                if (e.istvOSDisabledByConf()) {
                    change.put(decodeString(-18924, 10172), "");
                } else {
                    change.put(decodeString(-18924, 10172), decodeString(-18845, 25708));
                }
            }            

            
            if (e.getwatchOSMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18914, 24219), "" + e.getwatchOSMaxVersionAllowed());                   
            } else {
                if (e.iswatchOSDisabledByConf()) {
                    change.put(decodeString(-18689, 31970), "");
                } else {
                    change.put(decodeString(-18689, 31970), decodeString(-18845, 25708));
                }
            }            
            

            if (e.getvisionOSMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18841, -9656), "" + e.getvisionOSMaxVersionAllowed());                   
            } else {
                if (e.isvisionOSDisabledByConf()) {
                    change.put(decodeString(-18691, 3973), "");
                } else {
                    change.put(decodeString(-18691, 3973), decodeString(-18845, 25708));
                }
            }            


            // This family's disabled check uses isBBDisabledByConf, which does not follow the
            // getter's naming, but the rule is the same.
            if (e.getBlackBerryMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18877, 30976), "" + e.getBlackBerryMaxVersionAllowed());                   
            } else {
                if (e.isBBDisabledByConf()) {
                    change.put(decodeString(-18708, 13150), "");
                } else {
                    change.put(decodeString(-18708, 13150), decodeString(-18845, 25708));
                }
            }            

            if (e.getJavaMEMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18704, 683), "" + e.getJavaMEMaxVersionAllowed());                   
            } else {
                if (e.isJavaMEDisabledByConf()) {
                    change.put(decodeString(-18913, 32381), "");
                } else {
                    change.put(decodeString(-18913, 32381), decodeString(-18845, 25708));
                }
            }            

            // The last family follows the same rule; after it come boolean features, which use
            // null rather than an empty string when disabled.
            if (e.getGenericMaxVersionAllowed() != null) {                                
                change.put(decodeString(-18889, 18883), "" + e.getGenericMaxVersionAllowed());                   
            } else {
                if (e.isGenericDisabledByConf()) {
                    change.put(decodeString(-18928, 4894), "");
                } else {
                    change.put(decodeString(-18928, 4894), decodeString(-18845, 25708));
                }
            }        

            // For a feature disabled by configuration, null is stored under a different table
            // entry than the one used for the allowed flag, so a client sees one key or the other,
            // never both.
            if (e.isMPNDisabledByConf()) {
                change.put(decodeString(-18869, 32509), null);
            } else {
                change.put(decodeString(-18916, -887), "" + e.isMPNAllowed());
            }            

            // When configuration lowers the message rate, the rate is sent under a separate key,
            // prefixed by a fixed table string; otherwise the plain rate goes under the usual key.
            if (e.isMaxMsgRateReducedByConf()) {
                change.put(decodeString(-18912, -7262), decodeString(-18894, 10523) + e.getMaxMsgRate());
            } else {
                change.put(decodeString(-18885, 23086), "" + e.getMaxMsgRate());
            }            

            // Bandwidth control, TLS and JMX follow the same pattern as the feature above: null
            // under one key when disabled, the allowed flag as text under another otherwise.
            if (e.isBandwidthControlDisabledByConf()) {
                change.put(decodeString(-18690, -23372), null);
            } else {
                change.put(decodeString(-18709, -23177), "" + e.isBandwidthControlAllowed());
            }            

            if (e.isTLSDisabledByConf()) {
                change.put(decodeString(-18829, 2649), null);
            } else {
                change.put(decodeString(-18694, 21689), "" + e.isTLSAllowed());
            }            

            if (e.isJMXDisabledByConf()) {
                change.put(decodeString(-18864, 31602), null);
            } else {
                change.put(decodeString(-18817, 29772), "" + e.isJMXAllowed());                   
            }                        
        }
        
        // Always sends, even when the MBean was missing and the map is empty.
        listener.smartUpdate(context, change, false);
    }

    
    /**
     * Sends the required data to the client.
     *    
     * @param serverSocketName the name of the server socket that this monitor represents.
     * @param listener the object through which data must be sent.
     * @param context the context.
     */
    public static void sendServerSocketInfo(String serverSocketName, ItemEventListener listener, Object context) {
        // The map is sent even when no socket data is found, so an unknown or empty name still
        // produces an empty update.
        HashMap<String, String> change = new HashMap<String, String>();

        // An empty name skips the registry lookup; a null name would fail here on length().
        if (serverSocketName.length() != 0) {
            ServerSocketMBean serverSocket = EventsRegistry.getServerSocketMBean(serverSocketName);
            // A name with no registered MBean also leaves the map empty.
            if (serverSocket != null) {                
                change.put(decodeString(-18903, 3197), serverSocket.getServerName());
                // The port and the SSL flag are converted with toString(), so these getters must
                // not return null when the MBean exists.
                change.put(decodeString(-18870, 19676), serverSocket.getLocalPort().toString());
                change.put(decodeString(-18879, 971), serverSocket.getLocalInterface());
                change.put(decodeString(-18895, 1416), serverSocket.getIsSSL().toString());                   
            }
        }
        
        // Like sendServerInfo, passes true as the third argument.
        listener.smartUpdate(context, change, true);
    }

    /**
     * Decodes and caches the masked string at the position derived from the id.
     */
    private static String decodeString(int id, int seed) {
        // The id is XORed with a fixed value and cut to 16 bits to give the slot; for example,
        // -18845 is 0xB663 in 16 bits, and 0xB663 ^ 0xB67E = 0x1D, giving slot 29. Distinct ids
        // give distinct slots, since XOR with a constant is reversible.
        int index = (id ^ 0xffffb67e) & 0xffff;
        // An empty slot returns an empty string and is not cached, so the check repeats on each
        // call.
        if (ENCRYPTED[index] == null) {
            return "";
        }
        // A slot is decoded once; later calls return the cached string and ignore their seed, so
        // the seed used on the first call for a slot decides its result.
        if (DECODED[index] == null) {
            char[] chars = ENCRYPTED[index].toCharArray();
            int shift;
            // The low byte of the first masked character picks the shift; the cases cover 0 to
            // 254, and 255 falls to the default of 71.
            switch (chars[0] & 0xff) {
                case 0: shift = 30; break;
                case 1: shift = 4; break;
                case 2: shift = 161; break;
                case 3: shift = 102; break;
                case 4: shift = 79; break;
                case 5: shift = 153; break;
                case 6: shift = 142; break;
                case 7: shift = 16; break;
                case 8: shift = 56; break;
                case 9: shift = 233; break;
                case 10: shift = 14; break;
                case 11: shift = 87; break;
                case 12: shift = 85; break;
                case 13: shift = 149; break;
                case 14: shift = 199; break;
                case 15: shift = 112; break;
                case 16: shift = 166; break;
                case 17: shift = 246; break;
                case 18: shift = 177; break;
                case 19: shift = 216; break;
                case 20: shift = 50; break;
                case 21: shift = 24; break;
                case 22: shift = 62; break;
                case 23: shift = 155; break;
                case 24: shift = 135; break;
                case 25: shift = 214; break;
                case 26: shift = 8; break;
                case 27: shift = 19; break;
                case 28: shift = 217; break;
                case 29: shift = 193; break;
                case 30: shift = 250; break;
                case 31: shift = 66; break;
                case 32: shift = 115; break;
                case 33: shift = 184; break;
                case 34: shift = 36; break;
                case 35: shift = 17; break;
                case 36: shift = 9; break;
                case 37: shift = 98; break;
                case 38: shift = 55; break;
                case 39: shift = 67; break;
                case 40: shift = 38; break;
                case 41: shift = 230; break;
                case 42: shift = 40; break;
                case 43: shift = 157; break;
                case 44: shift = 45; break;
                case 45: shift = 129; break;
                case 46: shift = 123; break;
                case 47: shift = 229; break;
                case 48: shift = 26; break;
                case 49: shift = 163; break;
                case 50: shift = 185; break;
                case 51: shift = 33; break;
                case 52: shift = 41; break;
                case 53: shift = 209; break;
                case 54: shift = 218; break;
                case 55: shift = 108; break;
                case 56: shift = 43; break;
                case 57: shift = 96; break;
                case 58: shift = 156; break;
                case 59: shift = 196; break;
                case 60: shift = 103; break;
                case 61: shift = 53; break;
                case 62: shift = 146; break;
                case 63: shift = 13; break;
                case 64: shift = 7; break;
                case 65: shift = 140; break;
                case 66: shift = 188; break;
                case 67: shift = 172; break;
                case 68: shift = 221; break;
                case 69: shift = 180; break;
                case 70: shift = 27; break;
                case 71: shift = 54; break;
                case 72: shift = 10; break;
                case 73: shift = 207; break;
                case 74: shift = 93; break;
                case 75: shift = 222; break;
                case 76: shift = 255; break;
                case 77: shift = 252; break;
                case 78: shift = 0; break;
                case 79: shift = 84; break;
                case 80: shift = 29; break;
                case 81: shift = 25; break;
                case 82: shift = 137; break;
                case 83: shift = 97; break;
                case 84: shift = 183; break;
                case 85: shift = 57; break;
                case 86: shift = 99; break;
                case 87: shift = 118; break;
                case 88: shift = 208; break;
                case 89: shift = 236; break;
                case 90: shift = 224; break;
                case 91: shift = 178; break;
                case 92: shift = 95; break;
                case 93: shift = 247; break;
                case 94: shift = 52; break;
                case 95: shift = 201; break;
                case 96: shift = 1; break;
                case 97: shift = 28; break;
                case 98: shift = 73; break;
                case 99: shift = 48; break;
                case 100: shift = 109; break;
                case 101: shift = 238; break;
                case 102: shift = 133; break;
                case 103: shift = 125; break;
                case 104: shift = 244; break;
                case 105: shift = 195; break;
                case 106: shift = 154; break;
                case 107: shift = 75; break;
                case 108: shift = 169; break;
                case 109: shift = 192; break;
                case 110: shift = 64; break;
                case 111: shift = 175; break;
                case 112: shift = 225; break;
                case 113: shift = 42; break;
                case 114: shift = 77; break;
                case 115: shift = 32; break;
                case 116: shift = 200; break;
                case 117: shift = 119; break;
                case 118: shift = 74; break;
                case 119: shift = 145; break;
                case 120: shift = 46; break;
                case 121: shift = 139; break;
                case 122: shift = 92; break;
                case 123: shift = 65; break;
                case 124: shift = 78; break;
                case 125: shift = 187; break;
                case 126: shift = 204; break;
                case 127: shift = 105; break;
                case 128: shift = 130; break;
                case 129: shift = 160; break;
                case 130: shift = 171; break;
                case 131: shift = 44; break;
                case 132: shift = 186; break;
                case 133: shift = 107; break;
                case 134: shift = 206; break;
                case 135: shift = 127; break;
                case 136: shift = 131; break;
                case 137: shift = 205; break;
                case 138: shift = 136; break;
                case 139: shift = 110; break;
                case 140: shift = 234; break;
                case 141: shift = 191; break;
                case 142: shift = 194; break;
                case 143: shift = 120; break;
                case 144: shift = 113; break;
                case 145: shift = 6; break;
                case 146: shift = 203; break;
                case 147: shift = 126; break;
                case 148: shift = 173; break;
                case 149: shift = 241; break;
                case 150: shift = 69; break;
                case 151: shift = 231; break;
                case 152: shift = 18; break;
                case 153: shift = 215; break;
                case 154: shift = 90; break;
                case 155: shift = 181; break;
                case 156: shift = 37; break;
                case 157: shift = 227; break;
                case 158: shift = 245; break;
                case 159: shift = 143; break;
                case 160: shift = 104; break;
                case 161: shift = 132; break;
                case 162: shift = 2; break;
                case 163: shift = 151; break;
                case 164: shift = 70; break;
                case 165: shift = 213; break;
                case 166: shift = 121; break;
                case 167: shift = 111; break;
                case 168: shift = 226; break;
                case 169: shift = 12; break;
                case 170: shift = 249; break;
                case 171: shift = 86; break;
                case 172: shift = 242; break;
                case 173: shift = 15; break;
                case 174: shift = 83; break;
                case 175: shift = 144; break;
                case 176: shift = 138; break;
                case 177: shift = 190; break;
                case 178: shift = 22; break;
                case 179: shift = 243; break;
                case 180: shift = 68; break;
                case 181: shift = 101; break;
                case 182: shift = 5; break;
                case 183: shift = 114; break;
                case 184: shift = 80; break;
                case 185: shift = 106; break;
                case 186: shift = 60; break;
                case 187: shift = 35; break;
                case 188: shift = 49; break;
                case 189: shift = 63; break;
                case 190: shift = 239; break;
                case 191: shift = 72; break;
                case 192: shift = 148; break;
                case 193: shift = 248; break;
                case 194: shift = 197; break;
                case 195: shift = 59; break;
                case 196: shift = 253; break;
                case 197: shift = 210; break;
                case 198: shift = 124; break;
                case 199: shift = 223; break;
                case 200: shift = 58; break;
                case 201: shift = 39; break;
                case 202: shift = 11; break;
                case 203: shift = 76; break;
                case 204: shift = 3; break;
                case 205: shift = 158; break;
                case 206: shift = 88; break;
                case 207: shift = 23; break;
                case 208: shift = 254; break;
                case 209: shift = 100; break;
                case 210: shift = 202; break;
                case 211: shift = 147; break;
                case 212: shift = 235; break;
                case 213: shift = 94; break;
                case 214: shift = 162; break;
                case 215: shift = 240; break;
                case 216: shift = 89; break;
                case 217: shift = 164; break;
                case 218: shift = 141; break;
                case 219: shift = 61; break;
                case 220: shift = 251; break;
                case 221: shift = 51; break;
                case 222: shift = 232; break;
                case 223: shift = 128; break;
                case 224: shift = 174; break;
                case 225: shift = 122; break;
                case 226: shift = 91; break;
                case 227: shift = 152; break;
                case 228: shift = 167; break;
                case 229: shift = 176; break;
                case 230: shift = 228; break;
                case 231: shift = 220; break;
                case 232: shift = 237; break;
                case 233: shift = 211; break;
                case 234: shift = 81; break;
                case 235: shift = 182; break;
                case 236: shift = 159; break;
                case 237: shift = 168; break;
                case 238: shift = 117; break;
                case 239: shift = 179; break;
                case 240: shift = 21; break;
                case 241: shift = 212; break;
                case 242: shift = 170; break;
                case 243: shift = 219; break;
                case 244: shift = 189; break;
                case 245: shift = 31; break;
                case 246: shift = 34; break;
                case 247: shift = 150; break;
                case 248: shift = 165; break;
                case 249: shift = 134; break;
                case 250: shift = 198; break;
                case 251: shift = 47; break;
                case 252: shift = 82; break;
                case 253: shift = 20; break;
                case 254: shift = 116; break;
                default: shift = 71; break;
            }
            // The low byte of the seed minus the shift, wrapped into 0 to 255, starts the key for
            // even positions; with seed 25708 (0x646C) and a shift of 120, it is 108 - 120 + 256 =
            // 244.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The masking to 16 bits first makes negative seeds work: -1316 becomes 0xFADC, whose
            // high byte 0xFA (250) starts the odd-position key before the shift is subtracted;
            // with seed 25708 and shift 120 it is 100 - 120 + 256 = 236.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions use two separate rolling keys
            for (int j = 0; j < chars.length; j++) {
                // Each key is rotated right by 3 bits within a byte and then XORed with the
                // character just unmasked, so every character depends on all earlier characters of
                // the same parity; the first character is unmasked too, though it also chose the
                // shift.
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }
            // Interning returns the canonical String instance, and storing it in DECODED makes
            // later calls skip the loop.
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }

}
