/*
 * Callback for a tap or long press on a list row.
 */
package com.gartetor.ui;

import android.view.View;

public interface OnItemActionListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
