/*
 * Callback for clicks inside a fragment, passing the view and an object.
 */
package com.dev.beautydiary.adapter;

import android.view.View;

public interface FragmentClickListener {
    void onInnerClick(View view, Object object);
}
