package com.soldanor.request;

import com.soldanor.util.AsciiString;
import com.soldanor.data.TextSequence;

/**
 * Resolves item ids against a source text, on behalf of its owning context.
 */
abstract class AbstractResolver {
    private final ParentContext owner;
    protected final TextSequence source;

    AbstractResolver(ParentContext owner, TextSequence source) {
        this.owner = owner;
        this.source = source;
    }

    ParentContext getOwner() {
        return owner;
    }

    public abstract AsciiString findItem(String id);

    public abstract AsciiString findItemFrom(String id, String nodeType);
}
