package com.midanor.ermalu.data;

/**
 * One daily-deal session of action=product&control=tehui_list; its productList is read
 * separately as TehuiBodyBean.
 */
public class TehuiHeaderBean {

    private String id;
    private int actionType;
    private long actionTime;
    private String startTime;

    public String getId() {
        return id;
    }

    public int getActionType() {
        return actionType;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public String getStartTime() {
        return startTime;
    }
}
