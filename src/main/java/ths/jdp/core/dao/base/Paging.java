/*
 * Carries one page of a query: the requested page number and size go in, and the total count, page
 * count, rows and sort order come back. setTotal derives the page count from the current pageSize,
 * so pageSize must be set before the total. The other counters are plain fields that the caller
 * sets.
 */
package ths.jdp.core.dao.base;

import java.io.Serializable;
import java.util.List;

/**
 * 分页对象：页码从1开始，list为当前页数据（未查询时为null）
 */
public class Paging<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNum = 1;
	private int pageSize = 10;
	/** 总条数，-1表示未统计 */
	private long total;
	private int pages;
	private int prePage;
	private int nextPage;
	private int startRow;
	private int size;
	private String orderBy;
	private List<T> list;

	public Paging() {
	}

	public Paging(int pageNum, int pageSize) {
		this.pageNum = pageNum;
		this.pageSize = pageSize;
	}

	/**
	 * 当前页第一行的序号（从1开始）
	 */
	public int getFirst() {
		// Page 3 with pageSize 10 gives (3 - 1) * 10 + 1 = 21.
		return (pageNum - 1) * pageSize + 1;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * 设置总条数，pageSize大于0时同时重算总页数
	 */
	public void setTotal(long total) {
		this.total = total;
		// A pageSize of zero or less leaves pages unchanged and avoids division by zero.
		if (pageSize > 0) {
			// Rounds up: total 25 and pageSize 10 give (25 + 9) / 10 = 3 pages.
			this.pages = (int) ((total + pageSize - 1) / pageSize);
		}
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getPrePage() {
		return prePage;
	}

	public void setPrePage(int prePage) {
		this.prePage = prePage;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
