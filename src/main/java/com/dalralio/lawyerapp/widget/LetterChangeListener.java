/*
 * Single-method callback that receives a string through onTouchingLetterChanged.
 */
package com.dalralio.lawyerapp.widget;

public interface LetterChangeListener {
	void onTouchingLetterChanged(String s);
}
