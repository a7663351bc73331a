package com.dev.beautydiary.adapter;

import android.view.View;

public interface RecyclerItemClickListener {
    void onItemClick(View vb, int posi);
    void onItemClick(View vb, Object object);
}
