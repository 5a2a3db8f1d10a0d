/*
 * Keeps at most one instance of each service subclass in a shared map of slots. Each instance is
 * built by reflection the first time it is asked for, and other threads wait on the slot's monitor
 * until it is ready. A slot moves from empty to started when the subclass constructor runs, to
 * partial once construction ends with callbacks still queued, and to complete once load has
 * dispatched them. getInstance builds and returns an instance without dispatching. register, and
 * addListener for a dependency, go through load, which builds or waits and then runs the queued
 * callbacks.
 */
package com.soldanor.dispatch2;

import com.soldanor.init.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for services kept as a single instance per class and built on demand.
 */
public abstract class ServiceBase {
  
  /**
   * Maps each requested class to its slot. A null value marks a class asked for through
   * getInstance before initialize, and later lookups for it answer with null. All access locks on
   * this map first, then on the individual slot.
   */
  private static final HashMap<Class<?>, Slot> slotsByClass;
  /**
   * Bind state given to slots that getInstance creates. register and load pass their own, and load
   * rejects a slot whose bind state differs by identity.
   */
  private static BindState defaultFactory;
  private static Logger defaultLogger;
  /**
   * Checked only when a class has no slot yet: getInstance and register both refuse to create one
   * while it is false.
   */
  private static boolean initialized;
  private static final Logger trace;
  /**
   * Scrambled table filled by the static initializer and indexed by decryptString. The decoded
   * array below caches each entry after its first decode, so both must exist before decryptString
   * is called.
   */
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;
  
  static {
    // Unpacks the scrambled string table, stored in two parts with different keys.
    String[] table = new String[87];
    // Entries are appended in order; count is the next free index of the 87-entry table.
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk's length is given directly; each later chunk is preceded by one char holding
    // its length.
    int chunkLength = '#';
    // Starts at -1 so the increment at the loop top lands on 0 for the first chunk, and on the
    // char after the length char for each later one.
    int offset = -1;
    int key = 63;
    boolean secondPart = false;
    while (packedLength > 0) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mix;
        // Each char is XORed with the part's key combined with one of seven values picked by its
        // position modulo 7, so the pattern repeats every seven chars.
        switch (pos % 7) {
          case 0: mix = 76; break;
          case 1: mix = 70; break;
          case 2: mix = 59; break;
          case 3: mix = 27; break;
          case 4: mix = 88; break;
          case 5: mix = 23; break;
          default: mix = 113; break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mix));
        pos++;
      } while (pos < chars.length);
      table[count++] = new String(chars).intern();
      // Moves offset onto the length char of the next chunk, if there is one.
      offset += chunkLength;
      if (offset < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      // Once the second part is exhausted the table is done; otherwise the loop restarts on the
      // second packed string with its own first length and key.
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u001b';
      offset = -1;
      key = 100;
      secondPart = true;
    }
    encryptedStrings = table;
    // Both arrays must be assigned before the logger is created below, because Logger.create
    // receives values from decryptString, which reads them.
    decryptedStrings = new String[87];
    slotsByClass = new HashMap<>();
    initialized = false;
    trace = Logger.create(decryptString(29115, 31804), decryptString(29080, 4195), decryptString(29159, -28755));
  }
  
  /**
   * Initialize the default state.  Must be invoked before any {@link #getInstance}
   * with no corresponding class registered.
   * 
   * @param bindState
   * @param logger
   */
  public static void initialize(BindState bindState, Logger logger) {
    // Slots created earlier keep the bind state they were built with; only classes first requested
    // afterwards use these defaults.
    defaultFactory = bindState;
    defaultLogger = logger;
    initialized = true;
  }
  
  /**
   * Clears the default state and verifies that every registered service
   * has finished building.
   * 
   * @throws ServiceException  if a service is unavailable or not complete.
   */
  public static void shutdown 
  ()
    throws  ServiceException
  {
    // The defaults are cleared before the check, so even if a check below throws, new classes
    // cannot be requested until initialize runs again.
    defaultFactory = null;
    defaultLogger = null;
    initialized = false;
    // Entries stay in the map, so a class requested again gets its existing slot.
    synchronized (slotsByClass) {
      for (Class<?> serviceClass : slotsByClass.keySet()) {
        Slot slot = slotsByClass.get(serviceClass);
        // A null entry is left by getInstance when a class was requested before initialize.
        if (slot == null) {
          throw new ServiceException(decryptString(29063, -2236) + serviceClass);
        }
        synchronized (slot) {
          // A slot still started or partial fails the check, including one whose queued callbacks
          // no load ever dispatched.
          if (slot.state != State.complete) {
            throw new ServiceException(decryptString(29085, -19708) + serviceClass);
          }
        }
      }
    }
  }
  
  /**
   * Explicitly registers and builds a service with the given bind state.
   * 
   * @param <Type>
   * @param mobType
   * @param bindState
   * @throws ServiceException  if not initialized or the service fails.
   */
  public static <Type extends ServiceBase> void register 
  (
    Class<Type> mobType,
    BindState bindState
  )
    throws  ServiceException
  {
    // Unlike getInstance, which records a null entry in this case, this refuses without touching
    // the map.
    if (!initialized) {
      throw new ServiceException(decryptString(29090, 21970));
    }
    // Uses the caller's bind state, so a later getInstance for the class returns the instance
    // built with it. If the class already has a slot with a different bind state, load throws.
    load(mobType, bindState, decryptString(29173, -21495));
  }
  
  /**
   * Builds the service on this thread, or waits for the thread building it,
   * then dispatches the callbacks queued while it was being built.
   */
  private static <Type extends ServiceBase> void load
  (
    final Class<Type> mobType,
    BindState bindState,
    String mode
  )
    throws  ServiceException
  {
    trace.log(mode + decryptString(29093, 26486) + mobType);
    Slot slot;
    boolean create;
    // Under the map lock this either reuses the slot or creates one owned by this thread. A null
    // entry left by an early getInstance is reused as null and rejected below.
    synchronized (slotsByClass) {
      if (slotsByClass.containsKey(mobType)) {
        slot = slotsByClass.get(mobType);
        create = false;
      }
      else {
        // Setting thread before construction, with depth 0, makes the constructor see this call as
        // its owner. It then creates no pending list, so any addListener made during construction
        // loads its dependency at once.
        slot = new Slot(bindState);
        slot.thread = Thread.currentThread();
        slot.label = mode;
        slot.refresh();
        slotsByClass.put(mobType, slot);
        create = true;
      }
    }
    if (create) {
      boolean cycled = false;
      boolean built = false;
      ServiceException failure0 = null;
      try {
        trace.log(mode + decryptString(29168, -12578) + mobType);
        instantiate(mobType);
        built = true;
      }
      catch (ServiceException e) {
        failure0 = e;
        // The failure is recorded on the slot in finally before it propagates.
        throw e;
      }
      catch (CycleException cause) {
        cycled = true;
      }
      catch (RuntimeException | Error error) {
        if (defaultLogger != null)
          defaultLogger.error(decryptString(29066, -26099), error);
        // Unexpected runtime errors are logged with their cause, then replaced by a
        // ServiceException so callers see one exception type.
        failure0 = new ServiceException(decryptString(29075, 25978));
        throw failure0;
      }
      finally {
        synchronized(slot) {
          slot.refresh();
          // Because this thread owned the slot with no pending list, a successful build goes
          // straight to complete: nothing was queued to dispatch.
          if (built) {
            assert slot.depth == 0 : decryptString(29072, 13851);
            assert slot.pending == null : decryptString(29154, -13116);
            assert slot.state == State.started : decryptString(29169, -22742);
            assert slot.instance != null : decryptString(29116, -30122);
            slot.thread = null;
            slot.state = State.complete;
            slot.refresh();
            slot.notifyAll();
            trace.log(mode + decryptString(29108, 7843) + mobType);
          }
          else {
            assert slot.depth == 0 : decryptString(29181, 27492);
            // Leaves the slot untouched for its current builder and falls through to wait for it.
            if (cycled) {
              assert slot.state != State.empty : decryptString(29086, -31007);
              trace.log(mode + decryptString(29069, -16056) + mobType);
            }
            else {
              assert slot.pending == null : decryptString(29057, -25771);
              // A failure is published as complete with no instance, so waiting threads rethrow
              // it.
              if (failure0 != null) {
                assert (slot.state == State.started) || (slot.state == State.empty) : decryptString(29081, 633);
                slot.failure = failure0;
                slot.instance = null;
              }
              else {
                assert slot.state == State.started : decryptString(29083, 20228);
                assert slot.instance != null : decryptString(29106, -9446);
              }
              slot.thread = null;
              slot.state = State.complete;
              slot.refresh();
              slot.notifyAll();
              trace.log(mode + decryptString(29092, 10085) + mobType);
            }
          }
        }
      }
      // Only the cycled case continues to the waiting and dispatch logic below.
      if (!cycled) {
        return;
      }
    }
    else {
      trace.log(mode + decryptString(29067, -15358) + mobType);
    }
    // Reached for an existing entry or after a cycle; a null entry means the class was requested
    // before initialize.
    if (slot == null) {
      trace.log(decryptString(29107, -32616) + mobType);
      throw new ServiceException(decryptString(29117, 22011));
    }
    boolean interrupted = false;
    synchronized(slot) {
      slot.refresh();
      // Bind states are compared by identity, so every loader of a class must pass the same
      // object.
      if (slot.bindState != bindState) {
        throw new ServiceException(decryptString(29071, 20372));
      }
      // A slot that is complete or has an owner thread only needs waiting for. A slot with no
      // owner that is not complete is claimed in the else branch, so this thread dispatches its
      // callbacks.
      if (!create && ((slot.state == State.complete) || (slot.thread != null))) {
        // Meeting its own ownership again means the dependency chain returned to a class this
        // thread is still building. That is reported as a cycle instead of waiting forever.
        if ((slot.thread != null) && (slot.thread == Thread.currentThread())) {
          ServiceException cycle = new ServiceException(decryptString(29099, 13138));
          if (defaultLogger != null)
            defaultLogger.warn(decryptString(29172, 23162), cycle);
          throw cycle;
        }
        if (slot.state != State.complete) {
          trace.log(mode + decryptString(29070, 8083) + mobType);
          // Interrupts are remembered but do not end the wait; the flag is restored afterwards so
          // callers still see it.
          do {
            try {
              slot.wait();
            }
            catch (InterruptedException e) {
              interrupted = true;
            }
            slot.refresh();
          } while (slot.state != State.complete);
          if (interrupted)
            Thread.currentThread().interrupt();
        }
        assert slot.pending == null : decryptString(29097, -31100);
        // A failed build leaves failure set and instance null, and every waiter rethrows that same
        // exception object.
        if (slot.failure != null) {
          assert slot.instance == null;
          throw slot.failure;
        }
        assert slot.instance != null : decryptString(29091, -24179);
      }
      else {
        // Claiming the slot makes other loads wait instead of dispatching the same pending list a
        // second time.
        slot.thread = Thread.currentThread();
        slot.label = mode;
        trace.log(mode + decryptString(29157, 25928) + mobType);
        // Waits for the getInstance builder to leave started; it moves the slot to partial on both
        // success and failure.
        while (slot.state != State.partial) {
          assert slot.state != State.complete : decryptString(29098, 31509);
          try {
            slot.wait();
          }
          catch (InterruptedException e) {
            interrupted = true;
          }
          slot.refresh();
        }
        if (interrupted)
          Thread.currentThread().interrupt();
        assert slot.pending != null : decryptString(29073, 14638);
        // A failed build has no callbacks to run, so the slot is finished here and the failure
        // rethrown.
        if (slot.failure != null) {
          assert slot.instance == null : decryptString(29118, 7584);
          assert slot.pending.isEmpty() : decryptString(29105, -13695);
          slot.pending = null;
          slot.thread = null;
          slot.state = State.complete;
          slot.notifyAll();
          throw slot.failure;
        }
        assert slot.instance != null : decryptString(29113, -1029);
        slot.refresh();
        slot.notifyAll();
      }
      if (slot.state == State.partial) {
        ServiceException failure1 = null;
        boolean dispatched = false;
        try {
          trace.log(mode + decryptString(29155, -23513) + mobType);
          // For each queued callback the dependency is first loaded through addListener on the
          // instance, which in partial state loads it at once. Only then is the callback handed
          // the dependency's instance.
          for (TypedCallback pendingCallback : slot.pending) {
            trace.log(mode + decryptString(29076, -3808) + pendingCallback.type);
            assert slot.instance.slot == slot : decryptString(29182, -32185);
            slot.instance.addListener(pendingCallback.type, null);
            pendingCallback.dispatch(getInstance(pendingCallback.type));
          }
          dispatched = true;
        }
        catch (ServiceException e) {
          failure1 = e;
          throw e;
        }
        catch (CycleException cause) {
          assert false : decryptString(29170, -2705);
        }
        catch (RuntimeException | Error error) {
          if (defaultLogger != null)
            defaultLogger.error(decryptString(29075, 25978), error);
          failure1 = new ServiceException(decryptString(29075, 25978));
          throw failure1;
        }
        finally {
          synchronized(slot) {
            slot.refresh();
            slot.pending = null;
            if (failure1 != null) {
              slot.failure = failure1;
              slot.instance = null;
            }
            slot.thread = null;
            slot.state = State.complete;
            slot.refresh();
            slot.notifyAll();
            trace.log(mode + (dispatched ? decryptString(29171, 12328) : decryptString(29088, 8776)) + mobType);
          }
        }
      }
      else {
        assert slot.state == State.complete;
      }
    }
  }
  
  /**
   * Returns the instance of a service, building it if needed.
   * 
   * @param <Type>
   * @param mobType
   * @return the instance, or null if the service failed or is unavailable
   */
  public static <Type extends ServiceBase> Type getInstance 
  (
    final Class<Type> mobType
  )
  {
    trace.log(decryptString(29178, -28157) + mobType);
    boolean create;
    Slot slot;
    synchronized (slotsByClass) {
      if (slotsByClass.containsKey(mobType)) {
        slot = slotsByClass.get(mobType);
        create = false;
      }
      else {
        // Records a null entry before throwing, so every later request for this class returns
        // null, even after initialize, and shutdown reports it.
        if(!initialized) {
          IllegalStateException e = new IllegalStateException(decryptString(29175, 11326));
          if (defaultLogger != null)
            defaultLogger.info(decryptString(29060, 19386), e);
          slotsByClass.put(mobType, null);
          throw e;
        }
        slot = new Slot(defaultFactory);
        slot.refresh();
        slotsByClass.put(mobType, slot);
        create = true;
      }
    }
    if (!create) {
      if (slot == null) {
        trace.log(decryptString(29095, 21138) + mobType);
        return null;
      }
      synchronized(slot) {
        slot.refresh();
        // A slot still empty means no constructor has taken it yet, so this call builds too. If
        // this thread owns the slot, depth counts the nested request so the constructor does not
        // treat it as the owner's own build and gives it a pending list.
        if (slot.state == State.empty) {
          if ((slot.thread != null) && (slot.thread == Thread.currentThread())) {
            trace.log(decryptString(29089, -4250) + mobType);
            slot.depth ++;
          }
          else {
            trace.log(decryptString(29084, -12338) + mobType);
          }
          create = true;
        }
        else {
          // Once past empty, a slot holds exactly one of instance and failure.
          assert (slot.instance != null) != (slot.failure != null) : decryptString(29094, 13743);
        }
      }
    }
    if (create) {
      boolean cycled = false;
      boolean built = false;
      ServiceException failure0 = null;
      try {
        trace.log(decryptString(29114, -18790) + mobType);
        instantiate(mobType);
        built = true;
      }
      catch (ServiceException e) {
        // Failures are not thrown from here; they are recorded and become a null result below.
        failure0 = e;
      }
      catch (CycleException cause) {
        cycled = true;
      }
      catch (RuntimeException | Error error) {
        if (defaultLogger != null)
          defaultLogger.error(decryptString(29075, 25978), error);
        failure0 = new ServiceException(decryptString(29075, 25978));
      }
      finally {
        // Releases this thread's ownership level and publishes the instance or the failure.
        synchronized(slot) {
          slot.refresh();
          // On success the slot moves to partial, not complete: its queued callbacks wait for a
          // load of this class to dispatch them.
          if (built) {
            if ((slot.thread != null) && (slot.thread == Thread.currentThread())) {
              trace.log(decryptString(29064, -28544) + mobType);
              assert slot.depth > 0 : decryptString(29082, 2875);
              slot.depth --;
            }
            assert slot.pending != null : decryptString(29077, -3027);
            assert slot.state == State.started : decryptString(29177, -12758);
            assert slot.instance != null : decryptString(29152, 26996);
            slot.state = State.partial;
            slot.refresh();
            slot.notifyAll();
            trace.log(decryptString(29112, -27926) + mobType);
          }
          else {
            // The depth step is undone in every outcome, so the owning load sees depth 0 again.
            if ((slot.thread != null) && (slot.thread == Thread.currentThread())) {
              trace.log(decryptString(29096, -24345) + mobType);
              assert slot.depth > 0 : decryptString(29179, 28981);
              slot.depth --;
            }
            if (cycled) {
              assert slot.state != State.empty : decryptString(29056, 4222);
              trace.log(decryptString(29158, 14852) + mobType);
            }
            else {
              assert slot.pending != null : decryptString(29079, -8900);
              if (failure0 != null) {
                assert (slot.state == State.started) || (slot.state == State.empty) : decryptString(29176, -1795);
                slot.failure = failure0;
                slot.instance = null;
              }
              else {
                assert slot.state == State.started : decryptString(29103, 29168);
                assert slot.instance != null : decryptString(29061, -20097);
              }
              slot.state = State.partial;
              slot.refresh();
              slot.notifyAll();
              trace.log(decryptString(29109, -11095) + mobType);
            }
          }
        }
      }
    }
    // Never waits on the slot: whatever instance or failure it holds now is returned, with a
    // warning when it is not yet complete.
    synchronized(slot) {
      slot.refresh();
      if (slot.state == State.complete) {
        trace.log(decryptString(29104, -3886) + mobType);
      }
      else {
        // Created only to carry a stack trace to the warning; it is never thrown.
        ServiceException failure1 = new ServiceException(decryptString(29175, 11326));
        if (defaultLogger != null)
          defaultLogger.warn(decryptString(29111, 17462), failure1);
      }
      assert (slot.instance != null) != (slot.failure != null) : decryptString(29180, -17789);
      if (slot.failure != null) {
        return null;
      }
      if (slot.state != State.complete) {
        trace.log(decryptString(29058, 30826) + mobType);
      }
      @SuppressWarnings("unchecked") 
      Type rv = (Type) slot.instance;
      return rv;
    }
  }
  
  /** 
   * Instantiates the service through its public no-argument constructor,
   * unwrapping service and cycle exceptions raised while building it.
   * 
   * @param <Type>
   * @param mobClass
   * @return the new instance
   */
  private static <Type extends ServiceBase> ServiceBase instantiate(Class<Type> mobClass) throws ServiceException {
    try {
      // getConstructor finds only a public no-argument constructor. Any other shape ends as a
      // RuntimeException, which callers turn into a ServiceException failure.
      Constructor<Type> ctor = mobClass.getConstructor();
      ServiceBase instance = ctor.newInstance();
      return instance;
    } catch (ExceptionInInitializerError error) {
      if (error.getCause() instanceof RuntimeException) {
        RuntimeException wrapperException = (RuntimeException) error.getCause();
        if (wrapperException.getCause() instanceof ServiceException) {
          throw (ServiceException) wrapperException.getCause();
        } else if (wrapperException.getCause() instanceof CycleException) {
          throw (CycleException) wrapperException.getCause();
        }
      }
      throw error;
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    } catch (SecurityException e) {
      throw new RuntimeException(e);
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      if (e.getTargetException() instanceof ServiceException) {
        throw (ServiceException) e.getTargetException();
      }
      if (e.getTargetException() instanceof CycleException) {
        throw (CycleException) e.getTargetException();
      }
      throw new RuntimeException(e.getTargetException());
    }
  }

  /**
   * Bind state of the slot this instance was built for; addListener passes it when loading
   * dependencies.
   */
  protected final BindState factory;
  
  /**
   * Slot the constructor found for the runtime class; addListener reads its state to choose
   * between queueing and loading.
   */
  private final Slot slot;
  
  protected final Logger logger;
  
  /**
   * Must run only through instantiate, which ensures the map already holds a slot. The lookup uses
   * getClass(), so it finds the concrete subclass's slot.
   */
  protected ServiceBase(String generalName) throws ServiceException {
    logger = Logger.getLogger(generalName);
    Class<?> myClass = this.getClass();
    synchronized (slotsByClass) {
      slot = slotsByClass.get(myClass);
    }
    assert slot != null : decryptString(29174, 8554);
    synchronized (slot) {
      slot.refresh();
      factory = slot.bindState;
      // mine holds only when a load on this thread owns the slot at depth 0. In that case no
      // pending list is made, since load expects none. Otherwise the list collects addListener
      // calls made during construction.
      boolean mine = slot.thread != null && slot.depth == 0 && slot.thread == Thread.currentThread();
      String label = mine ? slot.label: "";
      // Only the first construction may take a slot. A second one throws CycleException, which
      // both builders treat as joining the build already running.
      if (slot.state == State.empty) {
        trace.log(label + decryptString(29110, -27858) + myClass);
        // The instance is published before the subclass constructor body has run.
        slot.instance = this;
        if (!mine) {
          slot.pending = new ArrayList<>();
        }
        slot.state = State.started;
        slot.refresh();
        slot.notifyAll();
      }
      else {
        trace.log(label + decryptString(29062, -20909) + myClass);
        throw new CycleException();
      }
    }
  }
  
  /**
   * While a getInstance build's constructor is running, the request is only queued, to be replayed
   * by load. Otherwise the dependency is loaded now with this service's bind state, and the
   * callback, if given, receives its instance.
   */
  protected <Type extends ServiceBase> void addListener(Class<Type> type, Callback<Type> callback) throws ServiceException {
    String label;
    synchronized (slot) {
      slot.refresh();
      if (slot.state == State.started) {
        if (slot.pending != null) {
          slot.pending.add(new TypedCallback(type, callback));
          slot.refresh();
          trace.log(decryptString(29119, -20654) + type);
          return;
        }
        trace.log(slot.label + decryptString(29087, 17255) + type);
      }
      else {
        assert slot.state == State.partial : decryptString(29074, -32369);
        trace.log(slot.label + decryptString(29059, 3998) + type);
      }
      // The label prefixes the trace lines of this load. It is read under the lock because load
      // may reassign it.
      label = slot.label + decryptString(29183, -3381);
    }
    // Throws if the dependency's slot has another bind state, if its build failed, or if the chain
    // returns to a class this thread is building.
    load(type, this.factory, label);
    if (callback != null) {
      trace.log(label + decryptString(29100, 8383) + type);
      callback.accept(getInstance(type));
    }
  }
  
  /**
   * Declares a dependency without a callback: it is queued during a getInstance construction and
   * loaded at once otherwise.
   */
  protected <Type extends ServiceBase> void acquire(Class<Type> type) throws ServiceException {
    addListener(type, null);
  }
  
  /**
   * Decodes an entry of the scrambled string table, caching the result.
   */
  private static String decryptString(int id, int mask) {
    // Maps the id onto a table index: 29115 is 0x71BB, and 0x71BB ^ 0x71B6 = 13. An id whose index
    // is 87 or more fails with ArrayIndexOutOfBoundsException.
    int index = (id ^ 0x71b6) & 0xffff;
    // Each entry is decoded once and then served from the cache.
    if (decryptedStrings[index] == null) {
      if (encryptedStrings[index] == null) {
        return "";
      }
      char[] chars = encryptedStrings[index].toCharArray();
      int seed;
      // The first char's low byte selects a seed from a fixed 256-entry table.
      switch (chars[0] & 0xff) {
        case 0: seed = 94; break;
        case 1: seed = 23; break;
        case 2: seed = 104; break;
        case 3: seed = 17; break;
        case 4: seed = 154; break;
        case 5: seed = 168; break;
        case 6: seed = 26; break;
        case 7: seed = 79; break;
        case 8: seed = 116; break;
        case 9: seed = 157; break;
        case 10: seed = 41; break;
        case 11: seed = 2; break;
        case 12: seed = 194; break;
        case 13: seed = 183; break;
        case 14: seed = 186; break;
        case 15: seed = 140; break;
        case 16: seed = 80; break;
        case 17: seed = 242; break;
        case 18: seed = 36; break;
        case 19: seed = 161; break;
        case 20: seed = 193; break;
        case 21: seed = 231; break;
        case 22: seed = 191; break;
        case 23: seed = 91; break;
        case 24: seed = 200; break;
        case 25: seed = 126; break;
        case 26: seed = 77; break;
        case 27: seed = 211; break;
        case 28: seed = 33; break;
        case 29: seed = 3; break;
        case 30: seed = 150; break;
        case 31: seed = 40; break;
        case 32: seed = 44; break;
        case 33: seed = 130; break;
        case 34: seed = 232; break;
        case 35: seed = 4; break;
        case 36: seed = 55; break;
        case 37: seed = 206; break;
        case 38: seed = 172; break;
        case 39: seed = 178; break;
        case 40: seed = 97; break;
        case 41: seed = 78; break;
        case 42: seed = 58; break;
        case 43: seed = 51; break;
        case 44: seed = 133; break;
        case 45: seed = 10; break;
        case 46: seed = 72; break;
        case 47: seed = 203; break;
        case 48: seed = 119; break;
        case 49: seed = 45; break;
        case 50: seed = 182; break;
        case 51: seed = 69; break;
        case 52: seed = 86; break;
        case 53: seed = 215; break;
        case 54: seed = 197; break;
        case 55: seed = 65; break;
        case 56: seed = 159; break;
        case 57: seed = 155; break;
        case 58: seed = 11; break;
        case 59: seed = 18; break;
        case 60: seed = 135; break;
        case 61: seed = 173; break;
        case 62: seed = 124; break;
        case 63: seed = 25; break;
        case 64: seed = 156; break;
        case 65: seed = 254; break;
        case 66: seed = 234; break;
        case 67: seed = 246; break;
        case 68: seed = 235; break;
        case 69: seed = 122; break;
        case 70: seed = 230; break;
        case 71: seed = 84; break;
        case 72: seed = 99; break;
        case 73: seed = 61; break;
        case 74: seed = 15; break;
        case 75: seed = 245; break;
        case 76: seed = 5; break;
        case 77: seed = 181; break;
        case 78: seed = 233; break;
        case 79: seed = 222; break;
        case 80: seed = 62; break;
        case 81: seed = 244; break;
        case 82: seed = 19; break;
        case 83: seed = 27; break;
        case 84: seed = 70; break;
        case 85: seed = 247; break;
        case 86: seed = 102; break;
        case 87: seed = 52; break;
        case 88: seed = 125; break;
        case 89: seed = 213; break;
        case 90: seed = 37; break;
        case 91: seed = 98; break;
        case 92: seed = 88; break;
        case 93: seed = 152; break;
        case 94: seed = 241; break;
        case 95: seed = 188; break;
        case 96: seed = 13; break;
        case 97: seed = 53; break;
        case 98: seed = 6; break;
        case 99: seed = 221; break;
        case 100: seed = 108; break;
        case 101: seed = 95; break;
        case 102: seed = 16; break;
        case 103: seed = 120; break;
        case 104: seed = 177; break;
        case 105: seed = 187; break;
        case 106: seed = 151; break;
        case 107: seed = 129; break;
        case 108: seed = 134; break;
        case 109: seed = 83; break;
        case 110: seed = 71; break;
        case 111: seed = 42; break;
        case 112: seed = 180; break;
        case 113: seed = 82; break;
        case 114: seed = 22; break;
        case 115: seed = 170; break;
        case 116: seed = 163; break;
        case 117: seed = 0; break;
        case 118: seed = 243; break;
        case 119: seed = 56; break;
        case 120: seed = 174; break;
        case 121: seed = 149; break;
        case 122: seed = 110; break;
        case 123: seed = 111; break;
        case 124: seed = 59; break;
        case 125: seed = 54; break;
        case 126: seed = 87; break;
        case 127: seed = 199; break;
        case 128: seed = 165; break;
        case 129: seed = 192; break;
        case 130: seed = 225; break;
        case 131: seed = 103; break;
        case 132: seed = 73; break;
        case 133: seed = 252; break;
        case 134: seed = 210; break;
        case 135: seed = 146; break;
        case 136: seed = 49; break;
        case 137: seed = 118; break;
        case 138: seed = 28; break;
        case 139: seed = 112; break;
        case 140: seed = 229; break;
        case 141: seed = 74; break;
        case 142: seed = 64; break;
        case 143: seed = 60; break;
        case 144: seed = 12; break;
        case 145: seed = 47; break;
        case 146: seed = 223; break;
        case 147: seed = 166; break;
        case 148: seed = 237; break;
        case 149: seed = 29; break;
        case 150: seed = 255; break;
        case 151: seed = 96; break;
        case 152: seed = 239; break;
        case 153: seed = 101; break;
        case 154: seed = 141; break;
        case 155: seed = 1; break;
        case 156: seed = 89; break;
        case 157: seed = 66; break;
        case 158: seed = 137; break;
        case 159: seed = 207; break;
        case 160: seed = 249; break;
        case 161: seed = 184; break;
        case 162: seed = 106; break;
        case 163: seed = 196; break;
        case 164: seed = 68; break;
        case 165: seed = 123; break;
        case 166: seed = 216; break;
        case 167: seed = 100; break;
        case 168: seed = 204; break;
        case 169: seed = 164; break;
        case 170: seed = 169; break;
        case 171: seed = 117; break;
        case 172: seed = 128; break;
        case 173: seed = 90; break;
        case 174: seed = 198; break;
        case 175: seed = 109; break;
        case 176: seed = 209; break;
        case 177: seed = 226; break;
        case 178: seed = 57; break;
        case 179: seed = 214; break;
        case 180: seed = 107; break;
        case 181: seed = 208; break;
        case 182: seed = 121; break;
        case 183: seed = 148; break;
        case 184: seed = 9; break;
        case 185: seed = 85; break;
        case 186: seed = 248; break;
        case 187: seed = 147; break;
        case 188: seed = 160; break;
        case 189: seed = 201; break;
        case 190: seed = 34; break;
        case 191: seed = 132; break;
        case 192: seed = 217; break;
        case 193: seed = 179; break;
        case 194: seed = 14; break;
        case 195: seed = 105; break;
        case 196: seed = 113; break;
        case 197: seed = 162; break;
        case 198: seed = 139; break;
        case 199: seed = 20; break;
        case 200: seed = 48; break;
        case 201: seed = 219; break;
        case 202: seed = 228; break;
        case 203: seed = 212; break;
        case 204: seed = 144; break;
        case 205: seed = 236; break;
        case 206: seed = 175; break;
        case 207: seed = 63; break;
        case 208: seed = 24; break;
        case 209: seed = 190; break;
        case 210: seed = 250; break;
        case 211: seed = 39; break;
        case 212: seed = 205; break;
        case 213: seed = 227; break;
        case 214: seed = 50; break;
        case 215: seed = 195; break;
        case 216: seed = 115; break;
        case 217: seed = 7; break;
        case 218: seed = 240; break;
        case 219: seed = 46; break;
        case 220: seed = 224; break;
        case 221: seed = 143; break;
        case 222: seed = 251; break;
        case 223: seed = 21; break;
        case 224: seed = 43; break;
        case 225: seed = 76; break;
        case 226: seed = 142; break;
        case 227: seed = 189; break;
        case 228: seed = 114; break;
        case 229: seed = 136; break;
        case 230: seed = 30; break;
        case 231: seed = 38; break;
        case 232: seed = 75; break;
        case 233: seed = 32; break;
        case 234: seed = 93; break;
        case 235: seed = 35; break;
        case 236: seed = 31; break;
        case 237: seed = 253; break;
        case 238: seed = 92; break;
        case 239: seed = 167; break;
        case 240: seed = 145; break;
        case 241: seed = 220; break;
        case 242: seed = 218; break;
        case 243: seed = 67; break;
        case 244: seed = 176; break;
        case 245: seed = 185; break;
        case 246: seed = 8; break;
        case 247: seed = 202; break;
        case 248: seed = 153; break;
        case 249: seed = 127; break;
        case 250: seed = 171; break;
        case 251: seed = 138; break;
        case 252: seed = 238; break;
        case 253: seed = 158; break;
        case 254: seed = 131; break;
        default: seed = 81; break;
      }
      // Keys are the mask's low and second bytes minus the seed, wrapped into 0..255. For mask
      // -2236, mask & 0xffff is 63300 (0xF744), giving bytes 68 and 247. With a seed of 100 the
      // even key is 224 and the odd key is 147.
      int evenKey = (mask & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mask & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate keys. After each char, its key is rotated right by
      // three bits within a byte and XORed with the decoded char, so each char depends on earlier
      // ones and an entry decodes only from its start.
      for (int pos = 0; pos < chars.length; pos++) {
        if (pos % 2 == 0) {
          chars[pos] = (char) (chars[pos] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char) (chars[pos] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      // Interning lets decoded entries share one instance with equal string literals.
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }
}
