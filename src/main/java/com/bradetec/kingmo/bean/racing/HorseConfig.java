/*
 * Serializable settings bean for a racing match: upload frequency, upper and lower racer limits, a
 * status code, total steps, a match time limit and a rule URL. All numeric settings are primitive
 * ints that read 0 until set, and the class checks no ranges, so nothing here keeps the lower
 * limit at or below the upper one.
 */
package com.bradetec.kingmo.bean.racing;

import java.io.Serializable;

public class HorseConfig implements Serializable {

    private int uploadFrequency;
    private int racerUpperLimit;
    private int status;
    private int racerLowerLimit;
    private int totalStep;
    private int matchTimeLimit;
    /**
     * The only non-numeric setting, and the only one that can be null.
     */
    private String ruleUrl;

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUploadFrequency() {
        return uploadFrequency;
    }

    public void setUploadFrequency(int uploadFrequency) {
        this.uploadFrequency = uploadFrequency;
    }

    public int getRacerUpperLimit() {
        return racerUpperLimit;
    }

    public void setRacerUpperLimit(int racerUpperLimit) {
        this.racerUpperLimit = racerUpperLimit;
    }

    public int getRacerLowerLimit() {
        return racerLowerLimit;
    }

    public void setRacerLowerLimit(int racerLowerLimit) {
        this.racerLowerLimit = racerLowerLimit;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getMatchTimeLimit() {
        return matchTimeLimit;
    }

    public void setMatchTimeLimit(int matchTimeLimit) {
        this.matchTimeLimit = matchTimeLimit;
    }
}
