/*
 * Contract for list entries that supply their row View, given a convertView, a Context and an icon
 * resource id.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.view.View;

public interface ListEntryInterface 
{
	public View getView(View convertView, Context context, int iconResource);
}
