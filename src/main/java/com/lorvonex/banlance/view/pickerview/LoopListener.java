package com.lorvonex.banlance.view.pickerview;

/**
 * Callback that receives the index of the item a LoopView has settled on.
 */
public interface LoopListener {
	void onItemSelect(int item);
}
