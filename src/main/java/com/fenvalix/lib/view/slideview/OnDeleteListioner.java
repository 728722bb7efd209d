/*
 * Callback contract for deleting an item by index, asking whether it may be deleted, and going
 * back.
 */
package com.fenvalix.lib.view.slideview;

public interface OnDeleteListioner {
	public void onDelete(int index);
	public boolean isCandelete(int index);
	public void onBack();
}
