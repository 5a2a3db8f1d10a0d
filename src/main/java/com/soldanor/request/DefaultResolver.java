/*
 * Resolver that finds nothing by id alone and answers any typed lookup with the owner's default
 * item.
 */
package com.soldanor.request;

import com.soldanor.util.AsciiString;
import com.soldanor.data.TextSequence;

class DefaultResolver extends AbstractResolver {
    final ParentContext parent;

    DefaultResolver(ParentContext parent, TextSequence source) {
        super(parent, source);

        this.parent = parent;
    }
        
    @Override
    public AsciiString findItem(String id)
        { return null; }
    
    /**
     * Both id and nodeType are ignored; the result depends only on getOwner().
     */
    @Override
    public AsciiString findItemFrom(String id, String nodeType)
        { return getOwner().defaultItem(); }
}
