package com.bradetec.kingmo.view.weiboview;

/**
 * 任务管理接口
 */
public interface ITaskManager {

    /**
     * 返回正在执行的任务的总数
     *
     * @param category 分类
     * @return int 任务数量
     */
    int getTaskCount(String category);

    /**
     * 添加任务
     *
     * @param task
     */
    void addTask(WorkTask task);

    /**
     * <p>
     * 根据{@code category}删除任务。
     * </p>
     * <p>
     * <b>NOTE</b> 当任务处于等待状态时，它是可以安全取消的，但是，当任务已经开始时，就应该加入
     * {@code mayInterruptIfRunning}给唤醒{@link java.util.concurrent.ExecutorService}以取消该
     * 任务。
     * </p>
     *
     * @param category             任务的分类
     * @param mayInterruptIfRunning 当运行时带有效果
     */
    void removeTask(String category, boolean mayInterruptIfRunning);

    /**
     * 删除所有的任务
     *
     * @param mayInterruptIfRunning 当运行时带有效果
     */
    void removeAllTask(boolean mayInterruptIfRunning);

}
