/*
 * Callback contract for DOA results: an integer angle and a byte buffer.
 */
package com.solrotra.doa;

public abstract class DOAListener {
    abstract public void AngleOutput(int angle);
    abstract public void ADataOutput(byte[] data);
}
