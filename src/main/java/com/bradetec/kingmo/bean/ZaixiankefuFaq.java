/*
 * One question-and-answer entry: a title and its answer text, both read-only.
 */
package com.bradetec.kingmo.bean;

public class ZaixiankefuFaq {

    private String title;
    private String answer;

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }
}
