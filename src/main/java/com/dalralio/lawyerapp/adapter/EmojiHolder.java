/*
 * Caches the single ImageView of a bqitem row for EmojiAdapter's view recycling.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;

class EmojiHolder
{
	ImageView image;
}
