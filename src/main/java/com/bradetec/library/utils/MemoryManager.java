/*
 * Reports whether the Java heap still has more than an eighth of its maximum size available to
 * allocate.
 */
package com.bradetec.library.utils;

/**
 * 内存状态
 */
public class MemoryManager {

    /**
     * 可用堆内存是否充足：剩余可分配的内存多于最大堆的 1/8
     */
    public static boolean hasAcailMemory() {
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Heap not yet grown into counts as available, e.g. a 256 MB max with 200 MB used leaves
        // 56 MB, above the 32 MB threshold.
        long available = max - used;
        return available > max / 8;
    }
}
