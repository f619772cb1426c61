// Stand-in for the Baidu map SDK's SearchResult (a map service): base of the search answers.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
