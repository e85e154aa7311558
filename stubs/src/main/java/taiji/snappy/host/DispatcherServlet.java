/*
 * Stand-in for the host framework's dispatcher: /<function>.do calls execute(), /<function>/<method>.do
 * calls that method, on a new action with its beans injected. A null result shows the forward named
 * after the method, else the "default" forward, else /WEB-INF/views/<function>[/<method>].jsp; a
 * result with a forward goes there; any other result, or a response already sent, ends the request.
 */
package taiji.snappy.host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import taiji.snappy.web.action.ActionLocal;
import taiji.snappy.web.model.Forward;
import taiji.snappy.web.model.Function;
import taiji.snappy.web.model.WebFunction;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.web.utils.BeanFactory;
import taiji.snappy.web.utils.SnappyWebUtils;
import taiji.snappy.webcore.model.LoginInfo;

public class DispatcherServlet extends HttpServlet {
	private final Map<String, Function> functions;

	public DispatcherServlet(Map<String, Function> functions) {
		this.functions = functions;
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		String path = request.getServletPath();
		String[] parts = path.substring(1, path.length() - ".do".length()).split("/");
		Function config = functions.get(parts[0]);
		String method = parts.length > 1 ? parts[1] : "execute";
		if (config == null || parts.length > 2) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (!"monitor".equals(parts[0])) {
			request.getSession().setAttribute("snappy.webcore.last.access.time", System.currentTimeMillis() / 1000L);
		}
		if (!Arrays.asList(config.getAnonymous().split(",")).contains(method) && LoginInfo.getLoginInfo(request) == null) {
			response.sendRedirect(request.getContextPath() + "/login.do");
			return;
		}
		PageValues values = new PageValues();
		request.getParameterMap().forEach((name, value) -> values.setValue(name, value.length == 1 ? value[0] : value));
		WebFunction function = new WebFunction(config.copy());
		ActionLocal.set(request, response, values, function);
		try {
			Object action = Class.forName(config.getClassName()).getDeclaredConstructor().newInstance();
			for (Map.Entry<String, String> bean : config.getBeans().entrySet()) {
				String setter = "set" + Character.toUpperCase(bean.getKey().charAt(0)) + bean.getKey().substring(1);
				for (Method m : action.getClass().getMethods()) {
					if (m.getName().equals(setter) && m.getParameterCount() == 1) {
						m.invoke(action, BeanFactory.getBean(bean.getValue()));
					}
				}
			}
			Method call = action.getClass().getMethod(method);
			if (call.getReturnType() != String.class || Modifier.isStatic(call.getModifiers())) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String result = (String) call.invoke(action);
			if (response.isCommitted()) {
				return;
			}
			request.setAttribute("values", values.getValues());
			request.setAttribute("errors", ActionLocal.getErrors());
			request.setAttribute("messages", ActionLocal.getMessages());
			request.setAttribute("action", action);
			Function forwards = function.getFunction();
			Forward forward = forwards.getForward(result == null ? method : result);
			if (result == null && forward == null) {
				forward = forwards.getForward("default");
			}
			if (result == null && forward == null) {
				forward = new Forward(null, "/WEB-INF/views/" + parts[0] + ("execute".equals(method) ? "" : "/" + method) + ".jsp", false);
			}
			if (forward == null) {
				return;
			}
			if (forward.isRedirect()) {
				response.sendRedirect(SnappyWebUtils.getResourceUrl(request, forward.getUrl()));
			} else {
				request.getRequestDispatcher(forward.getUrl()).forward(request, response);
			}
		} catch (NoSuchMethodException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} catch (InvocationTargetException e) {
			throw new ServletException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		} finally {
			ActionLocal.clear();
		}
	}
}
