package com.soldanor.scheduling;

/**
 * A node of the context tree.
 */
public abstract class ContextNode
{
    /**
     * A symbolic name given to this context; not necessarily unique.
     */
    public final String     name;

    /**
     * The type of tasks handled by this node.
     */
    public final TaskHandle type;

    /**
     * Whether this node is shared.
     */
    public final boolean    shared;

    /**
     * Whether this node is asynchronous.
     */
    public final boolean    async;

    /**
     * The parent of this context in the tree structure, or null.
     */
    protected final ContextNode parent;

    private static int state; 

    static
    {
        if (checkState() == 0)
            setState(41);
    }

    /**
     * @param name
     *            A symbolic name given to this context node.
     * @param type
     *            The type of tasks handled by this node.
     * @param shared
     *            <tt>true</tt> if the node is shared; a child of a shared
     *            node must be shared as well.
     * @param async
     *            <tt>true</tt> if the node is asynchronous; only a child of
     *            an asynchronous node can be asynchronous.
     * @param parent
     *            The parent of this context, or null.
     */
    protected ContextNode(final String name, final TaskHandle type,
            final boolean shared, final boolean async, final ContextNode parent)
    {
        this.name = name;
        this.type = type;
        this.shared = shared;
        this.async = async;
        this.parent = parent;

        if (parent != null)
        {
            assert(shared  || !parent.shared);
            assert(!async  || parent.async);
        }
    }
    
    /**
     * @return The assigned parent of this node.
     */
    public final ContextNode getParent()
    {
      return this.parent;
    }
    
    /**
     * @param type  the TaskHandle to recursively check in this and in ancestors.
     * @return true if the given {@link TaskHandle} is the type of this node
     *              or of an ancestor.
     */
    public final boolean hasAncestorType(final TaskHandle type)
    {
        return type == this.type ? true : 
            (this.parent != null ? this.parent.hasAncestorType(type) : false);        
    }
    
    public abstract boolean isShared();
    
    /**
     * @return The root context of this context.
     */
    public abstract TaskContext getRoot();

    public static ContextNode createAsync(final String name, final TaskHandle h, final ContextNode parent)
    {
        return new TerminalNode(name, h, false, true, parent);
    }

    public static ContextNode createSync(final String name, final TaskHandle h, final ContextNode parent)
    {
        return new TerminalNode(name, h, false, false, parent);
    }

    public static ContextNode createShared(final String name, final TaskHandle h, final ContextNode parent)
    {
        return new TerminalNode(name, h, true, false, parent);
    }

    public static ContextNode createSharedAsync(final String name, final TaskHandle h, final ContextNode parent)
    {
        return new TerminalNode(name, h, true, true, parent);
    }
    
    public static void setState(int val) { state = val; }
    public static int getState() { return state; }

    /**
     * @return 89 while the state is 0, otherwise 0.
     */
    public static int checkState()
    {
        if (getState() == 0)
            return 89;
        return 0;
    }
}
