/*
 * Runs a polling handshake against a remote endpoint through HttpBindClient and, once a reply is
 * accepted, can start a background streaming thread. The constructor fixes the identifiers and the
 * poll interval; connect gathers response sources, builds one request string with composeRequest
 * and resends it in a timed loop until a reply with the accepted prefix arrives, whose body is
 * parsed as Properties and pushed into the BindState. connect also stores sessionKey, sourceName
 * and sourceVersion, which composeRequest reads again when startStreaming runs, so startStreaming
 * relies on an earlier connect having filled them. The streamingStarted and blocked flags make
 * later connect calls return early, and every literal text comes from decode, which reads a static
 * table built once at class load.
 */
package com.soldanor.dispatch2;

import com.soldanor.init.ClientConfig;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;
import com.soldanor.internal.SessionException;
import com.soldanor.monitor.EventsRegistry;
import com.soldanor.net.HttpBindClient;
import com.soldanor.util.AsciiString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PollingSession
  extends SessionBase
{
  private String primaryId;
  private String secondaryId;
  private String sessionKey;
  private String configValue;
  private String extraId;
  private String sourceVersion;
  private String sourceName;
  /**
   * Refreshed from the runtime on every composeRequest call, so the request carries the processor
   * count current at send time, not only the one seen at construction.
   */
  private int processorCount;
  /**
   * Counts requests since the last accepted reply: incremented before each send and reset to zero
   * on acceptance; the no-reply branch multiplies it by pollInterval to estimate how many seconds
   * the server has been unreachable.
   */
  private int attempts;
  private ClientConfig config;
  /**
   * Set by startStreaming; once true, connect only logs a warning and returns, so a session cannot
   * be connected again after streaming began.
   */
  private boolean streamingStarted;
  /**
   * Set in connect's failure handling; once true, later connect calls log the grace state and
   * return without sending any request.
   */
  private boolean blocked;
  /**
   * Poll period in seconds: connect sleeps for the part of it a request did not use, and the grace
   * check compares attempts times this value with grace minutes times 60.
   */
  private int pollInterval = 30;
  private final int attemptLimit = 3;
  private static final String[] stringTable;
  private static final String[] internedStrings;
  
  /**
   * Stores the three identifiers and the config, reads the config value (empty string on any
   * exception) and picks the poll interval, leaving both flags false and attempts at zero.
   */
  public PollingSession(String paramString1, String paramString2, String paramString3, ClientConfig paramClientConfig)
  {
    super(paramClientConfig, decode(-28643, 10907));
    this.primaryId = paramString1;
    this.secondaryId = paramString2;
    try
    {
      this.configValue = paramClientConfig.getString(decode(-28637, 27972));
    }
    catch (Exception localException)
    {
      this.configValue = "";
    }
    this.extraId = paramString3;
    this.processorCount = Runtime.getRuntime().availableProcessors();
    this.attempts = 0;
    int i1;
    // The interval is read only when the config contains the key; an unreadable value, a missing
    // key, or a value outside 1 to 180 all give 0, and 0 keeps the default of 30 seconds. For
    // example 60 becomes the interval, while 200 or 0 leave it at 30.
    if (paramClientConfig.contains(decode(-28620, 29051)))
    {
      try
      {
        i1 = paramClientConfig.getInt(decode(-28646, 1998));
      }
      catch (Exception localException1)
      {
        i1 = 0;
      }
      if ((i1 < 1) || (i1 > 180)) {
        i1 = 0;
      }
    }
    else
    {
      i1 = 0;
    }
    if (i1 != 0) {
      this.pollInterval = i1;
    }
    this.config = paramClientConfig;
    this.streamingStarted = false;
    this.blocked = false;
  }
  
  /**
   * Returns the response source's header up to its first space, or the whole header when it has no
   * space; for a header "ab cd" the result is "ab". connect compares this value with the BindState
   * digest.
   */
  private final AsciiString firstWord(ResponseSource paramResponseSource)
  {
    AsciiString localTextBuffer = paramResponseSource.getHeader();
    return localTextBuffer.indexOf(' ', 0) == -1 ? localTextBuffer : localTextBuffer.subSequence(0, localTextBuffer.indexOf(' ', 0));
  }
  
  // Shortens the request text so that it can be logged
  private String mask(String paramString)
  {
    int i2 = paramString.indexOf("");
    if (i2 <= 9) {
      return decode(-28619, -3316);
    }
    int i3 = paramString.substring(i2 + 1).indexOf("");
    if (i3 <= 15) {
      return decode(-28640, -9969);
    }
    // The result keeps the request's head up to two characters past the first match and its tail
    // from two characters before the second match's end, with a decoded marker between them, so
    // only the middle is hidden in the logs.
    return paramString.substring(0, i2 + 3) + decode(-28634, 25681) + paramString.substring(i2 + i3 - 2);
  }
  
  /**
   * Joins the session fields in a fixed order (session key, config value, source name, source
   * version, extra id, primary id, secondary id, processor count, then the two limits) and adds a
   * suffix chosen by the second flag and, optionally, the joined collection entries. The first
   * flag true skips the limit lookups and the collection, so both limits stay 0 and the collection
   * is ignored.
   */
  private String composeRequest(boolean paramBoolean1, boolean paramBoolean2, Collection<String> paramCollection)
  {
    long l1 = 0L;
    long l2 = 0L;
    String str1 = "";
    this.processorCount = Runtime.getRuntime().availableProcessors();
    if (!paramBoolean1)
    {
      try
      {
        // Any RuntimeException along the registry chain, including a null at any step, turns the
        // limit into 0 rather than failing the request.
        l1 = EventsRegistry.getSessionLimits().getMaxSessions().longValue();
      }
      catch (RuntimeException localRuntimeException1)
      {
        l1 = 0L;
      }
      try
      {
        l2 = EventsRegistry.getDeviceLimits().getMaxMPNDevices().longValue();
      }
      catch (RuntimeException localRuntimeException2)
      {
        l2 = 0L;
      }
      if (paramCollection != null)
      {
        Iterator<String> localIterator = paramCollection.iterator();
        while (localIterator.hasNext())
        {
          String str2 = localIterator.next();
          str1 = str1 + str2 + "";
        }
      }
    }
    String str3 = this.sessionKey + "" + this.configValue + "" + this.sourceName + "" + this.sourceVersion + "" + this.extraId + "" + this.primaryId + "" + this.secondaryId + "" + this.processorCount + "" + l1 + "" + l2;
    // The two decoded suffixes tell the two callers apart: connect passes false and startStreaming
    // passes true.
    if (paramBoolean2) {
      str3 = str3 + decode(-28671, 27183);
    } else {
      str3 = str3 + decode(-28617, -2921);
    }
    if (!str1.equalsIgnoreCase("")) {
      str3 = str3 + str1 + "";
    }
    return str3;
  }
  
  /**
   * Sends the request until a reply is accepted or a SessionException ends the loop. paramInt
   * equal to zero selects the lighter path (INFO logging, no limits in the request, BindState only
   * read and digest-checked); a positive paramInt selects DEBUG logging and the full BindState
   * refresh and validation chain.
   */
  @Override
  public synchronized void connect(String paramString1, String paramString2, int paramInt, Logger paramLogger, BindState paramBindState)
    throws GeneralSecurityException, IOException, SessionException
  {
    int i1 = 0;
    boolean bool1 = true;
    if (this.streamingStarted)
    {
      paramLogger.warn(decode(-28618, -9662));
      return;
    }
    if (this.blocked)
    {
      if (paramBindState.getGraceMinutes() > 0) {
        paramLogger.info(decode(-28647, 2718) + paramBindState.getGraceMinutes() + decode(-28666, 25182));
      } else {
        paramLogger.info(decode(-28624, 29783));
      }
      return;
    }
    try
    {
      LogLevel localLogLevel;
      if (paramInt == 0) {
        localLogLevel = LogLevel.INFO;
      } else {
        localLogLevel = LogLevel.DEBUG;
      }
      // Resolves three response sources, drops the ones that came back null, and registers the
      // rest; latestResponse then supplies the source whose name, version and header are used
      // below, and without one connect returns before any request is sent.
      ArrayList<ResponseSource> localArrayList1 = new ArrayList<ResponseSource>();
      localArrayList1.add(SessionLogger.resolve(decode(-28623, 913), 76526225L));
      localArrayList1.add(SessionLogger.resolve(decode(-28664, -2251), 54502448L));
      localArrayList1.add(SessionLogger.resolve(decode(-28662, -31115), 37709354L));
      ArrayList<ResponseSource> localArrayList2 = new ArrayList<ResponseSource>();
      for (ResponseSource localResponseSource : localArrayList1) {
        if (localResponseSource != null) {
          localArrayList2.add(localResponseSource);
        }
      }
      registerSources(localArrayList2, paramLogger);
      ResponseSource localResponseSource1 = latestResponse();
      if (localResponseSource1 == null) {
        return;
      }
      // These fields must be set before composeRequest, which reads them to build the request
      // text.
      this.sessionKey = paramString1;
      this.sourceName = localResponseSource1.getName().asString();
      this.sourceVersion = localResponseSource1.getVersion().asString();
      boolean bool2 = paramInt == 0;
      String str1 = composeRequest(bool2, false, paramBindState.getEntries());
      paramLogger.debug(decode(-28615, -3894) + mask(str1));
      // The loop runs while i1 is 0; an accepted reply sets it to 1, and the continue after that
      // branch then ends the loop. Any other exit is a thrown SessionException.
      HttpBindClient localHttpBindClient = new HttpBindClient();
      while (i1 == 0) {
        try
        {
          long l1 = System.currentTimeMillis();
          paramLogger.debug(decode(-28650, 10777) + (++this.attempts) + decode(-28611, 5645));
          // bool1 is a flag passed to every request; it starts true and is flipped by the no-reply
          // branch below, so later attempts can alternate its value.
          String str2 = localHttpBindClient.request(str1, this.pollInterval, paramLogger, this.config, bool1, paramInt == 0);
          if (str2 != null)
          {
            // An accepted reply resets the attempt count; its text after the first three
            // characters is loaded as Properties and applied before any check, so a later digest
            // mismatch still leaves those properties applied.
            if (str2.startsWith(decode(-28670, -16184)))
            {
              this.attempts = 0;
              i1 = 1;
              Properties localProperties = new Properties();
              localProperties.load(new ByteArrayInputStream(str2.substring(3).getBytes()));
              applyProperties(localProperties);
              String str3 = firstWord(localResponseSource1).asString();
              // In the zero path the BindState reads the properties and its digest must match the
              // source header's first word; a mismatch throws here, before the date check and
              // logging.
              if (paramInt == 0)
              {
                paramBindState.read(localProperties);
                if (!SessionLogger.matches(paramBindState.getDigest(), str3)) {
                  throw new SessionException(decode(-28633, 3176));
                }
              }
              // A property matching a decoded value counts as absent, and a second key is removed
              // from the properties at the same time.
              String str4 = localProperties.getProperty(decode(-28627, 598));
              if (decode(-28642, 16480).equals(str4))
              {
                str4 = null;
                localProperties.remove(decode(-28610, -14864));
              }
              if (str4 != null)
              {
                SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(decode(-28616, -29283));
                Date localDate;
                try
                {
                  localDate = localSimpleDateFormat.parse(str4);
                }
                catch (ParseException localParseException)
                {
                  throw new SessionException(decode(-28657, -21908));
                }
                // An unparsable date or a date already in the past throws; otherwise the 10-day
                // window decides which message is logged.
                if (localDate.before(new Date())) {
                  throw new SessionException(decode(-28645, 8633));
                }
                Calendar localCalendar = Calendar.getInstance();
                localCalendar.setTime(new Date());
                // Calendar field 5 is DAY_OF_MONTH, so this moves the reference to ten days from
                // now. A date 30 days ahead is logged as info only when paramInt is a multiple of
                // 4; a date 5 days ahead is logged as a warning only when paramInt is even.
                localCalendar.add(5, 10);
                if (localDate.after(localCalendar.getTime()))
                {
                  if (paramInt % 4 == 0) {
                    SessionLogger.getLogger().info(decode(-28635, -19146) + localDate);
                  }
                }
                else if (paramInt % 2 == 0)
                {
                  SessionLogger.getLogger().warn(decode(-28632, -5312) + localDate);
                }
              }
              if (paramInt == 0) {
                SessionLogger.getLogger().log(localLogLevel, decode(-28660, 30355));
              } else {
                SessionLogger.getLogger().log(localLogLevel, decode(-28628, 29476));
              }
              SessionLogger.getLogger().log(localLogLevel, decode(-28630, 19042) + localResponseSource1.getVersion().asString());
              SessionLogger.getLogger().log(localLogLevel, decode(-28609, 32704) + paramString2);
              SessionLogger.getLogger().log(localLogLevel, decode(-28622, -29370) + this.primaryId);
              SessionLogger.getLogger().log(localLogLevel, decode(-28658, -7506) + this.sessionKey);
              String str5 = localProperties.getProperty(decode(-28610, -14864));
              if (str5 != null) {
                SessionLogger.getLogger().log(localLogLevel, decode(-28641, 25904) + str5);
              } else {
                SessionLogger.getLogger().log(localLogLevel, decode(-28648, 8977));
              }
              // The accepts result starts the chain below: each check receives the previous
              // check's boolean and returns the next, and only the last value, bool8, decides
              // whether listeners are notified.
              boolean bool3 = paramBindState.accepts(str5);
              if (paramInt > 0)
              {
                // The positive path rebuilds the BindState from scratch: clear, update from the
                // properties, the five checks, then complete, and only after complete is the
                // digest compared with the source header's first word.
                paramBindState.clear();
                paramBindState.update(localProperties);
                boolean bool4 = paramBindState.checkLimits(localProperties, SessionLogger.getLogger(), bool3);
                boolean bool5 = paramBindState.checkFeatures(localProperties, SessionLogger.getLogger(), bool4);
                boolean bool6 = paramBindState.checkOptions(localProperties, SessionLogger.getLogger(), bool5);
                boolean bool7 = paramBindState.checkEditions(SessionLogger.getLogger(), bool6);
                boolean bool8 = paramBindState.checkDevices(SessionLogger.getLogger(), bool7);
                paramBindState.complete();
                if (!SessionLogger.matches(paramBindState.getDigest(), str3)) {
                  throw new SessionException(decode(-28614, -18541));
                }
                if (bool8) {
                  paramBindState.notifyListeners();
                }
              }
              // i1 is 1 here, so this continue leaves the loop and connect returns normally.
              continue;
            }
            // One reply prefix is logged in full and ends the attempt with an exception; another
            // means wait three seconds and send again, which still counts as an attempt because
            // the counter rises at the top of each pass.
            if (str2.startsWith(decode(-28626, 28948)))
            {
              paramLogger.error(str2);
              throw new SessionException(decode(-28631, 15246));
            }
            if (str2.startsWith(decode(-28663, 8134)))
            {
              Thread.sleep(3000L, 50);
              continue;
            }
            // Any other non-null reply is treated as a failure.
            SessionLogger.getLogger().error(decode(-28613, -26198));
            throw new SessionException(decode(-28668, 9748));
          }
          // No response: check how long the server may stay unreachable
          if (paramInt > 0)
          {
            // The grace window applies only when the grace minutes are zero or more; a negative
            // value skips both the cutoff and the flag toggling in this branch.
            paramLogger.debug(decode(-28659, 15585) + paramBindState.getGraceMinutes());
            if (paramBindState.getGraceMinutes() >= 0)
            {
              int i2;
              int i3;
              // Grace 0 gives a 45-minute window with toggling after 30 minutes; a grace above 30
              // toggles 15 minutes before the window ends; a grace from 1 to 30 toggles after 5
              // minutes.
              if (paramBindState.getGraceMinutes() == 0)
              {
                i2 = 45;
                i3 = 30;
              }
              else
              {
                i2 = paramBindState.getGraceMinutes();
                if (i2 > 30) {
                  i3 = i2 - 15;
                } else {
                  i3 = 5;
                }
              }
              // Example with the default 30-second interval and grace 0: the window is 2700
              // seconds, so the exception comes on the first failed attempt after attempt 90, when
              // 91 times 30 is 2730.
              if (this.attempts * this.pollInterval > i2 * 60)
              {
                SessionLogger.getLogger().error(decode(-28669, -10795));
                throw new SessionException(decode(-28629, 25988));
              }
              // Minutes left, rounded down plus one: after 10 attempts at 30 seconds, (2700 - 300)
              // / 60 + 1 = 41 is logged; once only a minute or less remains the single-minute
              // message is used instead.
              int i4 = (i2 * 60 - this.attempts * this.pollInterval) / 60 + 1;
              if (i4 > 1) {
                SessionLogger.getLogger().error(decode(-28625, -15573) + i4 + decode(-28636, -10731));
              } else {
                SessionLogger.getLogger().error(decode(-28667, -30709));
              }
              // Past the toggle threshold every further failed attempt flips bool1, so requests
              // alternate between its two values.
              if (this.attempts * this.pollInterval > i3 * 60) {
                bool1 = !bool1;
              }
            }
          }
          else
          {
            // In the zero path bool1 flips after every failed attempt, with no grace window.
            bool1 = !bool1;
          }
          paramLogger.info(decode(-28649, 5172) + this.pollInterval + decode(-28672, 15934));
          // Seconds the request itself took; the wait covers only the rest of the interval, so
          // with a 30-second interval and a 12-second request the thread sleeps 18 seconds. If the
          // request used the whole interval, only half a second is waited.
          long l2 = (System.currentTimeMillis() - l1) / 1000L;
          if (l2 >= this.pollInterval)
          {
            Thread.sleep(500L, 50);
            continue;
          }
          paramLogger.debug(decode(-28665, 8003) + l2);
          Thread.sleep((this.pollInterval - l2) * 1000L, 50);
        }
        catch (InterruptedException localInterruptedException)
        {
          // An interrupt only shortens the current wait; it is logged and the loop goes on.
          paramLogger.debug(decode(-28612, 2313) + localInterruptedException.getMessage());
        }
      }
    }
    catch (SessionException localSessionException)
    {
      // In the positive path a negative grace turns any failure into a silent block: blocked is
      // set and connect returns without an exception.
      if ((paramInt > 0) && (paramBindState.getGraceMinutes() < 0))
      {
        paramLogger.warn(decode(-28639, -27210) + this.sessionKey);
        this.blocked = true;
        return;
      }
      // A grace above 45 minutes blocks the session and rethrows the message as RetryException,
      // unless the message starts with a decoded prefix, in which case the original exception
      // propagates unchanged.
      if ((paramInt > 0) && (paramBindState.getGraceMinutes() > 45) && (!localSessionException.getMessage().startsWith(decode(-28638, 20974))))
      {
        paramLogger.error(decode(-28621, -11616) + paramBindState.getGraceMinutes() + decode(-28644, 13552));
        this.blocked = true;
        throw new RetryException(localSessionException.getMessage());
      }
      throw localSessionException;
    }
  }
  
  /**
   * Builds the request with limits included and the streaming suffix, hands it with this session,
   * logger, config and a zero-permit semaphore to a ReleasingRunner on a new thread, and waits for
   * that thread.
   */
  public synchronized void startStreaming(Logger paramLogger)
  {
    String str = composeRequest(false, true, null);
    ClientConfig localClientConfig = this.config;
    paramLogger.info(decode(-28661, -20910) + mask(str));
    Semaphore localSemaphore = new Semaphore(0);
    Thread localThread = new Thread(new ReleasingRunner(this, str, paramLogger, localClientConfig, localSemaphore));
    localThread.start();
    try
    {
      // The wait ends when a permit is released or after 5.5 seconds; the result is ignored and an
      // interrupt is swallowed, so streamingStarted becomes true in every case.
      localSemaphore.tryAcquire(5500L, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException localInterruptedException) {}
    this.streamingStarted = true;
  }
  
  // Decodes an entry of the string table once and caches it
  private static String decode(int paramInt1, int paramInt2)
  {
    // The table index is the low 16 bits of the first argument XOR a fixed mask; for -28643
    // (0xFFFF901D) the XOR gives 0x33, index 51 of the 58 entries.
    int i1 = 65535 & (paramInt1 ^ 0xffff902e);
    // Each entry is decoded only once; later calls return the cached interned string. A null table
    // entry returns an empty string and is not cached.
    if (PollingSession.internedStrings[i1] == null)
    {
      if (PollingSession.stringTable[i1] == null) {
        return "";
      }
      char[] arrayOfChar = PollingSession.stringTable[i1].toCharArray();
      int i2;
      // The low byte of the entry's first character selects a seed value from this lookup; bytes
      // with no case of their own fall to the default.
      switch (arrayOfChar[0] & 0xFF)
      {
      case 1: 
        i2 = 187;
        break;
      case 2: 
        i2 = 150;
        break;
      case 3: 
        i2 = 198;
        break;
      case 4: 
        i2 = 70;
        break;
      case 5: 
        i2 = 35;
        break;
      case 6: 
        i2 = 131;
        break;
      case 7: 
        i2 = 180;
        break;
      case 8: 
        i2 = 153;
        break;
      case 9: 
        i2 = 48;
        break;
      case 10: 
        i2 = 235;
        break;
      case 11: 
        i2 = 194;
        break;
      case 12: 
        i2 = 172;
        break;
      case 13: 
        i2 = 96;
        break;
      case 14: 
        i2 = 190;
        break;
      case 15: 
        i2 = 72;
        break;
      case 16: 
        i2 = 6;
        break;
      case 17: 
        i2 = 67;
        break;
      case 18: 
        i2 = 65;
        break;
      case 19: 
        i2 = 224;
        break;
      case 20: 
        i2 = 7;
        break;
      case 21: 
        i2 = 52;
        break;
      case 22: 
        i2 = 98;
        break;
      case 23: 
        i2 = 43;
        break;
      case 24: 
        i2 = 129;
        break;
      case 25: 
        i2 = 108;
        break;
      case 26: 
        i2 = 69;
        break;
      case 27: 
        i2 = 225;
        break;
      case 28: 
        i2 = 1;
        break;
      case 29: 
        i2 = 152;
        break;
      case 30: 
        i2 = 166;
        break;
      case 31: 
        i2 = 106;
        break;
      case 32: 
        i2 = 50;
        break;
      case 33: 
        i2 = 28;
        break;
      case 34: 
        i2 = 46;
        break;
      case 35: 
        i2 = 170;
        break;
      case 36: 
        i2 = 56;
        break;
      case 37: 
        i2 = 216;
        break;
      case 38: 
        i2 = 26;
        break;
      case 39: 
        i2 = 201;
        break;
      case 40: 
        i2 = 149;
        break;
      case 41: 
        i2 = 134;
        break;
      case 42: 
        i2 = 252;
        break;
      case 43: 
        i2 = 73;
        break;
      case 44: 
        i2 = 136;
        break;
      case 45: 
        i2 = 37;
        break;
      case 46: 
        i2 = 184;
        break;
      case 47: 
        i2 = 58;
        break;
      case 48: 
        i2 = 116;
        break;
      case 49: 
        i2 = 32;
        break;
      case 50: 
        i2 = 142;
        break;
      case 51: 
        i2 = 229;
        break;
      case 52: 
        i2 = 74;
        break;
      case 53: 
        i2 = 254;
        break;
      case 54: 
        i2 = 77;
        break;
      case 55: 
        i2 = 214;
        break;
      case 56: 
        i2 = 42;
        break;
      case 57: 
        i2 = 189;
        break;
      case 58: 
        i2 = 124;
        break;
      case 59: 
        i2 = 71;
        break;
      case 60: 
        i2 = 92;
        break;
      case 61: 
        i2 = 163;
        break;
      case 62: 
        i2 = 99;
        break;
      case 63: 
        i2 = 49;
        break;
      case 64: 
        i2 = 191;
        break;
      case 65: 
        i2 = 16;
        break;
      case 66: 
        i2 = 206;
        break;
      case 67: 
        i2 = 249;
        break;
      case 68: 
        i2 = 211;
        break;
      case 69: 
        i2 = 76;
        break;
      case 70: 
        i2 = 122;
        break;
      case 71: 
        i2 = 79;
        break;
      case 72: 
        i2 = 255;
        break;
      case 73: 
        i2 = 85;
        break;
      case 74: 
        i2 = 168;
        break;
      case 75: 
        i2 = 127;
        break;
      case 76: 
        i2 = 34;
        break;
      case 77: 
        i2 = 188;
        break;
      case 78: 
        i2 = 145;
        break;
      case 79: 
        i2 = 18;
        break;
      case 80: 
        i2 = 203;
        break;
      case 81: 
        i2 = 75;
        break;
      case 82: 
        i2 = 121;
        break;
      case 83: 
        i2 = 177;
        break;
      case 84: 
        i2 = 146;
        break;
      case 85: 
        i2 = 213;
        break;
      case 86: 
        i2 = 132;
        break;
      case 87: 
        i2 = 109;
        break;
      case 88: 
        i2 = 29;
        break;
      case 89: 
        i2 = 14;
        break;
      case 90: 
        i2 = 94;
        break;
      case 91: 
        i2 = 207;
        break;
      case 92: 
        i2 = 135;
        break;
      case 93: 
        i2 = 212;
        break;
      case 94: 
        i2 = 47;
        break;
      case 95: 
        i2 = 223;
        break;
      case 96: 
        i2 = 27;
        break;
      case 97: 
        i2 = 10;
        break;
      case 98: 
        i2 = 57;
        break;
      case 99: 
        i2 = 130;
        break;
      case 100: 
        i2 = 22;
        break;
      case 101: 
        i2 = 181;
        break;
      case 102: 
        i2 = 208;
        break;
      case 103: 
        i2 = 66;
        break;
      case 104: 
        i2 = 41;
        break;
      case 105: 
        i2 = 140;
        break;
      case 106: 
        i2 = 107;
        break;
      case 107: 
        i2 = 251;
        break;
      case 108: 
        i2 = 104;
        break;
      case 109: 
        i2 = 45;
        break;
      case 110: 
        i2 = 179;
        break;
      case 111: 
        i2 = 63;
        break;
      case 112: 
        i2 = 15;
        break;
      case 113: 
        i2 = 230;
        break;
      case 114: 
        i2 = 182;
        break;
      case 115: 
        i2 = 239;
        break;
      case 116: 
        i2 = 112;
        break;
      case 117: 
        i2 = 192;
        break;
      case 118: 
        i2 = 95;
        break;
      case 119: 
        i2 = 60;
        break;
      case 120: 
        i2 = 228;
        break;
      case 121: 
        i2 = 9;
        break;
      case 122: 
        i2 = 133;
        break;
      case 123: 
        i2 = 174;
        break;
      case 124: 
        i2 = 4;
        break;
      case 125: 
        i2 = 165;
        break;
      case 126: 
        i2 = 139;
        break;
      case 127: 
        i2 = 3;
        break;
      case 128: 
        i2 = 11;
        break;
      case 129: 
        i2 = 5;
        break;
      case 130: 
        i2 = 125;
        break;
      case 131: 
        i2 = 80;
        break;
      case 132: 
        i2 = 40;
        break;
      case 133: 
        i2 = 171;
        break;
      case 134: 
        i2 = 103;
        break;
      case 135: 
        i2 = 19;
        break;
      case 136: 
        i2 = 17;
        break;
      case 137: 
        i2 = 151;
        break;
      case 138: 
        i2 = 89;
        break;
      case 139: 
        i2 = 155;
        break;
      case 140: 
        i2 = 178;
        break;
      case 141: 
        i2 = 169;
        break;
      case 142: 
        i2 = 222;
        break;
      case 143: 
        i2 = 242;
        break;
      case 144: 
        i2 = 247;
        break;
      case 145: 
        i2 = 226;
        break;
      case 146: 
        i2 = 199;
        break;
      case 147: 
        i2 = 245;
        break;
      case 148: 
        i2 = 241;
        break;
      case 149: 
        i2 = 193;
        break;
      case 150: 
        i2 = 21;
        break;
      case 151: 
        i2 = 44;
        break;
      case 152: 
        i2 = 120;
        break;
      case 153: 
        i2 = 61;
        break;
      case 154: 
        i2 = 64;
        break;
      case 155: 
        i2 = 93;
        break;
      case 156: 
        i2 = 196;
        break;
      case 157: 
        i2 = 84;
        break;
      case 158: 
        i2 = 231;
        break;
      case 159: 
        i2 = 100;
        break;
      case 160: 
        i2 = 86;
        break;
      case 161: 
        i2 = 250;
        break;
      case 162: 
        i2 = 161;
        break;
      case 163: 
        i2 = 33;
        break;
      case 164: 
        i2 = 183;
        break;
      case 165: 
        i2 = 123;
        break;
      case 166: 
        i2 = 246;
        break;
      case 167: 
        i2 = 51;
        break;
      case 168: 
        i2 = 227;
        break;
      case 169: 
        i2 = 23;
        break;
      case 170: 
        i2 = 202;
        break;
      case 171: 
        i2 = 55;
        break;
      case 172: 
        i2 = 88;
        break;
      case 173: 
        i2 = 173;
        break;
      case 174: 
        i2 = 68;
        break;
      case 175: 
        i2 = 102;
        break;
      case 176: 
        i2 = 0;
        break;
      case 177: 
        i2 = 13;
        break;
      case 178: 
        i2 = 234;
        break;
      case 179: 
        i2 = 148;
        break;
      case 180: 
        i2 = 248;
        break;
      case 181: 
        i2 = 59;
        break;
      case 182: 
        i2 = 244;
        break;
      case 183: 
        i2 = 113;
        break;
      case 184: 
        i2 = 90;
        break;
      case 185: 
        i2 = 210;
        break;
      case 186: 
        i2 = 54;
        break;
      case 187: 
        i2 = 119;
        break;
      case 188: 
        i2 = 105;
        break;
      case 189: 
        i2 = 154;
        break;
      case 190: 
        i2 = 232;
        break;
      case 191: 
        i2 = 81;
        break;
      case 192: 
        i2 = 83;
        break;
      case 193: 
        i2 = 156;
        break;
      case 194: 
        i2 = 195;
        break;
      case 195: 
        i2 = 111;
        break;
      case 196: 
        i2 = 144;
        break;
      case 197: 
        i2 = 39;
        break;
      case 198: 
        i2 = 236;
        break;
      case 199: 
        i2 = 87;
        break;
      case 200: 
        i2 = 240;
        break;
      case 201: 
        i2 = 237;
        break;
      case 202: 
        i2 = 137;
        break;
      case 203: 
        i2 = 110;
        break;
      case 204: 
        i2 = 101;
        break;
      case 205: 
        i2 = 82;
        break;
      case 206: 
        i2 = 38;
        break;
      case 207: 
        i2 = 164;
        break;
      case 208: 
        i2 = 147;
        break;
      case 209: 
        i2 = 2;
        break;
      case 210: 
        i2 = 78;
        break;
      case 211: 
        i2 = 25;
        break;
      case 212: 
        i2 = 185;
        break;
      case 213: 
        i2 = 215;
        break;
      case 214: 
        i2 = 128;
        break;
      case 215: 
        i2 = 162;
        break;
      case 216: 
        i2 = 91;
        break;
      case 217: 
        i2 = 97;
        break;
      case 218: 
        i2 = 62;
        break;
      case 219: 
        i2 = 175;
        break;
      case 220: 
        i2 = 221;
        break;
      case 221: 
        i2 = 205;
        break;
      case 222: 
        i2 = 126;
        break;
      case 223: 
        i2 = 209;
        break;
      case 224: 
        i2 = 12;
        break;
      case 225: 
        i2 = 118;
        break;
      case 226: 
        i2 = 138;
        break;
      case 227: 
        i2 = 143;
        break;
      case 228: 
        i2 = 220;
        break;
      case 229: 
        i2 = 243;
        break;
      case 230: 
        i2 = 253;
        break;
      case 231: 
        i2 = 53;
        break;
      case 232: 
        i2 = 8;
        break;
      case 233: 
        i2 = 233;
        break;
      case 234: 
        i2 = 186;
        break;
      case 235: 
        i2 = 217;
        break;
      case 236: 
        i2 = 219;
        break;
      case 237: 
        i2 = 117;
        break;
      case 238: 
        i2 = 157;
        break;
      case 239: 
        i2 = 200;
        break;
      case 240: 
        i2 = 158;
        break;
      case 241: 
        i2 = 176;
        break;
      case 242: 
        i2 = 204;
        break;
      case 243: 
        i2 = 159;
        break;
      case 244: 
        i2 = 218;
        break;
      case 245: 
        i2 = 114;
        break;
      case 246: 
        i2 = 160;
        break;
      case 247: 
        i2 = 167;
        break;
      case 248: 
        i2 = 24;
        break;
      case 249: 
        i2 = 197;
        break;
      case 250: 
        i2 = 36;
        break;
      case 251: 
        i2 = 20;
        break;
      case 252: 
        i2 = 238;
        break;
      case 253: 
        i2 = 141;
        break;
      case 254: 
        i2 = 31;
        break;
      case 0: 
        i2 = 30;
        break;
      default: 
        i2 = 115;
      }
      // Two starting keys come from the second argument: its low byte and its second byte, each
      // minus the seed, wrapped into 0 to 255. With 10907 (0x2A9B) and a seed of 200, the low key
      // is 155 - 200 + 256 = 211.
      int i3 = (paramInt2 & 0xFF) - i2;
      if (i3 < 0) {
        i3 += 256;
      }
      int i4 = ((paramInt2 & 0xFFFF) >>> 8) - i2;
      if (i4 < 0) {
        i4 += 256;
      }
      // Even positions use the first key and odd positions the second, so the two halves of the
      // text run independent key streams.
      for (int i5 = 0; i5 < arrayOfChar.length; i5++) {
        if (i5 % 2 == 0)
        {
          arrayOfChar[i5] = ((char)(arrayOfChar[i5] ^ i3));
          // After each character the key is rotated right by 3 within 8 bits and mixed with the
          // produced character, so every character depends on the ones before it at the same
          // parity.
          i3 = ((i3 >>> 3 | i3 << 5) ^ arrayOfChar[i5]) & 0xFF;
        }
        else
        {
          arrayOfChar[i5] = ((char)(arrayOfChar[i5] ^ i4));
          i4 = ((i4 >>> 3 | i4 << 5) ^ arrayOfChar[i5]) & 0xFF;
        }
      }
      // Interning lets decoded texts equal to other interned strings share one instance.
      PollingSession.internedStrings[i1] = new String(arrayOfChar).intern();
    }
    return PollingSession.internedStrings[i1];
  }
  
  // Builds the encoded string table from two length-prefixed blocks
  static
  {
    // Fills a 58-slot array from two blocks, each a run of chunks where a chunk's length sits in
    // the character just before it; every chunk is XOR-decoded and interned in order.
    String[] arrayOfString = new String[58];
    int i1 = 0;
    String str1 = "";
    int i2 = "".length();
    // The first chunk's length is given here rather than read from the block, and i4 = -1 makes
    // the first substring start at index 0.
    char c = '\u0015';
    int i4 = -1;
    int i3 = 64;
    boolean bool = false;
    while (i2 > 0)
    {
      char[] arrayOfChar = str1.substring(++i4, i4 + c).toCharArray();
      int i5 = 0;
      do
      {
        int i7;
        // Each chunk character is XORed with the block key i3 combined with one of seven constants
        // chosen by position modulo 7.
        switch (i5 % 7)
        {
        case 0: 
          i7 = 125;
          break;
        case 1: 
          i7 = 1;
          break;
        case 2: 
          i7 = 110;
          break;
        case 3: 
          i7 = 42;
          break;
        case 4: 
          i7 = 45;
          break;
        case 5: 
          i7 = 65;
          break;
        default: 
          i7 = 81;
        }
        arrayOfChar[i5] = ((char)(arrayOfChar[i5] ^ (i3 ^ i7)));
        i5++;
      } while (i5 < arrayOfChar.length);
      arrayOfString[(i1++)] = new String(arrayOfChar).intern();
      // i4 moves past the chunk onto the next length character; while it stays inside the block,
      // that character becomes the next chunk length.
      if ((i4 += c) < i2)
      {
        c = str1.charAt(i4);
        continue;
      }
      // bool marks that the second block is being read, so finishing it ends the loop.
      if (bool) {
        break;
      }
      // Switching blocks resets the position to -1 and sets a new first-chunk length and block
      // key.
      str1 = "";
      i2 = "".length();
      c = '\u001b';
      i4 = -1;
      i3 = 7;
      bool = true;
    }
    stringTable = arrayOfString;
    // The cache has one slot per table entry and is filled lazily by decode.
    internedStrings = new String[58];
  }
}
