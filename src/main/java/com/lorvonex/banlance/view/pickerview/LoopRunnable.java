package com.lorvonex.banlance.view.pickerview;

/**
 * Runnable that, when run, reads the LoopView's selected index via LoopView.getSelectItem and
 * passes it to its loopListener.
 */
final class LoopRunnable implements Runnable {
	LoopRunnable(LoopView loopView) {
		this.loopView = loopView;
	}

	public final void run() {
		loopView.loopListener.onItemSelect(LoopView.getSelectItem(loopView));
	}

	final LoopView loopView;
}
