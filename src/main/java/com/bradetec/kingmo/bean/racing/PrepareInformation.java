/*
 * Read-only holder of a state code, a participant count and two long values, startTime and
 * serverTime. Nothing here assigns or compares them.
 */
package com.bradetec.kingmo.bean.racing;

public class PrepareInformation {

    private int state;
    private int participantNum;
    private long startTime;
    private long serverTime;

    public int getState() {
        return state;
    }

    public int getParticipantNum() {
        return participantNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getServerTime() {
        return serverTime;
    }
}
