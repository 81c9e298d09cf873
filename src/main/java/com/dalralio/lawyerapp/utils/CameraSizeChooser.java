/*
 * Singleton that picks a camera size. It sorts the caller's list in place by ascending width, then
 * walks it counting fitting heights to land on the size just before the first one taller than the
 * given height.
 */
package com.dalralio.lawyerapp.utils;

import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CameraSizeChooser {
	private SizeWidthComparator sizeComparator;
	private static CameraSizeChooser instance = null;
	
	private CameraSizeChooser(){
		sizeComparator = new SizeWidthComparator(this);
	}
	
	public static CameraSizeChooser getInstance(){
		if(instance == null){
			instance = new CameraSizeChooser();
		}
		
		return instance;
	}
	
	/**
	 * Example with heights 240, 480 and 720 and rentHeight 500: the index goes to 1, then 2, then
	 * back to 1 at 720, returning the 480 size. If every height fits, the last size is returned.
	 * If the first does not fit, index 0 is returned anyway. An empty list makes list.get throw.
	 */
	public Size chooseSize(List list,int rentHeight)
	{	
		CommonUtils.logDebug("InputPic", "list:"+list.size());
		Collections.sort(list,	sizeComparator);
		
		int current_index = 0;		

		// Sorted by width; advance while heights fit, stopping at the first one that does not
		for (Iterator iterator = list.iterator();	iterator.hasNext();)
		{
			if (((Size)iterator.next()).height <= rentHeight)
			{
				if (current_index < list.size()-1)
					current_index++;
			}
			else
			{
				if (current_index > 0)
					current_index--;
				break;
			}
		}
		
		
		return (Size)list.get(current_index);
	}
	
	/**
	 * Same selection without the debug log.
	 */
	public Size chooseSizeQuiet(List list,int rentHeight)
	{		
		Collections.sort(list,	sizeComparator);		
		int current_index = 0;		

		for (Iterator iterator = list.iterator();	iterator.hasNext();)
		{
			if (((Size)iterator.next()).height <= rentHeight)
			{
				if (current_index < list.size()-1)
					current_index++;
			}
			else
			{
				if (current_index > 0)
					current_index--;
				break;
			}
		}

		return (Size)list.get(current_index);
	}
}
