/*
 * A HashMap whose values are held through soft references, so the garbage collector may reclaim
 * them when memory runs low. Entries live in a separate inner map rather than in the inherited
 * storage. The overridden lookups and updates first drain the reference queue to drop entries
 * whose values were collected, then work on the inner map.
 */
package com.bradetec.library.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 值用软引用保存的 HashMap：内存紧张时值可被回收，回收后的条目被清除
 */
public class MySoftMap<K, V> extends HashMap<K, V> {

    /**
     * Maps each key to its soft wrapper; this is the actual store behind the overridden methods.
     */
    private HashMap<K, SoftValue<K, V>> temp = new HashMap<K, SoftValue<K, V>>();
    /**
     * The collector enqueues each cleared SoftValue here, which is how clearSoftValue finds dead
     * entries.
     */
    private ReferenceQueue<V> queue = new ReferenceQueue<V>();

    @Override
    public V put(K key, V value) {
        clearSoftValue();
        SoftValue<K, V> old = temp.put(key, new SoftValue<K, V>(key, value, queue));
        // Returns the previous value only if it has not been collected yet.
        return old == null ? null : old.get();
    }

    @Override
    public V get(Object key) {
        clearSoftValue();
        SoftValue<K, V> sv = temp.get(key);
        return sv == null ? null : sv.get();
    }

    @Override
    public boolean containsKey(Object key) {
        clearSoftValue();
        SoftValue<K, V> sv = temp.get(key);
        // A key whose value was collected but not yet dequeued still counts as absent.
        return sv != null && sv.get() != null;
    }

    @Override
    public V remove(Object key) {
        clearSoftValue();
        SoftValue<K, V> sv = temp.remove(key);
        return sv == null ? null : sv.get();
    }

    @Override
    public int size() {
        clearSoftValue();
        // The count can include values collected since the queue was drained, and it can shrink
        // between calls with no removal.
        return temp.size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public void clear() {
        temp.clear();
    }

    @SuppressWarnings("unchecked")
    private void clearSoftValue() {
        SoftValue<K, V> sv = (SoftValue<K, V>) queue.poll();
        while (sv != null) {
            // Removes the entry only if the map still holds this exact wrapper; if the key was put
            // again since, the newer live value is kept.
            if (temp.get(sv.key) == sv) {
                temp.remove(sv.key);
            }
            sv = (SoftValue<K, V>) queue.poll();
        }
    }

    private static class SoftValue<K, V> extends SoftReference<V> {
        /**
         * The key is kept so a dequeued reference can find its map entry.
         */
        private Object key;

        SoftValue(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }
}
