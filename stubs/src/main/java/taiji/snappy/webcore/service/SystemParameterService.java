/* Stand-in for the host framework's parameter service, which the host hands in as the bean systemParameterService. */
package taiji.snappy.webcore.service;

import java.util.List;

public interface SystemParameterService {

	public void initParameters(List<?> parameterTypes) throws Exception;
}
