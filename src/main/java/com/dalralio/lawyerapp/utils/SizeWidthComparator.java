/*
 * Orders camera sizes by ascending width for CameraSizeChooser. Heights are ignored, so sizes of
 * equal width compare as equal and keep their relative order under the stable Collections.sort.
 */
package com.dalralio.lawyerapp.utils;

import android.hardware.Camera.Size;

import java.util.Comparator;

public class SizeWidthComparator implements Comparator
{
	final CameraSizeChooser owner;
	
	public SizeWidthComparator(CameraSizeChooser camerasizechooser)
	{
		this.owner = camerasizechooser;
	}

	public int compareWidth(Size lhs, Size rhs )
	{
		if(lhs.width == rhs.width )
			return 0;				

		return lhs.width <= rhs.width ? -1 : 1;
	}
	
	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareWidth((Size)lhs,(Size)rhs);
	}

}
