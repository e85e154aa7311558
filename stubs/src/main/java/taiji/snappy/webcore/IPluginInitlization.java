/* Stand-in for the host framework's plug-in initialisation interface. */
package taiji.snappy.webcore;

public interface IPluginInitlization {

	public void init() throws Exception;
}
