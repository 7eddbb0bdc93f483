/*
 * Adds nothing to RelativeLayout; having only the Context constructor, it can be built in code but
 * not inflated from XML.
 */
package com.pririvel.weather;

import android.content.Context;
import android.widget.RelativeLayout;

// the ruler's content: the ruler image and the Buy buttons
public class CScrollContent extends RelativeLayout 
{
	public CScrollContent(Context context) 
	{
		super(context);
	}
}
