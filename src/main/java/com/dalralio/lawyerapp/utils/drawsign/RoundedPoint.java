/*
 * Integer snapshot of a point, rounded from a TimedPoint, with value equality and a compact text
 * form for coordinates or offsets.
 */
package com.dalralio.lawyerapp.utils.drawsign;

// 辅助类，用于处理点的四舍五入
class RoundedPoint {
    final Integer x, y;

    public RoundedPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public RoundedPoint(TimedPoint point) {
        // Math.round on a float rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
        this.x = Math.round(point.x);
        this.y = Math.round(point.y);
    }

    // 转换为坐标字符串
    public String toCoordinateString() {
        StringBuilder sb = new StringBuilder();
        sb.append(x);
        // A space separates x and y only when y is non-negative; a negative y's minus sign acts as
        // the separator, e.g. (3,-4) gives "3-4".
        if (y >= 0) {
            sb.append(" ");
        }
        sb.append(y);
        return sb.toString();
    }

    // 计算相对于前一个点的坐标差，并转换为字符串
    public String differenceFrom(RoundedPoint prev) {
        // Subtracts prev component by component and formats the result through toString, e.g.
        // (5,2) relative to (3,4) gives "2-2".
        RoundedPoint cmd = new RoundedPoint(x - prev.x, y - prev.y);
        return cmd.toString();
    }

    // 比较两个点是否相等
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoundedPoint that = (RoundedPoint) o;
        return x.equals(that.x) && y.equals(that.y);
    }

    // 获取点的哈希值
    @Override
    public int hashCode() {
        // Combines the coordinates as 31·x + y, so (1,2) hashes to 33.
        int result = x;
        result = 31 * result + y;
        return result;
    }

    // 将点转换为字符串
    @Override
    public String toString() {
        return toCoordinateString();
    }
}
