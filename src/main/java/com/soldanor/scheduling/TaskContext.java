package com.soldanor.scheduling;

import com.soldanor.kernel.scheduling.impl.AlternativePoolContext;
import com.soldanor.kernel.scheduling.impl.BoundedPoolContext;
import com.soldanor.kernel.scheduling.impl.StandardPoolContext;
import com.soldanor.kernel.state.LocalState;
import com.soldanor.kernel.state.SharedState;
import com.soldanor.kernel.state.StateView;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.Logger;
import com.soldanor.monitor.EventsRegistry;

import java.util.concurrent.Semaphore;

/**
 * A context in which tasks are executed. Contexts are organized
 * in a hierarchy of {@link ContextNode}s.
 */
public abstract class TaskContext extends ContextNode
{

    // flags to control which implementation of TaskContext should be used
    private static final boolean plainAlternative;
    private static final boolean plainBounded;
    private static final boolean sharedAlternative;
    private static final boolean sharedBounded;

    protected static final Logger logger;
              
    /** 
     * The queue used by asynchronous contexts, or null if none.
     */
    protected final BoundedTaskQueue rateLimiter;
    /** 
     * The statistics of this context.
     */
    protected final Statistics root;
    /** 
     * The primary log context. 
     */
    protected final LoggingBase primary;
    /** 
     * The secondary log context, or null if none. 
     */
    protected final LoggingBase secondary;
    /** 
     * The number of queueing permits, or null if no queue is needed.
     */    
    protected final Integer maxPermits; 
    /** 
     * The semaphore to control the excess of submissions, or null if none.
     */    
    protected final Semaphore permits;
    
    /**
     * The thread group of all the threads owned by the context
     */
    protected final ThreadGroup group;

    private final ClassLoader loader;

    static {
        String[] decoded = {"", "", "", "", ""};
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char partLength = '\u001d';
        int position = -1;
        decoding:
        while (length > 0) {
            int key = 6;
            String part = encoded.substring(++position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                // every character is xored at least once, as in the encoder
                do {
                    int mask;
                    switch (index % 7) {
                    case 0  :  
                        mask = 118; 
                        break;
                    case 1  :  
                        mask = 49; 
                        break; 
                    case 2  :  
                        mask = 40; 
                        break;
                    case 3  :  
                        mask = 87; 
                        break;           
                    case 4  :  
                        mask = 51; 
                        break;         
                    case 5  :  
                        mask = 104; 
                        break;
                    default :  
                        mask = 60;
                        break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                case 0  :  
                    decoded[count++] = value;
                    if ((position += partLength) < length) {
                        partLength = encoded.charAt(position);
                        break;
                    }
                    break decoding;
                default :  
                    decoded[count++] = value;
                    if ((position += partLength) < length) {
                        partLength = encoded.charAt(position);
                        continue decoding;
                    }
                    encoded = "";
                    length = encoded.length();
                    partLength = '\u001f';
                    position = -1;
                    break;
                }
                key = 20;
                part = encoded.substring(++position, position + partLength);
                stage = 0;
            }
        }
        plainAlternative  = ConfigReader.getBoolean(decoded[1], "", false);  
        plainBounded      = ConfigReader.getBoolean(decoded[4], "", true);
        sharedAlternative = ConfigReader.getBoolean(decoded[3], "", false);
        sharedBounded     = ConfigReader.getBoolean(decoded[2], "", true);
        logger            = Logger.getLogger(decoded[0]);
    }      

    protected TaskContext(final ContextNode node, final Integer maxPermits,
            final Long timeout)
    {
        super(node.name, node.type, node.shared, node.async, node.parent);

        this.root = Statistics.create();

        // prepare the thread group
        this.group = new ThreadGroup(node.name);
        
        this.loader = Thread.currentThread().getContextClassLoader();

        final SchedulerBase settings = getSettings();
        primary = Statistics.createPrimary(settings);
        if (this.async)
        {
            this.rateLimiter = new BoundedTaskQueue(timeout);
            this.maxPermits = maxPermits;
        }
        else
        {
            assert(maxPermits == null);
            this.rateLimiter = null;
            this.maxPermits = null;
        }

        // create the permits only for shared contexts
        if (shared)
        {
            if (async || hasAncestorType(TaskHandle.SSL))
                this.secondary = Statistics.createSecondary(settings);
            else
                this.secondary = null;

            if (this.maxPermits != null && this.maxPermits > 0)
            {
                assert(async);
                this.permits = new Semaphore(this.maxPermits, true);
            }
            else
                this.permits = null;
        }
        else
        {
            this.secondary = Statistics.createSecondary(settings);
            assert(!async || this.maxPermits == null);
            this.permits = null;
        }
    }

    /**
     * Reports the settings and the statistics of this context.
     */
    protected void detach()
    {
        EventsRegistry.registerScheduler(getSettings());
        primary.logIfEnabled(name);
        if (secondary != null)
            secondary.logIfEnabled(name);
    }    

    @Override
    public boolean isShared()
    {
        return true;
    }

    public boolean isPooled()
    {
        return false;
    }

    @Override
    public TaskContext getRoot()
    {
        return this;
    }

    /**
     * @return the state of this context.
     */
    protected abstract LocalState newState();

    /**
     * @return the state of the parent context, or null if there is no parent
     *         {@link TaskContext}.
     */
    protected final LocalState parentState()
    {
        if (this.parent == null)
            return null;
        final TaskContext ctx = this.parent.getRoot();
        if (ctx == null)
            return null;
        return ctx.newState();
    }

    /**
     * @return the state of this context.
     */
    public final StateView getStateView()
    {
        return newState();
    }

    /**
     * Merges the state of the given context into the state of this context.
     * 
     * @param from the context whose state is merged.
     */
    public void linkTo(final TaskContext from)
    {
        newState().merge(from.newState());
    }

    /**
     * Merges the given state into the state of this context.
     * 
     * @param parent the state to merge.
     */
    public void linkTo(final SharedState parent)
    {
        newState().merge(parent);
    }

    /**
     * Merges the state of this context into the given state.
     * 
     * @param into the state to fill.
     */
    public void copyTo(final SharedState into)
    {
        into.merge(newState());
    }
    
    /**
     * @return the scheduler settings
     */
    public abstract SchedulerBase getSettings();
    
   
    /**
     * @return The maximum number of threads allowed by this context.
     */
    public abstract int getMaxThreads();

    /**
     * @return The minimum number of threads kept by this context.
     */
    public abstract int getMinThreads();
    
    /**
     * @return the number of threads in this context.
     */
    public int getThreadCount()
    {
        // use 2 when the minimum is not above 1 but more threads are allowed
      	int cntMin = getMinThreads(); 
      	if( cntMin > 1 )
      		return cntMin;
      	else if( getMaxThreads() > 1 )
          	return 2;
      	else
      		return 1;   	
    }

    public Fallback getFallback()
    {
        return null;
    }

    /**
     * Runs the given task in this context.
     * 
     * @param task
     *            The task to execute.
     */
    public abstract void runInContext(ContextTask task);
    
    /**
     * Runs the given task in this context, using the context class loader
     * that was current when this context was created.
     * 
     * @param runnable
     *            The task to execute using the related classloader.
     */
    public void runWithClassLoader(final ContextTask runnable)
    {
        final ClassLoader currentLoader = 
            Thread.currentThread().getContextClassLoader();
        
        try
        {
            Thread.currentThread().setContextClassLoader(this.loader);
            runInContext(runnable);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }
    }
    
    /**
     * Disposes the resources owned by this context.
     */
    public abstract void close();

    /**
     * @return true if this context is not closed yet.
     */
    public abstract boolean isRunning();


    /*
     * Utility Methods.
     */

    /**
     * Factory method without queueing permits.
     * 
     * @param parent
     *            the parent {@link ContextNode}
     * @param maxThreads
     *            the maximum number of threads.
     * @param minThreads
     *            the minimum number of threads, capped by a positive maximum.
     * @param keepAlive
     *            the keep-alive time.
     * @param logger 
     *            the logger.
     * 
     * @return A new instance of TaskContext.
     */
    public static TaskContext createDefault(ContextNode parent, int maxThreads,
            int minThreads, Long keepAlive, Logger logger)
    {
        return create(parent, maxThreads, minThreads, keepAlive, null, null, logger);
    }
    
    /**
     * Factory method.
     * 
     * @param parent
     *            the parent {@link ContextNode}
     * @param maxThreads
     *            the maximum number of threads.
     * @param minThreads
     *            the minimum number of threads, capped by a positive maximum.
     * @param keepAlive
     *            the keep-alive time.
     * @param maxPermits
     *            the number of queueing tasks allowed; ignored unless the
     *            parent is both shared and asynchronous.
     * @param queueTimeout
     *            the queue timeout.
     * @param logger 
     *            the logger.
     * 
     * @return A new instance of TaskContext.
     */
    public static TaskContext create(ContextNode parent, int maxThreads, int minThreads,
            Long keepAlive, Integer maxPermits, Long queueTimeout,
            Logger logger)
    {
        // Validate arguments
        if (!parent.async || !parent.shared) 
        {
            assert(maxPermits == null);
            maxPermits = null;
        }
        
        if (maxThreads > 0 && minThreads > maxThreads) 
            minThreads = maxThreads;
        
        long queueSize = 10000L;
        
        // Instantiate a new context
        if (parent.shared)
        {
            if (sharedAlternative)
                return new AlternativePoolContext(parent, maxThreads, minThreads, keepAlive,
                        maxPermits, queueTimeout, logger); 
            
            if (sharedBounded)
                return new BoundedPoolContext(parent, maxThreads, minThreads, keepAlive,
                        maxPermits, queueTimeout, queueSize, logger);
            
            return new StandardPoolContext(parent, maxThreads, minThreads, keepAlive,
                    maxPermits, queueTimeout, logger);
            
        }
        else
        {
            if (plainAlternative)
                return new AlternativePoolContext(parent, maxThreads, minThreads, keepAlive, 
                        maxPermits, queueTimeout, logger); 

            if (plainBounded)
                return new BoundedPoolContext(parent, maxThreads, minThreads, keepAlive,
                        maxPermits, queueTimeout, queueSize, logger);
                        
            return new StandardPoolContext(parent, maxThreads, minThreads, keepAlive, 
                    maxPermits, queueTimeout, logger);
        }         
    }    
    
    /**
     * @return the current executing context, or null.
     */
    public static TaskContext current()
    {
        return Thread.currentThread() instanceof ContextHolder 
                ? ((ContextHolder) Thread.currentThread()).getContext()
                : null;
    }
    
    /**
     * If the current thread is a {@link WorkerThread2},
     * returns its owner.
     * 
     * @return Current thread's owner, or a new {@link TaskOwner}.
     */
    public static TaskOwner currentOwner()
    {
        return Thread.currentThread() instanceof WorkerThread2 
                ? ((WorkerThread2) Thread.currentThread()).getOwner()
                : new TaskOwner();
    }        
    
    
    static ClassLoader getClassLoader(final TaskContext ctx)
    {
        return ctx.loader;
    }

}
