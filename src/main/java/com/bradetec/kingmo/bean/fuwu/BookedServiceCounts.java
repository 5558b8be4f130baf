/*
 * Wraps a map from string keys to integer counts, handed out as the same map reference.
 */
package com.bradetec.kingmo.bean.fuwu;

import java.util.Map;

public class BookedServiceCounts {

    private Map<String, Integer> countMap;

    public Map<String, Integer> getCountMap() {
        return countMap;
    }
}
