package com.velritor.locbest.common.callback;

/**
 * Told by an adapter that its selection changed, so the screen can redraw what depends on it.
 */
public interface RefreshCallBack {

	void refresh();
}
