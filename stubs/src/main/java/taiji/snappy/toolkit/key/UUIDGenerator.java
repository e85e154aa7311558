/* Stand-in for the host framework's key generator. */
package taiji.snappy.toolkit.key;

import java.util.UUID;

public class UUIDGenerator {

	public static String getId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
