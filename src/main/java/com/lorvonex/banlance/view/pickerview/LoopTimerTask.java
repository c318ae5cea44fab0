/*
 * Timer-driven fling animation for LoopView. Each tick moves totalScrollY by a step derived from
 * velocity, brings velocity 20 closer to zero and posts message 1000 to redraw. Once the speed is
 * 20 or less, it cancels the timer and posts 2000 to finish the fling.
 */
package com.lorvonex.banlance.view.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
	float velocity;

	final LoopView loopView;
	final float initialVelocity;
	final Timer timer;

	LoopTimerTask(LoopView loopView, float initialVelocity, Timer timer) {
		this.loopView = loopView;
		this.initialVelocity = initialVelocity;
		this.timer = timer;

		// sentinel: velocity not yet taken from initialVelocity
		velocity = Integer.MAX_VALUE;
	}

	public final void run() {
		// On the first tick, velocity is still the sentinel, so it is taken from initialVelocity
		// and clamped to ±2000; for example, 3500 becomes 2000.
		if (velocity == Integer.MAX_VALUE) {
			if (Math.abs(initialVelocity) > 2000F) {
				if (initialVelocity > 0.0F) {
					velocity = 2000F;
				} else {
					velocity = -2000F;
				}
			} else {
				velocity = initialVelocity;
			}
		}
		if (!(Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F)) {
			// At velocity 2000, offset = 2000*10/1000 = 20 pixels this tick. A positive velocity
			// lowers totalScrollY.
			int offset = (int) ((velocity * 10F) / 1000F);

			loopView.totalScrollY -= offset;
			if (!loopView.isLoop) {
				// Without looping, passing the first or last item pins totalScrollY at that edge
				// and sets velocity to 40 away from it. The decrement below then makes it 20, so
				// the next tick stops.
				if (loopView.totalScrollY <= (int) (-loopView.positon * (loopView.spacingMultiplier * loopView.textHeight))) {
					velocity = 40F;
					loopView.totalScrollY = (int) (-loopView.positon * (loopView.spacingMultiplier * loopView.textHeight));
				} else if (loopView.totalScrollY >= (int) ((loopView.arrayList
						.size() - 1 - loopView.positon) * (loopView.spacingMultiplier * loopView.textHeight))) {
					loopView.totalScrollY = (int) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.spacingMultiplier * loopView.textHeight));
					velocity = -40F;
				}
			}
			if (velocity < 0.0F) {
				velocity += 20F;
			} else {
				velocity -= 20F;
			}
			loopView.handler.sendEmptyMessage(1000);
		} else {
			timer.cancel();
			loopView.handler.sendEmptyMessage(2000);
			return;
		}
	}
}
