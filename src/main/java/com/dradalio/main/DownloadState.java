/*
 * release clears the shared current state only when that state is this instance.
 */
package com.dradalio.main;

/**
 * 广告引擎持有的状态；release() 放开它
 */
final class DownloadState {
	static DownloadState current;

	void release() {
		if (current == this)
			current = null;
	}
}
