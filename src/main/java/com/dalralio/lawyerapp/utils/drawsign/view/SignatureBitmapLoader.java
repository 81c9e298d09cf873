/*
 * One-shot global-layout listener that hands a bitmap to a SignaturePad. On the first layout pass
 * it removes itself from the view's tree observer, then calls setSignatureBitmap, so later layouts
 * do not apply the bitmap again.
 */
package com.dalralio.lawyerapp.utils.drawsign.view;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

/** 签名位图加载器 */
class SignatureBitmapLoader implements ViewTreeObserver.OnGlobalLayoutListener {
    final SignaturePad signaturePad;
    private final Bitmap bitmap;

    SignatureBitmapLoader(SignaturePad signaturePad, Bitmap bitmap) {
        this.signaturePad = signaturePad;
        this.bitmap = bitmap;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserverUtils.removeListener(signaturePad.getViewTreeObserver(), this);
        signaturePad.setSignatureBitmap(bitmap);
    }
}
