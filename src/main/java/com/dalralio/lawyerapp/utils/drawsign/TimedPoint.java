/*
 * Mutable point with a millisecond timestamp. update() moves it in place and stamps the current
 * time, and velocityFrom divides distanceTo by the elapsed time, giving coordinate units per
 * millisecond.
 */
package com.dalralio.lawyerapp.utils.drawsign;

/**
 * 点类
 */
public class TimedPoint {
    public float x;         // 点的x坐标
    public float y;         // 点的y坐标
    public long timestamp;  // 点的时间戳

    // 计算当前点与另一个点的速度
    public float velocityFrom(TimedPoint start) {
        // 计算速度
        float v = distanceTo(start) / (timestamp - start.timestamp);

        // 如果速度为NaN，返回0；否则返回速度
        return v != v ? 0f : v;
    }

    // 计算当前点与另一个点的距离
    public float distanceTo(TimedPoint point) {
        return (float) Math.sqrt(Math.pow(point.x - x, 2) + Math.pow(point.y - y, 2));
    }

    // 更新点的坐标和时间戳
    public TimedPoint update(float x, float y) {
        // Overwrites this object and returns it, so one instance can be reused for each new
        // sample.
        this.x = x;
        this.y = y;
        this.timestamp = System.currentTimeMillis();
        return this;
    }
}
