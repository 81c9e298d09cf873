package com.dalralio.lawyerapp.utils.drawsign.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.lawyerapp.utils.drawsign.BezierCurve;
import com.dalralio.lawyerapp.utils.drawsign.ControlPoints;
import com.dalralio.lawyerapp.utils.drawsign.TimedPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名板: 触摸轨迹用贝塞尔曲线平滑, 笔画粗细随书写速度变化(越快越细)
 */
public class SignaturePad extends View {
    // 笔宽范围(dp)与速度平滑系数
    private static final float MIN_WIDTH_DP = 2f;
    private static final float MAX_WIDTH_DP = 5f;
    private static final float VELOCITY_FILTER_WEIGHT = 0.9f;

    private final List<TimedPoint> points = new ArrayList<TimedPoint>();
    private final BezierCurve curve = new BezierCurve();
    private final ControlPoints controlPoints1 = new ControlPoints();
    private final ControlPoints controlPoints2 = new ControlPoints();
    private final Paint paint = new Paint();
    private final float minWidth;
    private final float maxWidth;
    private float lastVelocity;
    private float lastWidth;
    private boolean isEmpty = true;
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private SignaturePadListener listener;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        minWidth = MIN_WIDTH_DP * density;
        maxWidth = MAX_WIDTH_DP * density;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        clear();
    }

    public void setOnSignedListener(SignaturePadListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void clear() {
        points.clear();
        lastVelocity = 0;
        lastWidth = (minWidth + maxWidth) / 2;
        if (signatureBitmap != null) {
            signatureBitmap.eraseColor(Color.TRANSPARENT);
        }
        setIsEmpty(true);
        invalidate();
    }

    /**
     * 签名图: 白底加笔迹
     */
    public Bitmap getSignatureBitmap() {
        Bitmap result = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
        return result;
    }

    /**
     * 显示已有的签名图, 按比例居中缩放到签名板; 尚未布局时等布局完成后再显示
     */
    public void setSignatureBitmap(Bitmap bitmap) {
        if (!ViewUtils.hasSize(this)) {
            getViewTreeObserver().addOnGlobalLayoutListener(new SignatureBitmapLoader(this, bitmap));
            return;
        }
        clear();
        ensureSignatureBitmap();
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        signatureCanvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), null);
        setIsEmpty(false);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                points.clear();
                lastVelocity = 0;
                lastWidth = (minWidth + maxWidth) / 2;
                addPoint(new TimedPoint().update(x, y));
                if (listener != null) {
                    listener.onStartSigning();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(new TimedPoint().update(x, y));
                setIsEmpty(false);
                break;
            case MotionEvent.ACTION_UP:
                addPoint(new TimedPoint().update(x, y));
                setIsEmpty(false);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, paint);
        }
    }

    private void setIsEmpty(boolean newValue) {
        if (isEmpty == newValue) {
            return;
        }
        isEmpty = newValue;
        if (listener != null) {
            if (isEmpty) {
                listener.onClear();
            } else {
                listener.onSigned();
            }
        }
    }

    private void addPoint(TimedPoint newPoint) {
        points.add(newPoint);
        int size = points.size();
        if (size > 3) {
            // 用前后相邻点求控制点, 画出中间两点之间的一段曲线
            calculateControlPoints(points.get(0), points.get(1), points.get(2), controlPoints1);
            calculateControlPoints(points.get(1), points.get(2), points.get(3), controlPoints2);
            curve.setPoints(points.get(1), controlPoints1.end, controlPoints2.startPoint, points.get(2));

            float velocity = curve.endPoint.velocityFrom(curve.startPoint);
            velocity = VELOCITY_FILTER_WEIGHT * velocity + (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;
            float newWidth = strokeWidth(velocity);
            addBezier(curve, lastWidth, newWidth);
            lastVelocity = velocity;
            lastWidth = newWidth;
            points.remove(0);
        } else if (size == 1) {
            // 起点重复一次, 使第一段曲线从落笔处开始; 只点一下时画一个点
            TimedPoint first = points.get(0);
            TimedPoint copy = new TimedPoint().update(first.x, first.y);
            copy.timestamp = first.timestamp;
            points.add(copy);
            ensureSignatureBitmap();
            paint.setStrokeWidth(lastWidth);
            signatureCanvas.drawPoint(first.x, first.y, paint);
        }
    }

    private void calculateControlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3, ControlPoints result) {
        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;
        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;
        float m1x = (s1.x + s2.x) / 2f;
        float m1y = (s1.y + s2.y) / 2f;
        float m2x = (s2.x + s3.x) / 2f;
        float m2y = (s2.y + s3.y) / 2f;
        float l1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float l2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
        float k = (l1 + l2) == 0 ? 0 : l2 / (l1 + l2);
        // 两中点连线上按线段长度比例取的点, 平移到 s2 处
        float cmx = m2x + (m1x - m2x) * k;
        float cmy = m2y + (m1y - m2y) * k;
        float tx = s2.x - cmx;
        float ty = s2.y - cmy;
        TimedPoint c1 = new TimedPoint().update(m1x + tx, m1y + ty);
        TimedPoint c2 = new TimedPoint().update(m2x + tx, m2y + ty);
        result.setPoints(c1, c2);
    }

    private float strokeWidth(float velocity) {
        return Math.max(maxWidth / (velocity + 1), minWidth);
    }

    private void addBezier(BezierCurve bezier, float startWidth, float endWidth) {
        ensureSignatureBitmap();
        float widthDelta = endWidth - startWidth;
        int steps = (int) Math.ceil(bezier.arcLength());
        for (int i = 0; i < steps; i++) {
            float t = (float) i / steps;
            float x = (float) bezier.cubicBezier(t, bezier.startPoint.x, bezier.control1.x, bezier.control2.x, bezier.endPoint.x);
            float y = (float) bezier.cubicBezier(t, bezier.startPoint.y, bezier.control1.y, bezier.control2.y, bezier.endPoint.y);
            paint.setStrokeWidth(startWidth + t * t * t * widthDelta);
            signatureCanvas.drawPoint(x, y, paint);
        }
    }

    private void ensureSignatureBitmap() {
        if (signatureBitmap == null) {
            signatureBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变了重建画布, 保留已画的内容
        if (w > 0 && h > 0 && signatureBitmap != null) {
            Bitmap old = signatureBitmap;
            signatureBitmap = null;
            ensureSignatureBitmap();
            signatureCanvas.drawBitmap(old, 0, 0, null);
        }
    }
}
