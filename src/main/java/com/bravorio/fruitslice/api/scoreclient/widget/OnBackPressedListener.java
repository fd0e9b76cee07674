/*
 * Callback InputNameDialog invokes when the back key is released.
 */
package com.bravorio.fruitslice.api.scoreclient.widget;

public interface OnBackPressedListener {
    public void OnBackPressed();
}
