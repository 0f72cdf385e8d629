/*
 * Casts both arguments to Integer and returns the second minus the first. For example, compare(3,
 * 7) returns 4, a positive result, so 7 is placed before 3.
 */
package com.lorreno.free.ui.downloades;

import java.util.Comparator;

// Orders integers from largest to smallest.
public class IntegerDescendingComparator implements Comparator {
    public IntegerDescendingComparator(DownloadsAdapter adapter) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        return ((Integer) o2) - ((Integer) o1);
    }
}
