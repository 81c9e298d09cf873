/*
 * Reports two kinds of action on a row index: select, or show info.
 */
package com.dalralio.lawyerapp.callback;

public interface LawyerSelectCallback {
    void selectLawyer(int item);
    void infoLawyer(int item);
}
