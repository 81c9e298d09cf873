/*
 * Holds one grid cell's title and icon views, with a reference to its adapter, for reuse.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ServeGridHolder2 {
    final ServeGridAdapter2 adapter;
    TextView titleView;
    ImageView imageView;

    ServeGridHolder2(ServeGridAdapter2 adapter) {
        this.adapter = adapter;
    }
}
