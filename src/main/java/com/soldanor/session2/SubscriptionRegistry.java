/*
 * Keeps a process-wide map from session id to a SubscriptionEntry and runs each entry's lifecycle.
 * addSession registers an entry, and acquire or lookup return its SessionInfo and attach the
 * entry's lease to a caller Session. The release methods lower a reference count and, when it
 * reaches zero, schedule a DelayedRelease on the Scheduler. That task comes back through
 * deactivateFor, which checks a generation number so a stale release is ignored, shuts the
 * subscription down via startEntry, schedules a DelayedClose and removes the entry. Per-entry
 * fields are guarded by locking the entry itself, while the map is a ConcurrentHashMap.
 */
package com.soldanor.session2;

import com.soldanor.core.ConfigLoader;
import com.soldanor.core.metadata.MetadataAdapterException;
import com.soldanor.core.metadata.MetadataCallException;
import com.soldanor.core.metadata.MetadataException;
import com.soldanor.metadata.StringSupport;
import com.soldanor.dispatch.events.Session;
import com.soldanor.events.ListenerRegistry;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.logging.context.ContextLogger;
import com.soldanor.logging.context.LogContext;
import com.soldanor.logging.context.SessionLog;
import com.soldanor.logging.context.SessionLogFactory;
import com.soldanor.server.Scheduler;
import com.soldanor.internal.SessionException;
import com.soldanor.server.SessionIdGenerator;
import com.soldanor.server.client.ConnectionInfo;
import com.soldanor.server.close.CloseCode;
import com.soldanor.server.session.CloseReason;
import com.soldanor.server.session.SessionInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Can be used as a shared singleton via getInstance. The refCount of each entry works as its
 * state: above zero it is held, zero means idle, and -1 means it is being deactivated.
 */
public class SubscriptionRegistry
{
  /**
   * Creates the per-session log that addSession hands to the new session through assignId.
   */
  private static final SessionLogFactory sessionFactory;
  private static final Logger debugLog;
  private static final Logger traceLog;
  /**
   * Reads the static config, which the static block has loaded before any instance exists. It
   * supplies fresh ids in addSession and, when validateIds is set, tells invalid ids from merely
   * unknown ones.
   */
  private final SessionIdGenerator idGenerator = new SessionIdGenerator(config.idSeed, config.idCacheSize);
  /**
   * Keyed by session id. register keeps the first entry for an id and rejects later ones.
   */
  private final ConcurrentHashMap<String, SubscriptionEntry> subscriptions;
  private static final ContextLogger eventLog;
  /**
   * Loaded once in the static block. This class reads idSeed, idCacheSize, validateIds,
   * closeTimeout, releaseDelay and idleDelay from it.
   */
  public static final RegistryConfig config;
  /**
   * Created lazily by getInstance under the class lock.
   */
  private static SubscriptionRegistry instance;
  /**
   * Both arrays have 53 slots. decode looks up a slot in encodedStrings and caches its result in
   * the same slot of decodedStrings.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // builds the encoded string table used by decode()
  static
  {
    String[] table = new String[53];
    int n = 0;
    String src = "";
    int srcLen = "".length();
    char len = '\003';
    int pos = -1;
    int key = 21;
    boolean secondPart = false;
    // The source is read in length-prefixed chunks: len holds the current chunk length, and the
    // char right after a chunk gives the next length.
    while (srcLen > 0)
    {
      String chunk = src.substring(++pos, pos + len);
      char[] chars = chunk.toCharArray();
      int k = 0;
      do
      {
        int mask;
        // The mask cycles through seven fixed values by character index, so index 7 reuses the
        // mask of index 0.
        switch (k % 7)
        {
        case 0:
          mask = 56; break;
        case 1:
          mask = 98; break;
        case 2:
          mask = 106; break;
        case 3:
          mask = 88; break;
        case 4:
          mask = 33; break;
        case 5:
          mask = 65; break;
        default:
          mask = 78;
        }
        // Each character is XORed with the combination of the per-source key and the cycling mask.
        chars[k] = (char)(chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      // Interned results fill the table in order, and n counts the filled slots.
      table[n++] = new String(chars).intern();
      if ((pos += len) < srcLen)
      {
        len = src.charAt(pos);
        continue;
      }
      // Once the first source is used up, the loop switches one time to a second source with its
      // own start length and key. secondPart ends the loop after that second source.
      if (secondPart)
        break;
      src = "";
      srcLen = "".length();
      len = '\034';
      pos = -1;
      key = 36;
      secondPart = true;
    }
    encodedStrings = table;
    decodedStrings = new String[53];

    // These loggers are built only after both string arrays are assigned, because decode reads
    // them. Moving these lines above the array assignments would index null arrays.
    sessionFactory = SessionLog.getFactory(decode(23296, 14564));
    debugLog = Logger.getLogger(decode(23317, -64));
    traceLog = Logger.getLogger(decode(23302, -2368));
    eventLog = LogContext.getLogger(decode(23353, 7894));
    config = ConfigLoader.load(RegistryConfig.class);

    instance = null;
  }

  /**
   * The debug check comes first, so the prefixed string is only built when debug logging is on.
   */
  private static final void logDebug(String sessionId, String message)
  {
    if (debugLog.isDebugEnabled())
      debugLog.debug(decode(23326, -30646) + sessionId + " " + message);
  }

  static Logger getTraceLog()
  {
    return traceLog;
  }

  /**
   * Every construction registers a new RegistryListener bound to this instance with
   * ListenerRegistry.
   */
  public SubscriptionRegistry()
  {
    this.subscriptions = new ConcurrentHashMap<>();
    ListenerRegistry.register(new RegistryListener(this));
  }

  /**
   * Synchronizing on the class means threads racing on the first call all receive the same
   * instance.
   */
  public static synchronized SubscriptionRegistry getInstance()
  {
    if (instance == null)
      instance = new SubscriptionRegistry();
    return instance;
  }

  private void register(String sessionId, SubscriptionEntry entry)
  {
    // put is atomic, so a non-null result shows that another entry already held this id.
    SubscriptionEntry old = this.subscriptions.put(sessionId, entry);
    if (old != null)
    {
      // Puts the earlier entry back before throwing, so the first registration wins and the map
      // ends up unchanged.
      this.subscriptions.put(sessionId, old);
      throw new IllegalArgumentException(decode(23325, -28697));
    }
  }

  private SubscriptionEntry find(String sessionId)
  {
    return this.subscriptions.get(sessionId);
  }

  /**
   * Logs the removal even if nothing was removed. The presence check only runs when assertions are
   * enabled, otherwise null can be returned.
   */
  private SubscriptionEntry unregister(String sessionId)
  {
    SubscriptionEntry old = this.subscriptions.remove(sessionId);
    logDebug(sessionId, decode(23328, 11887));
    assert old != null;
    return old;
  }

  /**
   * Precondition: the entry is idle with refCount zero.
   */
  private void scheduleRetry(String sessionId, long delay, SubscriptionEntry entry, CloseReason reason)
  {
    assert entry.refCount == 0;
    logDebug(sessionId, decode(23300, -5250) + delay + decode(23309, 8285));
    // The generation is captured now, so if acquire raises it before the task runs,
    // deactivateEntry sees the mismatch and does nothing.
    DelayedRelease delayedRelease = new DelayedRelease(this, sessionId, entry.generation, reason);
    // Converts the relative delay to an absolute time, for example now 1,000,000 with delay 5000
    // gives 1,005,000.
    long retryTime = System.currentTimeMillis() + delay;
    Scheduler.getInstance().schedule(delayedRelease, 0L, retryTime, false);
  }

  /**
   * Callers pass closeTimeout minus the delay already spent. For example, closeTimeout 3000 and
   * delay 1000 give a close after 2000 ms.
   */
  private void scheduleClose(String sessionId, SessionInfo session, long delay)
  {
    String tag = SessionContext.getTag();
    // A zero or negative delay closes the session at once on the calling thread.
    if (delay <= 0L)
    {
      session.close();
      logDebug(sessionId, decode(23338, -29663));
      if (tag != null)
        return;
    }
    logDebug(sessionId, decode(23312, 24035) + delay + decode(23306, 1874));
    DelayedClose delayedClose = new DelayedClose(this, session, sessionId);
    long closeTime = System.currentTimeMillis() + delay;
    Scheduler.getInstance().schedule(delayedClose, 0L, closeTime, false);
  }

  /**
   * Returns false without shutting down when the entry is deactivating and force is off, or when
   * the subscription is already closed. Otherwise it shuts the subscription down, removes it from
   * the reason's owner, marks it terminated and schedules the close. The refCount test is done
   * under the entry lock, but the closed test and the shutdown run outside it.
   */
  private boolean startEntry(String sessionId, SubscriptionEntry entry, long delay, CloseReason reason, boolean force, boolean isReset)
    throws MetadataException
  {
    String tag = SessionContext.getTag();
    synchronized (entry)
    {
      if ((entry.refCount == -1) && (!force))
      {
        logDebug(sessionId, decode(23358, 5012));
        return false;
      }
    }
    if (entry.subscription.isClosed())
    {
      logDebug(sessionId, decode(23299, -16741));
      return false;
    }
    logDebug(sessionId, decode(23342, 13018));
    assert sessionId.equals(entry.subscription.getId());
    try
    {
      // a failed shutdown is treated as a completed one
      boolean replaced = true;
      try
      {
        replaced = entry.subscription.shutdown(reason, false, false, isReset);
      }
      catch (Throwable e)
      {
        // Repeats the success cleanup so the owner removal and terminated flag are done before the
        // exception is rethrown.
        if (replaced)
        {
          synchronized (entry)
          {
            assert entry.subscription.isClosed();
          }
          // Age in milliseconds since the subscription started, for example a start at 10,000 and
          // now 70,000 give 60,000.
          long age = System.currentTimeMillis() - entry.subscription.getStartTime();
          // Reasons carrying MANAGED_FILTER skip this info line, and they also skip the scheduled
          // close further down.
          if (!reason.has(CloseCode.MANAGED_FILTER))
            entry.subscription.getLog().info(decode(23308, -5718) + reason.owner.getId() + decode(23337, -5290) + reason.getCount() + decode(23333, 1454));
          LogContext discardedClient = entry.subscription.getLog().getContext();
          // The event is logged against the subscription's log context when it has one.
          if (discardedClient != null)
            eventLog.log(LogLevel.INFO, decode(23324, 28) + sessionId + decode(23355, 14475) + age + decode(23323, -20228), discardedClient);
          if ((discardedClient == null) || (tag == null))
            eventLog.getLogger().info(decode(23324, 28) + sessionId + decode(23355, 14475) + age + decode(23306, 1874));
          reason.owner.remove(sessionId);
          entry.subscription.setTerminated(true);
        }
        throw e;
      }
      if (replaced)
      {
        synchronized (entry)
        {
          assert entry.subscription.isClosed();
        }
        long age = System.currentTimeMillis() - entry.subscription.getStartTime();
        if (!reason.has(CloseCode.MANAGED_FILTER))
          entry.subscription.getLog().info(decode(23321, 285) + reason.owner.getId() + decode(23298, 16091) + reason.getCount() + decode(23343, -32249));
        LogContext discardedClient = entry.subscription.getLog().getContext();
        if (discardedClient != null)
          eventLog.log(LogLevel.INFO, decode(23336, 15121) + sessionId + decode(23354, 6902) + age + decode(23322, 24462), discardedClient);
        if ((discardedClient == null) || (tag == null))
          eventLog.getLogger().info(decode(23324, 28) + sessionId + decode(23355, 14475) + age + decode(23306, 1874));
        reason.owner.remove(sessionId);
        entry.subscription.setTerminated(true);
      }
    }
    catch (Throwable e)
    {
      logDebug(sessionId, decode(23310, -826));
      if (!reason.has(CloseCode.MANAGED_FILTER))
        scheduleClose(sessionId, entry.subscription, config.closeTimeout - delay);
      throw e;
    }
    logDebug(sessionId, decode(23307, 29920));
    if (reason.has(CloseCode.MANAGED_FILTER))
      return true;
    scheduleClose(sessionId, entry.subscription, config.closeTimeout - delay);
    return true;
  }

  /**
   * Precondition: the entry is held, with refCount above zero. The decrement and any scheduling
   * happen under the entry lock, so a concurrent acquire cannot slip in between.
   */
  private void releaseEntry(String sessionId, SubscriptionEntry entry, CloseReason reason, long delay)
  {
    String tag = SessionContext.getTag();
    synchronized (entry)
    {
      assert entry.refCount > 0;
      entry.refCount -= 1;
      if (entry.refCount == 0)
      {
        // An open subscription is retried with the caller's reason and delay.
        if (!entry.subscription.isClosed())
        {
          scheduleRetry(sessionId, delay, entry, reason);
          if (tag != null)
            return;
        }
        // An already closed subscription is retried at once with its own close reason.
        scheduleRetry(sessionId, 0L, entry, entry.subscription.getCloseReason());
        if (tag != null)
          return;
      }
      logDebug(sessionId, decode(23327, 28519) + entry.refCount + "");
    }
  }

  /**
   * The total delay adds the configured release delay, for example releaseDelay 2000 plus timeout
   * 500 gives 2500 ms.
   */
  public void releaseAfter(String sessionId, long timeout, CloseReason reason)
  {
    logDebug(sessionId, decode(23316, -375));
    SubscriptionEntry entry = find(sessionId);
    assert entry != null;
    releaseEntry(sessionId, entry, reason, config.releaseDelay + timeout);
  }

  public void releaseNow(String sessionId, CloseReason reason)
  {
    logDebug(sessionId, decode(23305, 555));
    SubscriptionEntry entry = find(sessionId);
    assert entry != null;
    releaseEntry(sessionId, entry, reason, 0L);
  }

  /**
   * When idleDelay is zero or negative, it simply delegates to releaseNow.
   */
  public void releaseWithConfigDelay(String sessionId, CloseReason reason)
  {
    String tag = SessionContext.getTag();
    if (config.idleDelay > 0L)
    {
      logDebug(sessionId, decode(23339, 4678));
      SubscriptionEntry entry = find(sessionId);
      assert entry != null;
      releaseEntry(sessionId, entry, reason, config.idleDelay);
      if (tag != null)
        return;
    }
    releaseNow(sessionId, reason);
  }

  /**
   * Returns false for an unknown id. Passing a delay of zero means the later close waits the full
   * closeTimeout.
   */
  public boolean tryActivate(String sessionId, CloseReason reason, boolean force, boolean isReset)
    throws MetadataException
  {
    logDebug(sessionId, decode(23301, 28863));
    SubscriptionEntry entry = find(sessionId);
    if (entry == null)
    {
      logDebug(sessionId, decode(23352, -5312));
      return false;
    }
    return startEntry(sessionId, entry, 0L, reason, force, isReset);
  }

  /**
   * force bypasses the deactivating check in startEntry, and the boolean result is dropped.
   */
  public void forceActivate(String sessionId, CloseReason reason, boolean isReset)
    throws MetadataException
  {
    tryActivate(sessionId, reason, true, isReset);
  }

  /**
   * Reached from a DelayedRelease through deactivateFor. A generation mismatch means the session
   * was acquired again after the release was scheduled, so nothing happens.
   */
  private void deactivateEntry(String sessionId, int expectedGeneration, long refreshDelay, CloseReason reason)
    throws MetadataException
  {
    String tag = SessionContext.getTag();
    logDebug(sessionId, decode(23335, -5377));
    SubscriptionEntry entry = find(sessionId);
    if (entry == null)
    {
      logDebug(sessionId, decode(23329, -11043));
      return;
    }
    synchronized (entry)
    {
      if (entry.generation != expectedGeneration)
      {
        logDebug(sessionId, decode(23334, -1912));
        return;
      }
      // Precondition, checked only when assertions are enabled: no holder remains.
      assert entry.refCount == 0;
      // Marking the entry -1 under the lock makes acquire reject it with CLOSING while the
      // shutdown runs outside the lock. This is also why startEntry is called with force set.
      entry.refCount = -1;
      if (tag == null)
      {
        logDebug(sessionId, decode(23334, -1912));
        return;
      }
    }
    try
    {
      startEntry(sessionId, entry, refreshDelay, reason, true, false);
    }
    catch (Throwable e)
    {
      if (entry.subscription.getLog().isDebugEnabled())
        entry.subscription.getLog().debug(decode(23315, 8451));
      unregister(sessionId);
      throw e;
    }
    if (entry.subscription.getLog().isDebugEnabled())
      entry.subscription.getLog().debug(decode(23331, 32511));
    unregister(sessionId);
  }

  public SessionInfo acquire(String sessionId, Session session, LogContext warningLog)
    throws SessionException
  {
    String tag = SessionContext.getTag();
    logDebug(sessionId, decode(23318, -32305));
    SubscriptionEntry entry = find(sessionId);
    if (entry == null)
    {
      // With validateIds on, a malformed id fails as INVALID_ID, and any other missing id fails as
      // UNKNOWN_ID.
      if ((config.validateIds) && (!this.idGenerator.isValid(sessionId, warningLog)))
        throw new SessionException(CloseCode.INVALID_ID.toReason(), decode(23304, -30007), sessionId);
      throw new SessionException(CloseCode.UNKNOWN_ID.toReason(), decode(23313, -5848), sessionId);
    }

    synchronized (entry)
    {
      if (entry.subscription.isClosed())
        throw new SessionException(entry.subscription.getCloseReason(), decode(23330, -18435), sessionId, entry.subscription.getDetails());
      if (entry.refCount == -1)
        throw new SessionException(CloseCode.CLOSING.toReason(), decode(23320, 7974), sessionId, entry.subscription.getDetails());
      // Going from zero holders to one raises the generation. For example, a release scheduled at
      // generation 4 meets generation 5 and is ignored.
      if (entry.refCount == 0)
      {
        logDebug(sessionId, decode(23332, -32622));
        entry.generation += 1;
        if (tag == null)
          logDebug(sessionId, decode(23341, 2943));
      }
      else
      {
        logDebug(sessionId, decode(23341, 2943));
      }
      entry.refCount += 1;
      // The lease is attached under the same lock as the count change, so both stay consistent for
      // other threads.
      session.attach(entry.lease);
    }

    return entry.subscription;
  }

  /**
   * Like acquire, but it changes neither refCount nor generation and does not reject a
   * deactivating entry. A null session just skips the lease.
   */
  public SessionInfo lookup(String sessionId, Session session, LogContext warningLog)
    throws SessionException
  {
    SubscriptionEntry entry = find(sessionId);
    if (entry == null)
    {
      if ((config.validateIds) && (!this.idGenerator.isValid(sessionId, warningLog)))
        throw new SessionException(CloseCode.INVALID_ID.toReason(), decode(23340, -30221), sessionId);
      throw new SessionException(CloseCode.UNKNOWN_ID.toReason(), decode(23303, -21938), sessionId);
    }

    synchronized (entry)
    {
      if (entry.subscription.isClosed())
        throw new SessionException(entry.subscription.getCloseReason(), decode(23314, 5894), sessionId, entry.subscription.getDetails());
      if (entry.refCount == -1)
      {
        // a session being deactivated is still returned here
      }
      if (session != null)
        session.attach(entry.lease);
    }

    return entry.subscription;
  }

  public String addSession(SessionInfo session, Session leaseSession, Map idParams, LogContext warningLog)
    throws CreditsException, NotificationException, MetadataAdapterException, MetadataCallException
  {
    String tag = SessionContext.getTag();
    String sessionId;
    // A session without an id gets a fresh one from idGenerator.
    if (session.getId() != null)
    {
      sessionId = session.getId();
      if (tag == null)
        sessionId = this.idGenerator.generate();
    }
    else
    {
      sessionId = this.idGenerator.generate();
    }
    logDebug(sessionId, decode(23311, -21656));
    StringSupport stringSupport = session.getStringSupport();
    ConnectionInfo connection = session.getConnection();
    try
    {
      // enter and exit are paired through the finally block, so the scope is left even when
      // notification or registration throws.
      SessionScope.enter(sessionId);
      // Runs before the entry exists, so if it throws, nothing is registered for this id.
      stringSupport.notifyNewSession(connection.getUser(), sessionId, idParams);
      SubscriptionEntry entry = new SubscriptionEntry(session);
      leaseSession.attach(entry.lease);
      SessionLog sessionLog = sessionFactory.create(sessionId, warningLog);
      // Throws IllegalArgumentException for an id that is already taken. By then the lease is
      // already attached to leaseSession.
      register(sessionId, entry);
      if (sessionLog.isDebugEnabled())
        sessionLog.debug(decode(23319, -26164));
      logDebug(sessionId, decode(23297, -25040));
      // The id is assigned last, only after the entry is in the map.
      session.assignId(sessionId, sessionLog);
    }
    finally
    {
      SessionScope.exit(sessionId);
    }
    return sessionId;
  }

  public ArrayList<SessionInfo> getSessions(boolean includeTerminated)
  {
    String tag = SessionContext.getTag();
    // Copying the values to an array gives a snapshot, so concurrent map changes do not affect
    // this loop.
    SubscriptionEntry[] data = this.subscriptions.values().toArray(new SubscriptionEntry[0]);
    ArrayList<SessionInfo> sessions = new ArrayList<>(data.length);
    int count = data.length;
    for (int index = 0; index < count; index++)
    {
      SubscriptionEntry entry = data[index];
      // Closed subscriptions are always left out, and ones with terminated connections are left
      // out unless includeTerminated is set.
      if (!entry.subscription.isClosed())
      {
        if ((includeTerminated) || (!entry.subscription.getConnection().isTerminated()))
          sessions.add(entry.subscription);
      }
      if (tag == null)
        break;
    }
    return sessions;
  }

  /**
   * Counts calls per session, and returns the running total only when at least intervalMs has
   * passed since the last report, otherwise 0. For example, with lastTickTime 1000 and interval
   * 500, a call at 1400 returns 0, and a call at 1600 returns the count and moves lastTickTime to
   * 1600. An unknown id returns 0.
   */
  public long tickCounter(String sessionId, long intervalMs)
  {
    SubscriptionEntry entry = find(sessionId);
    if (entry == null)
      return 0L;

    long now = System.currentTimeMillis();
    synchronized (entry)
    {
      entry.ticks += 1L;
      if (now >= entry.lastTickTime + intervalMs)
      {
        entry.lastTickTime = now;
        return entry.ticks;
      }
      return 0L;
    }
  }

  /**
   * Static access for callers in the same package to the private deactivateEntry.
   */
  static void deactivateFor(SubscriptionRegistry registry, String sessionId, int expectedGeneration, long refreshDelay, CloseReason reason)
    throws MetadataException
  {
    registry.deactivateEntry(sessionId, expectedGeneration, refreshDelay, reason);
  }

  static void logMessage(String sessionId, String message)
  {
    logDebug(sessionId, message);
  }

  // decodes a string constant on first use and caches it
  private static String decode(int n, int salt)
  {
    // Maps the id onto a table slot, for example 23296, which is 0x5B00, gives slot 0x000A, or 10.
    // The slot must be below 53 or the array access throws.
    int slot = (n ^ 0x5B0A) & 0xFFFF;
    if (decodedStrings[slot] == null) {
      // An empty slot returns an empty string and caches nothing.
      if (encodedStrings[slot] == null)
        return "";
      char[] chars = encodedStrings[slot].toCharArray();
      int key;
      // The key comes from a fixed 256-entry lookup on the low byte of the first stored character.
      switch ((chars[0] & 0xFF)) {
      case 0:
        key = 160; break;
      case 1:
        key = 147; break;
      case 2:
        key = 27; break;
      case 3:
        key = 192; break;
      case 4:
        key = 114; break;
      case 5:
        key = 205; break;
      case 6:
        key = 157; break;
      case 7:
        key = 234; break;
      case 8:
        key = 125; break;
      case 9:
        key = 87; break;
      case 10:
        key = 168; break;
      case 11:
        key = 156; break;
      case 12:
        key = 90; break;
      case 13:
        key = 1; break;
      case 14:
        key = 42; break;
      case 15:
        key = 31; break;
      case 16:
        key = 229; break;
      case 17:
        key = 39; break;
      case 18:
        key = 89; break;
      case 19:
        key = 236; break;
      case 20:
        key = 209; break;
      case 21:
        key = 109; break;
      case 22:
        key = 215; break;
      case 23:
        key = 101; break;
      case 24:
        key = 189; break;
      case 25:
        key = 45; break;
      case 26:
        key = 154; break;
      case 27:
        key = 112; break;
      case 28:
        key = 145; break;
      case 29:
        key = 253; break;
      case 30:
        key = 179; break;
      case 31:
        key = 244; break;
      case 32:
        key = 99; break;
      case 33:
        key = 16; break;
      case 34:
        key = 146; break;
      case 35:
        key = 107; break;
      case 36:
        key = 172; break;
      case 37:
        key = 19; break;
      case 38:
        key = 210; break;
      case 39:
        key = 203; break;
      case 40:
        key = 113; break;
      case 41:
        key = 57; break;
      case 42:
        key = 235; break;
      case 43:
        key = 18; break;
      case 44:
        key = 59; break;
      case 45:
        key = 199; break;
      case 46:
        key = 216; break;
      case 47:
        key = 122; break;
      case 48:
        key = 200; break;
      case 49:
        key = 207; break;
      case 50:
        key = 176; break;
      case 51:
        key = 23; break;
      case 52:
        key = 84; break;
      case 53:
        key = 58; break;
      case 54:
        key = 85; break;
      case 55:
        key = 22; break;
      case 56:
        key = 120; break;
      case 57:
        key = 247; break;
      case 58:
        key = 110; break;
      case 59:
        key = 173; break;
      case 60:
        key = 12; break;
      case 61:
        key = 186; break;
      case 62:
        key = 194; break;
      case 63:
        key = 105; break;
      case 64:
        key = 180; break;
      case 65:
        key = 197; break;
      case 66:
        key = 190; break;
      case 67:
        key = 245; break;
      case 68:
        key = 243; break;
      case 69:
        key = 68; break;
      case 70:
        key = 137; break;
      case 71:
        key = 93; break;
      case 72:
        key = 184; break;
      case 73:
        key = 175; break;
      case 74:
        key = 28; break;
      case 75:
        key = 67; break;
      case 76:
        key = 64; break;
      case 77:
        key = 75; break;
      case 78:
        key = 227; break;
      case 79:
        key = 224; break;
      case 80:
        key = 54; break;
      case 81:
        key = 246; break;
      case 82:
        key = 0; break;
      case 83:
        key = 241; break;
      case 84:
        key = 242; break;
      case 85:
        key = 255; break;
      case 86:
        key = 8; break;
      case 87:
        key = 178; break;
      case 88:
        key = 134; break;
      case 89:
        key = 182; break;
      case 90:
        key = 35; break;
      case 91:
        key = 72; break;
      case 92:
        key = 228; break;
      case 93:
        key = 29; break;
      case 94:
        key = 10; break;
      case 95:
        key = 208; break;
      case 96:
        key = 100; break;
      case 97:
        key = 181; break;
      case 98:
        key = 170; break;
      case 99:
        key = 49; break;
      case 100:
        key = 41; break;
      case 101:
        key = 98; break;
      case 102:
        key = 71; break;
      case 103:
        key = 239; break;
      case 104:
        key = 214; break;
      case 105:
        key = 126; break;
      case 106:
        key = 144; break;
      case 107:
        key = 5; break;
      case 108:
        key = 158; break;
      case 109:
        key = 153; break;
      case 110:
        key = 11; break;
      case 111:
        key = 127; break;
      case 112:
        key = 62; break;
      case 113:
        key = 171; break;
      case 114:
        key = 7; break;
      case 115:
        key = 95; break;
      case 116:
        key = 150; break;
      case 117:
        key = 139; break;
      case 118:
        key = 232; break;
      case 119:
        key = 204; break;
      case 120:
        key = 252; break;
      case 121:
        key = 248; break;
      case 122:
        key = 81; break;
      case 123:
        key = 159; break;
      case 124:
        key = 123; break;
      case 125:
        key = 21; break;
      case 126:
        key = 142; break;
      case 127:
        key = 44; break;
      case 128:
        key = 211; break;
      case 129:
        key = 52; break;
      case 130:
        key = 202; break;
      case 131:
        key = 83; break;
      case 132:
        key = 50; break;
      case 133:
        key = 206; break;
      case 134:
        key = 218; break;
      case 135:
        key = 135; break;
      case 136:
        key = 37; break;
      case 137:
        key = 48; break;
      case 138:
        key = 124; break;
      case 139:
        key = 80; break;
      case 140:
        key = 191; break;
      case 141:
        key = 3; break;
      case 142:
        key = 138; break;
      case 143:
        key = 223; break;
      case 144:
        key = 187; break;
      case 145:
        key = 143; break;
      case 146:
        key = 82; break;
      case 147:
        key = 6; break;
      case 148:
        key = 4; break;
      case 149:
        key = 131; break;
      case 150:
        key = 165; break;
      case 151:
        key = 162; break;
      case 152:
        key = 254; break;
      case 153:
        key = 13; break;
      case 154:
        key = 79; break;
      case 155:
        key = 151; break;
      case 156:
        key = 161; break;
      case 157:
        key = 233; break;
      case 158:
        key = 2; break;
      case 159:
        key = 149; break;
      case 160:
        key = 212; break;
      case 161:
        key = 250; break;
      case 162:
        key = 196; break;
      case 163:
        key = 24; break;
      case 164:
        key = 92; break;
      case 165:
        key = 46; break;
      case 166:
        key = 195; break;
      case 167:
        key = 167; break;
      case 168:
        key = 188; break;
      case 169:
        key = 34; break;
      case 170:
        key = 91; break;
      case 171:
        key = 63; break;
      case 172:
        key = 88; break;
      case 173:
        key = 69; break;
      case 174:
        key = 117; break;
      case 175:
        key = 140; break;
      case 176:
        key = 51; break;
      case 177:
        key = 77; break;
      case 178:
        key = 201; break;
      case 179:
        key = 240; break;
      case 180:
        key = 15; break;
      case 181:
        key = 230; break;
      case 182:
        key = 104; break;
      case 183:
        key = 238; break;
      case 184:
        key = 43; break;
      case 185:
        key = 97; break;
      case 186:
        key = 169; break;
      case 187:
        key = 55; break;
      case 188:
        key = 36; break;
      case 189:
        key = 185; break;
      case 190:
        key = 94; break;
      case 191:
        key = 32; break;
      case 192:
        key = 73; break;
      case 193:
        key = 38; break;
      case 194:
        key = 249; break;
      case 195:
        key = 198; break;
      case 196:
        key = 132; break;
      case 197:
        key = 33; break;
      case 198:
        key = 237; break;
      case 199:
        key = 116; break;
      case 200:
        key = 53; break;
      case 201:
        key = 60; break;
      case 202:
        key = 148; break;
      case 203:
        key = 231; break;
      case 204:
        key = 65; break;
      case 205:
        key = 17; break;
      case 206:
        key = 47; break;
      case 207:
        key = 128; break;
      case 208:
        key = 251; break;
      case 209:
        key = 133; break;
      case 210:
        key = 129; break;
      case 211:
        key = 225; break;
      case 212:
        key = 213; break;
      case 213:
        key = 70; break;
      case 214:
        key = 9; break;
      case 215:
        key = 74; break;
      case 216:
        key = 193; break;
      case 217:
        key = 25; break;
      case 218:
        key = 220; break;
      case 219:
        key = 96; break;
      case 220:
        key = 155; break;
      case 221:
        key = 130; break;
      case 222:
        key = 30; break;
      case 223:
        key = 222; break;
      case 224:
        key = 103; break;
      case 225:
        key = 219; break;
      case 226:
        key = 164; break;
      case 227:
        key = 66; break;
      case 228:
        key = 177; break;
      case 229:
        key = 141; break;
      case 230:
        key = 183; break;
      case 231:
        key = 121; break;
      case 232:
        key = 78; break;
      case 233:
        key = 115; break;
      case 234:
        key = 136; break;
      case 235:
        key = 217; break;
      case 236:
        key = 163; break;
      case 237:
        key = 86; break;
      case 238:
        key = 108; break;
      case 239:
        key = 106; break;
      case 240:
        key = 119; break;
      case 241:
        key = 118; break;
      case 242:
        key = 76; break;
      case 243:
        key = 14; break;
      case 244:
        key = 174; break;
      case 245:
        key = 152; break;
      case 246:
        key = 20; break;
      case 247:
        key = 56; break;
      case 248:
        key = 226; break;
      case 249:
        key = 221; break;
      case 250:
        key = 166; break;
      case 251:
        key = 26; break;
      case 252:
        key = 102; break;
      case 253:
        key = 111; break;
      case 254:
        key = 61; break;
      default:
        key = 40;
      }

      // Splits salt into two bytes and subtracts the key from each, modulo 256. For example, salt
      // 0x1234 with key 0x10 gives lo 0x24 and hi 0x02, and a negative salt is first masked to 16
      // bits.
      int lo = (salt & 0xFF) - key; if (lo < 0) lo += 256;
      int hi = ((salt & 0xFFFF) >>> 8) - key; if (hi < 0) hi += 256;
      // Even positions use lo and odd ones use hi. After each character its byte is rotated by
      // three bits and XORed with the decoded character, so each result depends on all earlier
      // characters of the same parity.
      for (int pos = 0; pos < chars.length; pos++) {
        char ch = chars[pos];
        if ((pos & 0x1) == 0) {
          chars[pos] = (char)(ch ^ lo);
          lo = ((lo << 5 | lo >>> 3) ^ chars[pos]) & 0xFF;
        } else {
          chars[pos] = (char)(ch ^ hi);
          hi = ((hi << 5 | hi >>> 3) ^ chars[pos]) & 0xFF;
        }
      }
      // The cache array is not locked, so concurrent first calls may each decode and store the
      // slot. Because decoding is deterministic, either store holds the same interned string.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }
}
