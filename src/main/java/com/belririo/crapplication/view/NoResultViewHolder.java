/*
 * Wraps a row view for a RecyclerView without adding any state or binding.
 */
package com.belririo.crapplication.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NoResultViewHolder extends RecyclerView.ViewHolder {

    public NoResultViewHolder(View itemView) {
        super(itemView);
    }
}
