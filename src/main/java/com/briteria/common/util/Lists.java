package com.briteria.common.util;

import com.briteria.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * desc:To create is arrayList, linkedList and so on.
 */

public final class Lists {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private Lists() {
    }

    /**
     * Creates a mutable, empty {@code ArrayList} instance.
     *
     * @param <E> the element type
     * @return array List
     */
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    /**
     * Creates a mutable {@code ArrayList} instance containing the given
     * elements.
     *
     * @param elements a array that need cast
     * @return array List
     */
    public static <E> ArrayList<E> newArrayListOf(E... elements) {
        // A null array passed in place of the varargs throws NullPointerException here.
        int capacity = capacityFor(elements.length);
        ArrayList<E> list = new ArrayList<>(capacity);
        Collections.addAll(list, elements);
        return list;
    }

    /**
     * Pads the count by 5 plus about 10 percent so a few later adds skip a resize, e.g. 20 gives 5
     * + 20 + 2 = 27.
     */
    static int capacityFor(int elementCount) {
        // Summed as long and clamped so counts near Integer.MAX_VALUE cannot wrap negative; counts
        // below -5 still give a negative capacity, which ArrayList rejects.
        return (int) Math.min(5L + elementCount
                + (elementCount / 10), Integer.MAX_VALUE);
    }

    /**
     * Creates a mutable {@code ArrayList} instance containing the given
     * elements; a very thin shortcut for avoiding unnecessary
     * casts in the presence of wildcards.
     *
     * @param iterable a array list
     * @return array List
     */
    @SuppressWarnings("unchecked")
    public static <E> ArrayList<E> fromIterable(Iterable<? extends E> iterable) {
        // A Collection is copied in one bulk step; any other Iterable is walked element by
        // element.
        if (iterable instanceof Collection<?>) {
            Collection<? extends E> collection = (Collection<? extends E>) iterable;
            return new ArrayList<>(collection);
        }
        return fromIterator(iterable.iterator());
    }

    /**
     * Creates a mutable {@code ArrayList} instance containing the given
     * elements (in order as returned from iteration);
     *
     * @param iterator a array list
     * @return array List
     */
    public static <E> ArrayList<E> fromIterator(Iterator<? extends E> iterator) {
        ArrayList<E> list = newArrayList();
        // Consumes the iterator, which is exhausted afterwards.
        for (; iterator.hasNext(); ) {
            list.add(iterator.next());
        }
        return list;
    }

    /**
     * Creates an {@code ArrayList} instance backed by an array with the specified
     * initial size;
     *
     * @param initialArraySize the capacity of the ArrayList to initialize
     *                         with
     * @return array List
     */
    public static <E> ArrayList<E> newArrayListWithCapacity(int initialArraySize) {
        return new ArrayList<>(initialArraySize);
    }

    /**
     * Creates an {@code ArrayList} instance to hold {@code estimatedSize}
     * elements, which saves the arrayList from having to resize some
     * number of times during construction.
     *
     * @param estimatedSize an estimate of the eventual capacity of the
     *                      {@code ArrayList} to be constructed
     * @return array List
     */
    public static <E> ArrayList<E> newArrayListWithExpectedSize(int estimatedSize) {
        // estimatedSize should not be negative; see capacityFor.
        return new ArrayList<>(capacityFor(estimatedSize));
    }

    /**
     * Creates a mutable, empty {@code LinkedList} instance.
     *
     * @return linked List
     */
    public static <E> LinkedList<E> newLinkedList() {
        return new LinkedList<>();
    }

    /**
     * Creates a mutable {@code LinkedList} instance containing the given
     * elements; a very thin shortcut for avoiding unnecessary casts in the
     * presence of wildcards.
     *
     * @param iterable the element that wish to be added to the linked list;
     * @return linked List
     */
    public static <E> LinkedList<E> newLinkedListFrom(Iterable<? extends E> iterable) {
        LinkedList<E> list = newLinkedList();
        for (E e : iterable) {
            list.add(e);
        }
        return list;
    }

    /**
     * Returns a copy of the list.
     *
     * @param list the list to copy
     * @return a new list, or null if {@code list} is null
     */
    public static <E> List<E> copyOf(List<E> list) {
        // Shallow copy: the new list holds the same element references.
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * Return the union of two lists.
     * <p>If one of the lists is empty, a copy of the other one is returned.</p>
     *
     * @param list    first merging list
     * @param another list Second list to merge
     * @return union of {@code this} and {@code other}
     */
    public static <E> List<E> union(List<E> list, List<E> another) {
        // Duplicates are kept. If both inputs are empty, the result is null only when another is
        // null, otherwise an empty copy.
        if (CollectionUtils.isEmpty(list)) {
            return copyOf(another);
        }
        if (CollectionUtils.isEmpty(another)) {
            return copyOf(list);
        }
        ArrayList<E> combList = new ArrayList<>(list);
        combList.addAll(another);
        return combList;
    }

    /**
     * Append all elements from a list onto this list.
     * <p>
     * <p>This method changes the list itself, use {@link #union(List, List)}
     * instead to avoid modification.</p>
     *
     * @param list this list onto which to append elements
     * @param toAppend list elements to append
     * (may be null)
     * @return {@code this} {@code list}
     */
    public static <E> List<E> appendAll(List<E> list, List<E> toAppend) {
        // When list is null, toAppend itself is returned, not a copy.
        if (list == null) {
            return toAppend;
        }
        if (CollectionUtils.isEmpty(toAppend)) {
            return list;
        }
        list.addAll(toAppend);
        return list;
    }

    /**
     * Append all elements from a list onto this list.
     * All instances of the same element that occur in this list are replaced with those in the
     * {@code toDeleteAndAppend} list.
     *
     * @param list             the first list
     * @param toDeleteAndAppend list elements to delete from this list and to append (may be null)
     * @return {@code this} {@code list}
     */
    public static <E> List<E> mergeReplacing(List<E> list, List<E> toDeleteAndAppend) {
        // Only the non-empty path mutates list; the empty paths return fresh copies. removeAll
        // drops every equal occurrence, so [a, b, a, c] merged with [a] becomes [b, c, a].
        if (CollectionUtils.isEmpty(list)) {
            return copyOf(toDeleteAndAppend);
        }

        if (CollectionUtils.isEmpty(toDeleteAndAppend)) {
            return copyOf(list);
        }
        list.removeAll(toDeleteAndAppend);
        list.addAll(toDeleteAndAppend);
        return list;
    }

    /**
     * Appends to list1 the elements of list2 that are not contained in list1.
     * Both lists are modified: those elements of list1 are removed from list2.
     *
     * @param list1     the first list
     * @param list2     the second list
     * @return if either argument is empty, a copy of the other argument (null if it is null);
     * otherwise {@code list1}
     */
    public static <E> List<E> mergeInPlaceRight(List<E> list1, List<E> list2) {
        // On the non-empty path both arguments are mutated. Duplicates inside list2 that are
        // absent from list1 survive.
        if (CollectionUtils.isEmpty(list1)) {
            return copyOf(list2);
        }
        if (CollectionUtils.isEmpty(list2)) {
            return copyOf(list1);
        }
        list2.removeAll(list1);
        list1.addAll(list2);
        return list1;
    }

    /**
     * Return the union of two lists. It means the list doesn't contain the repeated elements;
     *
     * @param list    first merging list
     * @param another list Second list to merge
     * @return union of {@code this} and {@code other}
     */
    public static <E> List<E> unionDistinct(List<E> list, List<E> another) {
        if (CollectionUtils.isEmpty(list)) {
            return copyOf(another);
        }
        if (CollectionUtils.isEmpty(another)) {
            return copyOf(list);
        }
        // Works on copies, so neither input changes. Only elements of another already in list are
        // dropped; repeats within one list remain, e.g. [a, a, b] and [b, c, c] give [a, a, b, c,
        // c].
        ArrayList<E> firstList = new ArrayList<>(list);
        ArrayList<E> secondList = new ArrayList<>(another);
        secondList.removeAll(list);
        firstList.addAll(secondList);
        return firstList;
    }

    /**
     * Returns a new list of the elements of the first list that are not in the second, followed by
     * those of the second list that are not in the first.
     *
     * @param list       the first list
     * @param thatList the second list
     * @return the new list, or null if either list is empty
     */
    public static <E> List<E> symmetricDifference(List<E> list, List<E> thatList) {
        if (CollectionUtils.isEmpty(list) || CollectionUtils.isEmpty(thatList)) {
            return null;
        }
        ArrayList<E> firstList = new ArrayList<>(list);
        ArrayList<E> secondList = new ArrayList<>(thatList);
        secondList.removeAll(list);
        firstList.removeAll(thatList);
        firstList.addAll(secondList);
        return firstList;
    }

    /**
     * Returns null for a null or empty list, otherwise a new list holding list minus every element
     * equal to one in thatList. Neither input is modified.
     */
    public static <E> List<E> difference(List<E> list, List<E> thatList) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        ArrayList<E> firstList = new ArrayList<>(list);
        if (CollectionUtils.isEmpty(thatList)) {
            return firstList;
        }
        firstList.removeAll(thatList);
        return firstList;
    }

    /**
     * Check that elements are equals
     *
     * @param list1 first list
     * @param list2 second list
     * @return whether the elements are same as the other
     */
    public static <E> boolean elementsEqual(List<E> list1, List<E> list2) {
        // Same reference, including both null, counts as equal.
        if (list1 == list2) {
            return true;
        }

        int size = CollectionUtils.size(list1);
        if (size != CollectionUtils.size(list2)) {
            return false;
        }

        if (size == 0) {
            return true;
        }

        // Order matters. Indexed get makes LinkedList inputs quadratic.
        for (int i = 0; i < size; ++i) {
            if (!Utils.isEqual(list1.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }
}
