/*
 * Holds a process-wide ad state flag that starts at 0.
 */
package com.dradalio.main;

/**
 * 广告状态标志
 */
final class AdState {
	static int state = 0;
}
