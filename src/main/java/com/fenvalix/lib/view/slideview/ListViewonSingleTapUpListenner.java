/*
 * Callback contract with one no-argument method, for a single tap-up event.
 */
package com.fenvalix.lib.view.slideview;

public interface ListViewonSingleTapUpListenner {

		public void onSingleTapUp();
}
