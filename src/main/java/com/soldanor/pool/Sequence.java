/*
 * Declares five item operations over a sequence of T.
 */
package com.soldanor.pool;

public interface Sequence<T> {
    
    boolean remove(T info);
    
    T peek();
    
    T poll();
    
    T exchange(T info);
    
    int count();
}
