package com.zalritra.bean.wakeup;

/**
 * A queued event, reported in the wakeup response
 */
public class QueueInfo {

    private String event;
    private String timeStamp;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @return the queued event as "event|timeStamp"
     */
    public String getQueueInfoSeparated() {
        return event + "|" + timeStamp;
    }
}
