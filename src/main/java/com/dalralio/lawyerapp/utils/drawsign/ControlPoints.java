/*
 * Pairs two TimedPoints; setPoints stores both references and returns this so calls can be
 * chained.
 */
package com.dalralio.lawyerapp.utils.drawsign;

/**
 * 控制点类
 */
public class ControlPoints {
    public TimedPoint startPoint;
    public TimedPoint end;

    public ControlPoints setPoints(TimedPoint startPoint, TimedPoint end) {
        this.startPoint = startPoint;
        this.end = end;
        return this;
    }
}
