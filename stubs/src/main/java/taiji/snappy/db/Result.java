/* Stand-in for the host framework's query result: a list of rows that is also an iterator over itself. */
package taiji.snappy.db;

import java.util.ArrayList;
import java.util.Iterator;

public class Result extends ArrayList<DataObject> implements Iterator<DataObject> {
	private int cursor = 0;

	public boolean hasNext() {
		return cursor < size();
	}

	public DataObject next() {
		return get(cursor++);
	}
}
