/*
 * Receives per-row actions by list position: make default, or delete.
 */
package com.dalralio.lawyerapp.callback;

public interface AddressActionCallback {
    void setDefault(int position);
    void deleteItem(int position);
}
