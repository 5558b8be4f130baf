/*
 * Debounces lifecycle events: checkLifeCycle returns false when the same class and cycle names
 * were recorded less than 500 ms ago, and it records the current time on every call in a static
 * map created on first use.
 */
package com.bradetec.kingmo.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LifeCycleManager {
    private static Map<String, Long> CACHE;
    private static LifeCycleManager instrance;

    private LifeCycleManager() {
    }

    public static LifeCycleManager getInstance() {
        if (instrance == null) {
            instrance = new LifeCycleManager();
        }
        return instrance;
    }

    public static boolean checkLifeCycle(String className, String cycleName) {
        Boolean result = true;
        try {
            long now = System.currentTimeMillis();
            if (CACHE != null) {
                Iterator<Map.Entry<String, Long>> iter = CACHE.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Long> entry = iter.next();
                    String key = entry.getKey();
                    Long val = entry.getValue();

                    if(key!=null && key.equals(className+cycleName))
                    {
                        // Example: a pair recorded at 1000 and checked at 1300 differs by 300, so
                        // the result is false. That call restamps 1300, so a check at 1600 is
                        // false again, and a steady stream of calls keeps failing.
                        if(null  != val && Math.abs(val - now) <= 500){
                            result = false;
                        }
                    }

                }
            }else{
                CACHE = new HashMap<String, Long>();
            }

            CACHE.remove(className + cycleName);
            CACHE.put(className+cycleName, now);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
