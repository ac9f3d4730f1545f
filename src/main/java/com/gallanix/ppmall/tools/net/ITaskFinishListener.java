package com.gallanix.ppmall.tools.net;

/**
 * @ClassName: ITaskFinishListener
 * @Description: task finished result listener
 */

public interface ITaskFinishListener {
    /**
     * task finished
     * @param result
     */
    void onTaskFinished(RequestTaskResult result);

    /**
     * network is error
     */
    void onNetWorkError();
}
