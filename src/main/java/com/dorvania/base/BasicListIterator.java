/*
 * Iterator contract that can also step back to earlier elements.
 */
package com.dorvania.base;

import java.util.Iterator;

public interface BasicListIterator<E> extends Iterator<E> {

    boolean hasPrevious();

    E previous();

}
