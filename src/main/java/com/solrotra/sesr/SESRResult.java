/*
 * Plain result holder: a numeric type plus an SESRCResult.
 */
package com.solrotra.sesr;

public class SESRResult {
    public int type;
    public SESRCResult SResult;

    /**
     * Non-static inner class: instances need an enclosing SESRResult, created as outer.new
     * SESRCResult(...).
     */
    public class SESRCResult {
        public int ReResult;
        public String PersonName;
        public SESRCResult(int i_ReResult, String i_PersonName) {
            ReResult = i_ReResult;
            PersonName = i_PersonName;
        }
    }
}
