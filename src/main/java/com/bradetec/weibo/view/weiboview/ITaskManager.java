package com.bradetec.weibo.view.weiboview;

/**
 * 任务执行器对外开放的管理接口
 * 
 * 
 */
public interface ITaskManager
{
    /**
     * 添加一个任务
     * 
     * @param task
     */
    public void addTask(final WorkTask task);
    
    /**
     * 移除所有任务
     * 
     * @param abandonCancel
     *            true 丢弃已到task.cancle方法，但是会中断work.work方法，有可能会引起bug
     */
    public void removeAllTask(final boolean abandonCancel);
    
    /**
     * 根据taskId移除任务，如果task没有taskId，就无法删除了
     * 
     * @param taskId
     *            任务的taskId
     * @param abandonCancel
     *            true 丢弃已到task.cancle方法，但是会中断work.work方法，有可能会引起bug
     */
    public void removeTask(String taskId, final boolean abandonCancel);
    
    /**
     * 获取还在执行的某一类task的数目
     * 
     * @return 类task的数目
     */
    public int getTaskCount(final String taskId);
    
}
