/*
 * Click callback for list rows, reporting either a position or the row's bound object.
 */
package com.dev.beautydiary.adapter;

import android.view.View;

public interface RecyclerItemClickListener {
    void onItemClick(View view, int position);
    void onItemClick(View view, Object object);
}
