/*
 * Has a single method whose flag says whether this is a refresh.
 */
package com.dalralio.lawyerapp.callback;

public interface SimpleTextCallback {
    void setSimpleText(boolean isRefresh);
}
