/*
 * Callback that an adapter calls with the position of a tapped item.
 */
package com.garvevik.relaxing;

/** Told of a tap on an item of a list or grid, by its adapter position. */
public interface ItemClickListener {
    void onItemClick(int position);
}
