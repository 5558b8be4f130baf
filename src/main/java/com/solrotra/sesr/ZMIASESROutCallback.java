/*
 * Stateless relay passing each result to the shared SESREngineImpl's listener.
 */
package com.solrotra.sesr;

public class ZMIASESROutCallback {
    public void SESRResultOutput(SESRResult result) {
        SESREngineImpl.GetInstance().SESRResultOutput(result);
    }
}
