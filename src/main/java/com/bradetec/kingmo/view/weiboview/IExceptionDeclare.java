/*
 * Single-method contract that maps one message string to another.
 */
package com.bradetec.kingmo.view.weiboview;

public interface IExceptionDeclare {

    public String declareMessage(String message);

}
