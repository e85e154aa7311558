/* Stand-in for the host framework's list action: query, delete and detail call the subclass's onQuery, onDelete and onDetail. */
package taiji.snappy.webcore.service;

public abstract class WebWorkAction extends WebAction {

	/** Shows one page of onQuery's result as resultPage. */
	public String query() throws Exception {
		int currentPage = (int) getValues().getLongValue("currentPage", 1);
		int pageSize = (int) getValues().getLongValue("pageSize", 10);
		getRequest().setAttribute("resultPage", onQuery(currentPage, pageSize));
		return null;
	}

	public String delete() throws Exception {
		return onDelete();
	}

	public String detail() throws Exception {
		return onDetail();
	}

	public Object onQuery(int currentPage, int pageSize) throws Exception {
		return null;
	}

	public String onDelete() throws Exception {
		return null;
	}

	public String onDetail() throws Exception {
		return null;
	}
}
