/*
 * Holds one mutable time string, empty until set, read and replaced through accessors.
 */
package com.lanviria.dedica.bean;

public final class Time {
    private String time = "";

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        // Stores the value as given, with no check, so null is accepted.
        this.time = time;
    }
}
