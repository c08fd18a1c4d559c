/*
 * Row type whose binding does nothing, so its views keep whatever they already show.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;

import com.valtarix.fenrotra.ListScreen;

public class LabTestResultCommentItem extends LabTestResultBaseItem {
    @Override
    public void setItem(ListScreen.ViewHolder viewHolder, Context context, int position) {
    }
}
