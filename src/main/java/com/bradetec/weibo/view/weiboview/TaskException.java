/*
 * Checked exception that workInBackground throws to report a failed background task.
 */
package com.bradetec.weibo.view.weiboview;

/**
 * WorkTask.workInBackground 执行失败时抛出的异常
 */
public class TaskException extends Exception {

    private static final long serialVersionUID = -6262214243381380676L;
}
