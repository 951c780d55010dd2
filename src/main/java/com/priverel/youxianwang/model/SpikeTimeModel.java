/*
 * Countdown from spikeTime, split into hour, min and sec ints.
 */
package com.priverel.youxianwang.model;

public class SpikeTimeModel {

    /**
     * min : 49
     * sec : 59
     * hour : 0
     */

    public int min;
    public int sec;
    public int hour;
}
