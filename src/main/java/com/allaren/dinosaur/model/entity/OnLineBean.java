/*
 * Holds a start time and a duration as two longs, with setters that return the same object for
 * chaining. Equality and hashing use only the start time, so two beans with the same start time
 * but different durations count as one entry in a set or as one map key.
 */
package com.allaren.dinosaur.model.entity;

public class OnLineBean {

    private long startTime;
    private long duration;

    public OnLineBean() {
        super();
    }

    public OnLineBean(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    /**
     * Compares start times only and ignores duration; the class check means an instance of a
     * subclass never equals a plain bean.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OnLineBean bean = (OnLineBean) o;

        return startTime == bean.startTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int hashCode() {
        return (int) (startTime ^ (startTime >>> 32));
    }

    public OnLineBean setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public OnLineBean setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    @Override
    public String toString() {
        return "OnLineBean{" +
                "startTime=" + startTime +
                ", duration=" + duration +
                '}';
    }
}
