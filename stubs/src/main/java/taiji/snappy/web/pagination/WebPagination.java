/* Stand-in for the host framework's page of rows: the rows of one page, the total count, the page and its size. */
package taiji.snappy.web.pagination;

import java.util.List;

public class WebPagination {
	private final List<?> result;
	private final int totalCount;
	private final int currentPage;
	private final int pageSize;

	public WebPagination(List<?> result, int totalCount, int currentPage, int pageSize) {
		this.result = result;
		this.totalCount = totalCount;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	public List<?> getResult() {
		return result;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageSize <= 0 ? 1 : Math.max(1, (totalCount + pageSize - 1) / pageSize);
	}
}
