/*
 * Barrier contract: set a ContentInfo listener, block callers in await, then release.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import java.util.concurrent.BrokenBarrierException;

public interface BarrierController {
	void setListener(ContentInfo listener);
	void await() throws InterruptedException, BrokenBarrierException;
	void release();
}
