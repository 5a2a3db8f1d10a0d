package com.soldanor.delivery.command;

import com.soldanor.data.buffer.NamedQueue;
import com.soldanor.dispatch.AbstractSubscription;
import com.soldanor.init.DebugFlag;

public class SnapshotBuffer
{
    private static DebugFlag[]           buffer = (null == null) ? null : new DebugFlag[3];
    
    private long                   nextSequence;
    private final NamedQueue     queue;

    private static final String    lookupKey;

    // decoded at class load
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (76 ^ mask));
            index++;
        }
        lookupKey = new String (chars).intern ();
    }

    public SnapshotBuffer (long initialSeqNum)
    {
        nextSequence = initialSeqNum;
        queue = new NamedQueue(lookupKey);
    }
    
    public boolean isEmpty ()
    {
        return queue.isEmpty();
    }
    
    public void add (AbstractSubscription update) throws ProcessException
    {
        long n = update.getSequence();
		try {
			if (n < nextSequence) {
				throw new ProcessException(n);
			}
		} catch (ProcessException e) {
			throw wrapError (e);
		}
        queue.add(update);
    }
    
    public AbstractSubscription poll () throws ProcessException
    {
        if (!queue.isEmpty())
        {
            AbstractSubscription next = queue.peek();
            long n = next.getSequence();
            try {
				if (n == nextSequence) {
					queue.poll();
					nextSequence ++;
					return next; 
				}
			} catch (ProcessException e) {
				throw wrapError (e);
			}
            try {
				if (n < nextSequence) {
					throw new ProcessException(n);
				}
			} catch (ProcessException e) {
				throw wrapError (e);
			}
        }
        return null;
    }
    
    public AbstractSubscription take ()
    {
        // Fast bailout if empty
        if (!queue.isEmpty())
        {
            return queue.poll();
        }
        return null;
    }

    public static void setBuffer(DebugFlag[] flags) {
      buffer = flags;
    }

    public static DebugFlag[] getBuffer() {
      return buffer;
    }

    private static ProcessException wrapError(ProcessException err) {
      return err;
    }
}
