package com.pelneren.qkmedia.util;

import java.util.Iterator;
import java.util.Queue;

/**
 * Declares the stack and double-ended queue operations on top of Queue.
 */
public interface Deque<E> extends Queue<E> {

    void addFirst(E e);

    void addLast(E e);

    boolean offerFirst(E e);

    boolean offerLast(E e);

    E removeFirst();

    E removeLast();

    E pollFirst();

    E pollLast();

    E getFirst();

    E getLast();

    E peekFirst();

    E peekLast();

    /**
     * Returns true only when a matching element was found and removed.
     */
    boolean removeFirstOccurrence(Object o);

    boolean removeLastOccurrence(Object o);

    // *** Stack methods ***

    void push(E e);

    /**
     * Removes and returns the head, so push and pop both work at the first position.
     */
    E pop();

    /**
     * Returns an iterator over the elements in this deque in reverse
     * sequential order.  The elements will be returned in order from
     * last (tail) to first (head).
     *
     * @return an iterator over the elements in this deque in reverse
     * sequence
     */
    Iterator<E> descendingIterator();
}
