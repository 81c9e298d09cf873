package com.amap.api.maps;

/** Stand-in for AMap's LocationSource: the map's location source that LocationHelper implements. */
public interface LocationSource {

    interface OnLocationChangedListener {
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
