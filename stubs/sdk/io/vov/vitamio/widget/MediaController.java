package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for Vitamio's MediaController: a plain view in the layout; there is nothing to control. */
public class MediaController extends FrameLayout {

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
