/*
 * Callback contract receiving each SESRResult produced by the engine.
 */
package com.solrotra.sesr;

public interface SESRListener {
    abstract public void SESRResultOutput(SESRResult result);
}
