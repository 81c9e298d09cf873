/*
 * Has a single no-argument hook for reacting to a view click.
 */
package com.dalralio.lawyerapp.callback;

public interface ViewClickCallback {
    void viewOnClick();
}
