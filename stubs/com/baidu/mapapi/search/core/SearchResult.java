/*
 * Stand-in for the Baidu map SDK's search part (com.baidu.mapapi.search.core.SearchResult). The SDK's jar is not in the
 * repo and no registry here serves it; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.search.core;

/** What every search answers: whether it found something. */
public class SearchResult {
	public ERRORNO error;

	/**
	 * This stub has only two outcomes, while the SDK's ERRORNO has others as well, such as network
	 * and key errors.
	 */
	public enum ERRORNO {
		NO_ERROR,
		/** Nothing is known at the place asked about. */
		RESULT_NOT_FOUND
	}

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
