/*
 * Requests a garbage collection on whichever thread runs it.
 */
package com.dradalio.main;

/**
 * 在广告线程上回收内存
 */
final class GcTask implements Runnable {
	@Override
	public void run() {
		System.gc();
	}
}
