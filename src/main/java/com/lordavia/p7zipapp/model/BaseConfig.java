package com.lordavia.p7zipapp.model;

/**
 * A queued archive task: row id, create time, state (1 queued, 2 running, 3 succeeded, 4 failed)
 * and the 7z exit code as result; no values are validated.
 */
public abstract class BaseConfig {
    private int state;
    private int id;
    private long createTime;
    private int result;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
