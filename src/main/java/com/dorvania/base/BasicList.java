/*
 * Minimal positional list contract implemented by BasicLinkedList: add, get, set, remove, search,
 * size.
 */
package com.dorvania.base;

public interface BasicList<E> {
    void clear();

    int size();

    void add(E element);

    void add(int index, E element);

    E get(int index);

    E remove(int index);

    boolean contains(E element);

    int indexOf(E object);

    E set(int index, E object);
}
