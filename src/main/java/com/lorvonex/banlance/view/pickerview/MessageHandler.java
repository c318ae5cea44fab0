/*
 * Runs LoopView callbacks on this Handler's thread for messages from LoopTimerTask: 1000 redraws
 * the view, 2000 calls LoopView.onFlingFinished, and 3000 calls onScrollFinished.
 */
package com.lorvonex.banlance.view.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

	MessageHandler(LoopView loopView) {
		this.loopView = loopView;
	}

	public final void handleMessage(Message message) {
		if (message.what == 1000) {
			loopView.invalidate();
		}
		if (message.what == 2000) {
			LoopView.onFlingFinished(loopView);
		} else if (message.what == 3000) {
			loopView.onScrollFinished();
		}
		super.handleMessage(message);
	}

	final LoopView loopView;
}
