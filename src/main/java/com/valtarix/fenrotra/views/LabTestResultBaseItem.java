/*
 * Common parent of lab-result list rows; each subclass fills a given view holder.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;

import com.valtarix.fenrotra.ListScreen;

public abstract class LabTestResultBaseItem {
    public abstract void setItem(ListScreen.ViewHolder viewHolder, Context context, int position);
}
