/*
 * Reports whether a view has both width and height above zero.
 */
package com.dalralio.lawyerapp.utils.drawsign.view;

import android.view.View;

public class ViewUtils {
    // 判断View是否有尺寸
    public static boolean hasSize(View view) {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }
}
