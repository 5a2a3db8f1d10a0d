package com.soldanor.request;

import com.soldanor.util.AsciiString;

/**
 * The context a resolver belongs to; supplies the item used when a lookup has no own answer.
 */
interface ParentContext {
    AsciiString defaultItem();
}
