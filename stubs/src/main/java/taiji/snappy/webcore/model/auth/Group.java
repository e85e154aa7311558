/* Stand-in for the host framework's Group; no member of it is called. */
package taiji.snappy.webcore.model.auth;

public class Group {
}
