package com.ixrovel.dev.android.moon.rest.paging;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One page of a paged REST response: the paging fields and its payload.
 */
public class Page<T>
{
	@JsonProperty("cursor")
	private int cursor;

	@JsonProperty("count")
	private int count;

	@JsonProperty("page")
	private int page;

	@JsonProperty("page_count")
	private int pageCount;

	@JsonProperty("content")
	private T content;

	public int getCursor() {
		return cursor;
	}

	public int getCount() {
		return count;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public T getContent() {
		return content;
	}
}
