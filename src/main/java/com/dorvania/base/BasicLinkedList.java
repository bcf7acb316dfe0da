/*
 * Doubly linked, non-circular list that keeps head, tail and a length count, offering positional
 * access and Java iteration. Appends go straight to the tail; every index-based call walks forward
 * from the head. contains compares by reference while indexOf uses equals. Its iterator can also
 * step back, but does not support removal.
 */
package com.dorvania.base;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Support Doubly linked, but not cycle Doubly linked.
 */
public class BasicLinkedList<E> implements BasicList<E>, Iterable<E> {

	/**
	 * When the list is empty head and tail are null; otherwise head.prev and tail.next are null.
	 */
	private Node head, tail;
	private int length = 0;

	/**
	 * Public because getNode hands nodes out; relinking them by hand bypasses the length count.
	 */
	public class Node {

		public Node prev;
		public Node next;
		public E data;
	}
	
	public void clear() {
		head = null;
		tail = null;
		length = 0;
	}

	public int size() {
		return length;
	}

	public void add(E obj) {
		Node newNode  = new Node();
		newNode.data = obj;
		
		// An empty list makes the new node both head and tail.
		if (head == null) {
			head = newNode;
		} else {
			tail.next = newNode;
			newNode.prev = tail;
		}
		tail = newNode;
		length++;
	}

	public void add(int index, E obj) {
		Node newNode  = new Node();
		newNode.data = obj;
		
		if (index < 0 || index > this.size())
			throw new IndexOutOfBoundsException();
		
		// Inserting at the size appends, which also covers index 0 on an empty list.
		if (index == length) {
			this.add(obj);
		} else if ((length == 0) || (index != 0) ){
			Node temp = head;
			for (int i = 0; i < index; i++)
				temp = temp.next;
			newNode.next = temp;
			newNode.prev = temp.prev;
			temp.prev.next = newNode;
			temp.prev = newNode;
			length++;
		} else {
			head.prev = newNode;
			newNode.next = head;
			head = newNode;
			length++;
		}
	}

    public E get(int index) throws IndexOutOfBoundsException {
		Node temp = head;
		
		// Together these checks allow only 0 to length-1, so an empty list always throws.
		if (index < 0 || index > length || temp == null || length <= index)
			throw new IndexOutOfBoundsException();
		
		for (int i = 0; i < index; i++) {
			if (temp == null)
				break;
            temp = temp.next;
        }
		if (temp == null)
			return null;
		else
			return temp.data;
    }

	/**
	 * Same walk as get but returns the node itself.
	 */
	public Node getNode(int index) throws IndexOutOfBoundsException {
        Node temp = head;
		
		if (index < 0 || index > length || temp == null || length <= index)
			throw new IndexOutOfBoundsException();
		
		for (int i = 0; i < index; i++) {
			if (temp == null)
				break;
            temp = temp.next;
        }
		
		return temp;
    }

	public E remove(int index) throws IndexOutOfBoundsException {
		Node temp = head;
		
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException();
		
		for (int i = 0; i < index; i++) {
			temp = temp.next;
		}
		
		// Removing the only element leaves head null while tail still points at the removed node,
		// until the clear below resets it.
		if (temp == head) {
			head = temp.next;
			if (head != null)
				head.prev = null;
			length--;
		} else if (temp == tail) {
			tail = temp.prev;
			tail.next = null;
			length--;
		} else {
			temp.prev.next = temp.next;
			temp.next.prev = temp.prev;
			length--;
		}
		
		// Resets tail, which the head branch does not update, once the list becomes empty.
		if (size() == 0)
			clear();
		
		return temp.data;
	}

	public boolean contains(E o) {
		Node temp = head;
		
		for (int i = 0; i < size(); i++) {
			// Compares references, so an equal but distinct object is not found.
			if (temp.data == o)
				return true;
			temp = temp.next;
		}
		
		return false;
    }

	/**
	 * Returns the position of the first element equal to o, throwing NoSuchElementException for an
	 * empty list or when the tail is reached without a match.
	 */
	public int indexOf(E o) throws NoSuchElementException {
		Node temp = head;
		int index = -1;
		
		if (temp == null)
			throw new NoSuchElementException();
		
		// index trails the position by one and the final ++ corrects it: a match at the head
		// returns 0; in [a,b,c] searching c steps twice, index becomes 1 and 2 is returned. A node
		// holding null also ends the loop at its position.
		for (int i = 0; i < size() && temp.data != null && !temp.data.equals(o); i++) {
			if (temp.next != null) {
				temp = temp.next;
				index++;
			} else {
				throw new NoSuchElementException();
			}
		}
		
		return ++index;
    }

	public E set(int index, E element) {
		Node temp = head;
		
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException();
		
		for (int i = 0; i < index; i++)
			temp = temp.next;
		E old = temp.data;
		temp.data = element;
		return old;
	}

	public BasicListIterator<E> basicListIterator() {
		return new basicListIterator();
	}
	
	public Iterator<E> iterator() {
		return new basicListIterator();
	}
	
	/**
	 * current is the node next() will return and previous the one it last returned.
	 */
	private class basicListIterator implements BasicListIterator<E> {
		private Node current;
		private Node previous;

		private basicListIterator() {
			current = head;
		}

		public boolean hasPrevious() {
			return previous != null;
		}

		public boolean hasNext() {
			// True whenever current is a node of the list; after the tail, current becomes null.
			return current != null && (current.next != null || current == tail);
		}

		public E next() {
			if (!hasNext())
				throw new NoSuchElementException();
			previous = current;
			E temp = current.data;
			current = current.next;
			return temp;
		}

		/**
		 * Steps back to the last element returned and makes it current, so the next call to next()
		 * returns it again: in [a,b,c], after next() gives a then b, previous() gives b and next()
		 * gives b again.
		 */
		public E previous() {
			if (!hasPrevious()) throw new NoSuchElementException();
			current = previous;
			E temp = previous.data;
			previous = current.prev;
			return temp;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
