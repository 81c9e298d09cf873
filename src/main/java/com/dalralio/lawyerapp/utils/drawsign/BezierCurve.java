/*
 * Models one cubic Bézier segment over four TimedPoints and estimates its length. setPoints must
 * fill all four points before arcLength is called, and arcLength evaluates cubicBezier separately
 * for x and y at evenly spaced parameters.
 */
package com.dalralio.lawyerapp.utils.drawsign;

/**
 * 贝塞尔曲线工具类
 */
public class BezierCurve {
    public TimedPoint startPoint;   // 起始点
    public TimedPoint control1;     // 控制点1
    public TimedPoint control2;     // 控制点2
    public TimedPoint endPoint;     // 终点

    // 计算贝塞尔曲线上的点
    public double cubicBezier(float t, float s, float c1, float c2, float e) {
        // Bernstein form for one coordinate: t = 0 returns s, t = 1 returns e, and t = 0.5 gives
        // (s + 3·c1 + 3·c2 + e) / 8.
        return s * (1.0 - t) * (1.0 - t) * (1.0 - t) +
                c1 * 3.0 * (1.0 - t) * (1.0 - t) * t +
                c2 * 3.0 * (1.0 - t) * t * t + e * t * t * t;
    }

    // 计算弧长
    public float arcLength() {
        float arcLength = 0f;
        double px, py;
        double cx = 0, cy = 0;
        // Samples t = 0, 0.1 … 1 and sums the ten chord lengths between neighbours; e.g. start
        // (0,0), controls (0,0) and (10,0), end (10,0) gives 10.
        for (int i = 0; i <= 10; i++) {
            float t = i / 10f;
            px = cubicBezier(t, startPoint.x, control1.x, control2.x, endPoint.x);
            py = cubicBezier(t, startPoint.y, control1.y, control2.y, endPoint.y);
            if (i > 0) {
                double xDiff = px - cx;
                double yDiff = py - cy;
                arcLength += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }
            cx = px;
            cy = py;
        }
        return arcLength;
    }

    // 设置贝塞尔曲线的起始点、控制点和终点
    public BezierCurve setPoints(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        // Stores the given references as they are and returns this, so calls can be chained.
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
        return this;
    }
}
