/*
 * Sign-in stand-in for a CAS server (not a real one): /cas/login asks for a user name, then sends the
 * browser back to the service with a ticket; /cas/serviceValidate answers in CAS 2 XML. No password.
 */
package taiji.snappy.host;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import taiji.snappy.toolkit.common.XmlUtils;
import taiji.snappy.toolkit.key.UUIDGenerator;

public class CasServerServlet extends HttpServlet {
	private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String service = request.getParameter("service");
		String username = request.getParameter("username");
		if ("/serviceValidate".equals(request.getPathInfo())) {
			// A ticket here never expires until it is validated, unlike CAS, whose service tickets
			// time out.
			String[] ticket = tickets.remove(String.valueOf(request.getParameter("ticket")));
			response.setContentType("text/xml");
			// A service that does not match gives INVALID_TICKET here, where CAS answers
			// INVALID_SERVICE.
			response.getWriter().write("<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>" + (ticket != null
					&& ticket[1].equals(service)
							? "<cas:authenticationSuccess><cas:user>" + XmlUtils.filter(ticket[0]) + "</cas:user></cas:authenticationSuccess>"
							: "<cas:authenticationFailure code='INVALID_TICKET'>ticket not recognized</cas:authenticationFailure>")
					+ "</cas:serviceResponse>");
		} else if (service == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "service is required");
		} else if (username == null || username.trim().length() == 0) {
			response.setContentType("text/html");
			response.getWriter().write("<html><body><form method='post'>CAS user: <input name='username'/>"
					+ "<input type='hidden' name='service' value='" + XmlUtils.filter(service) + "'/><input type='submit'/></form></body></html>");
		} else {
			String ticket = "ST-" + UUIDGenerator.getId();
			tickets.put(ticket, new String[] { username.trim(), service });
			response.sendRedirect(service + (service.indexOf('?') < 0 ? "?" : "&") + "ticket=" + ticket);
		}
	}
}
