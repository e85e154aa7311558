/* Stand-in for the host framework's action base: the request context of ActionLocal, the login, logging and text output. */
package taiji.snappy.webcore.service;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import taiji.snappy.web.action.ActionLocal;
import taiji.snappy.web.action.ActionMessages;
import taiji.snappy.web.model.WebFunction;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.webcore.model.LoginInfo;

public abstract class WebAction {
	private static final Log logger = LogFactory.getLog(WebAction.class);

	public String execute() throws Exception {
		return null;
	}

	public HttpServletRequest getRequest() {
		return ActionLocal.getRequest();
	}

	public HttpServletResponse getResponse() {
		return ActionLocal.getResponse();
	}

	public PageValues getValues() {
		return ActionLocal.getValues();
	}

	public WebFunction getFunction() {
		return ActionLocal.getFunction();
	}

	public ActionMessages getErrors() {
		return ActionLocal.getErrors();
	}

	public ActionMessages getMessages() {
		return ActionLocal.getMessages();
	}

	public void addMessage(String message) {
		getMessages().addMessage(message);
	}

	public LoginInfo getLoginInfo() {
		return LoginInfo.getLoginInfo();
	}

	public void log(String message) {
		log(message, true);
	}

	public void log(String message, boolean success) {
		LoginInfo login = getLoginInfo();
		logger.info((login == null ? "-" : login.getId()) + " " + getFunction().getFunction().getName() + " "
				+ (success ? "ok" : "failed") + ": " + message);
	}

	/** Writes the text as the whole response. */
	public void outTextData(String text, String contentType) throws IOException {
		getResponse().setContentType(contentType);
		getResponse().setCharacterEncoding("UTF-8");
		getResponse().getWriter().write(text);
		getResponse().flushBuffer();
	}
}
