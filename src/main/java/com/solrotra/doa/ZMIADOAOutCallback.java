/*
 * Stateless relay handing each angle or data result to the shared DOAEngineImpl's listener.
 */
package com.solrotra.doa;

public class ZMIADOAOutCallback {
    public void AngleOutput(int angle) {
        DOAEngineImpl.GetInstance().AngleOutput(angle);
    }

    public void ADataOutput(byte[] data) {
        DOAEngineImpl.GetInstance().ADataOutput(data);
    }
}
