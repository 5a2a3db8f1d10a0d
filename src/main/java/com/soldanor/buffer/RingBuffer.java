package com.soldanor.buffer;

import java.util.LinkedList;

/**
 * A FIFO queue backed by a fixed-size array.
 * <p>Items that do not fit in the array are kept in a LinkedList, which is allocated on demand.</p>
 */
public class RingBuffer {
  
  private final Object[] elements; 
  private int head; // pointer to first element, -1 when empty
  private int tail; // pointer to next available slot, -1 when full
  private LinkedList overflow = null; // allocate only when needed, or NULL
  
  /**
   Creates a new RingBuffer specifying the capacity of the buffer.
   @param capacity The capacity of the buffer.
   */
  public RingBuffer(int capacity) 
  {
    this.elements = new Object[capacity];
    this.head = -1; // meaning empty
    this.tail = 0; // because full ==> tail = -1  
  }
  
  /**
   Returns <code>true</code> if and only if the buffer is empty, <code>false</code> otherwise.
   @return <code>true</code> if and only if the buffer is empty, <code>false</code> otherwise.
   */
  public final boolean isEmpty()
  {
      return this.head == -1;
  }
  
  /**
   Adds an item to the end of the ring buffer (the FIFO queue).
   @param item The item to add to the ring buffer.
   */
  public void add(Object item) 
  { 
    if (this.tail == -1) {
      // array is full, alloc overflow
      if (this.overflow == null) {
        // create if needed
        this.overflow = new LinkedList();
      } 
      this.overflow.addLast(item);
      return;
    }
    // array is not full
    this.elements[this.tail] = item;
    if (this.head == -1) {
      // set head pointer to the only element
      this.head = this.tail;   
    }
    this.tail++;
    if (this.tail == this.elements.length) {
      // wrap
      this.tail = 0;
    }
    if (this.tail == this.head) {
      // array is full
      this.tail = -1; 
    }    
  }
  
  /**
   Removes and returns the first item from this buffer.
   @return the first item from this buffer. If this buffer is empty, returns <code>null</code>
   */
  public Object remove()
  {
    if (this.head == -1) {
      // array is empty
      return null;
    }
    Object result = this.elements[this.head];
    // release reference
    this.elements[head] = null;
    if (this.tail == -1) {
      // ring is full, restore an item from overflow, if any
      if (this.overflow == null) {
        // nothing to restore (was already empty)
        tail = head;
      }
      else if (overflow.isEmpty()) {
        // nothing to restore (almost empty)
        tail = head;
        // free memory
        this.overflow = null;
      }
      else {
        // restore
        // no need to modify tail pointer (full)
        this.elements[head] = this.overflow.removeFirst();
      }    
    }
    head++;
    if (head == elements.length) {
      head = 0;
    }
    if (head == tail) {
      this.head = -1;
      this.tail = 0;
    }
    return result;
  }
  
  /**
   Returns the item at the head of this ring buffer without removing it.
   @return the item at the head of this ring buffer without removing it. Returns <code>null</code> if this ring buffer is empty.
   */
  public final Object peek()
  {
    if (this.head == -1) return null; // array is empty
    // non empty
    return elements[head];
  }
}
