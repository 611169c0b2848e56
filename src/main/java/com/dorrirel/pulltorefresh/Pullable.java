package com.dorrirel.pulltorefresh;

/** Content of a PullToRefreshLayout that tells whether a pull may start. */
public interface Pullable {

	/** True when the content is at its top, so pulling down may refresh. */
	boolean canPullDown();

	/** True when the content is at its end, so pulling up may load more. */
	boolean canPullUp();
}
