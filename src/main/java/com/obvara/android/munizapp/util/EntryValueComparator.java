/*
 * Orders map entries by their Integer values, largest first.
 */
package com.obvara.android.munizapp.util;

import java.util.Comparator;
import java.util.Map;

final class EntryValueComparator implements Comparator<Map.Entry<String, Integer>> {

    public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
        // The reversed operands make the order descending; equal values compare as zero.
        return (o2.getValue()).compareTo(o1.getValue());
    }
}
