package com.fenvalix.lib.view.time;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a string item
     *
     * @param index the item index
     * @return the item
     */
    String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     *
     * @return the maximum item length
     */
    int getMaximumLength();
}
