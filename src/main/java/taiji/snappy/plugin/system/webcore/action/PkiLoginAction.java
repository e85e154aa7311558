/*
 * Logs a user in from the client certificate that the servlet container places under the
 * javax.servlet.request.X509Certificate request attribute. When no PkiAuthenticationService is
 * injected, execute pulls an id number from the first certificate's subject and passes it to the
 * inherited authentication service. When one is injected, execute pulls a user id and key from the
 * CN, has the PKI service check them, and only then calls the normal login. Both flows end the
 * same way: on success the login info is stored in the session and registered with
 * SnappyWebSessionMonitor, and on any failure an error page is forwarded.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import taiji.snappy.plugin.system.webcore.service.PkiAuthenticationService;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.model.LoginResult;
import taiji.snappy.webcore.util.WebCoreUtils;

/**
 * 用PKI登录
 */
public class PkiLoginAction extends LoginAction{

	private static final Log log = LogFactory.getLog(PkiLoginAction.class);

	
	/**
	 * Optional; whether it is set decides which login flow execute takes, so null is a meaningful
	 * state here.
	 */
	private PkiAuthenticationService pkiAuthenticationService = null;
	
	
	

	/* (non-Javadoc)
	 * @see taiji.snappy.webcore.service.WebAction#execute()
	 */
	public String execute() throws Exception {
		// When a splash URL is configured it replaces the URL of the shared success forward, so a
		// successful login lands there instead.
		String splashUrl = WebCoreConfiguration.getProperty("snappy.webcore.splash");
		// Defaults to false, meaning a new login closes other sessions of the same user.
		boolean repeatLogin = Boolean.parseBoolean(WebCoreConfiguration.getProperty("snappy.webcore.repeat.login", "false"));
		if (splashUrl!=null&&splashUrl.length()>0){
			getFunction().getFunction().getForward("success").setUrl(splashUrl);
		}
		
		if (this.getPkiAuthenticationService() == null){
			try {
				// Only the first certificate of the chain is read; a missing attribute and an
				// empty array both lead to the no-certificate error.
				X509Certificate[] certs = (X509Certificate[]) getRequest().getAttribute("javax.servlet.request.X509Certificate");
				if (certs != null && certs.length > 0) {
					X509Certificate cert = certs[0];
					String subject = cert.getSubjectDN().getName();
					log.info("PKI_SUBJECT = " + subject);
					String idNumber = getIdNumberFromSubject(subject);
					
					if (idNumber == null || idNumber.equals("")){
						log("登录失败，证书文件格式错误", false);
						return this.forwardToErrorMessage("登录失败，证书文件格式错误");
					}
					
					Properties prop = new Properties();
					prop.setProperty("loginType", "pkiLogin");
					prop.setProperty("ip", this.getRequest().getRemoteAddr());
					if (this.getValues().getObject("mac")!=null){
						prop.setProperty("mac", this.getValues().getStringValue("mac",""));
					}
					
					// The id number alone identifies the user here; the properties carry the login
					// type, the client IP and, when the form sent one, a mac value.
					LoginResult loginResult = this.getAuthenticationService().login(idNumber, prop);
					
					if (loginResult.isSuccess()){
						// A user with no functions gets the no-authority page and nothing is
						// stored in the session.
						if (loginResult.getLoginInfo().getFunctions().size()==0){
							return this.forwardToNoAuthMessage();
						}else{
							String loginIp = this.getRequest().getRemoteAddr();
							if (!repeatLogin){
								String message = "有相同的用户从IP“"+loginIp+"”登录系统，当前会话关闭";
								// The kick runs before userOnline registers this session.
								SnappyWebSessionMonitor.kickUser(loginResult.getLoginInfo().getId(),message);
							}
							// Order: store the login info under the session key, register the
							// session with the monitor, then clear any stale kick message from
							// this session.
							this.getRequest().getSession().setAttribute("snappy.login.session.key", loginResult.getLoginInfo());
						    SnappyWebSessionMonitor.userOnline(loginResult.getLoginInfo().getId(), this.getRequest().getSession());
						    this.getRequest().getSession().removeAttribute("snappy.login.session.kick.message.key");
						    
						    WebCoreUtils.applyTheme(loginResult.getLoginInfo().getTheme());
							return "success";
						}
					}else{
						log(loginResult.getMessage(), false);
						return this.forwardToErrorMessage(loginResult.getMessage());
					}
					
				}else{
					log("登录失败，未提交信任证书", false);
					return this.forwardToErrorMessage("登录失败，请提交信任证书");
				}
			} catch (Exception e) {
				log("使用了错误的信任证书或系统中没有该用户", false);
				return this.forwardToErrorMessage("登录失败，使用了错误的信任证书或系统中没有该用户");
			}
		}else{
			try {
				X509Certificate[] certs = (X509Certificate[]) getRequest().getAttribute("javax.servlet.request.X509Certificate");
				if (certs != null && certs.length > 0) {
					X509Certificate cert = certs[0];
					String subject = cert.getSubjectDN().getName();
					log.info("PKI_SUBJECT = " + subject);
					// Returns null when the subject has no matching CN, which the next check turns
					// into an error.
					String[] authInfo = this.getAuthInfoFromSubject(subject);
					
					if (authInfo == null) {
						log("登录失败，无法从证书中获得用户信息", false);
						return this.forwardToErrorMessage("无法从证书中获得用户信息");
					}
					String userId = authInfo[0];
					String authKey = authInfo[1];
					if (userId == null || userId.equals("") || authKey == null || authKey.equals("")){
						log("登录失败，证书文件格式错误", false);
						return this.forwardToErrorMessage("登录失败，证书文件格式错误");
					}
					
					Properties prop = new Properties();
					prop.setProperty("loginType", "pkiLogin");
					prop.setProperty("ip", this.getRequest().getRemoteAddr());
					if (this.getValues().getObject("mac")!=null){
						prop.setProperty("mac", this.getValues().getStringValue("mac",""));
					}
					
					// A null return means the PKI service accepted the key; any other value is the
					// message shown to the user, and the normal login is skipped.
					String pkiAuthMessage = this.getPkiAuthenticationService().login(userId,authKey,prop);
					
					if (pkiAuthMessage == null){
					// Passes null as the second argument; the user has already been checked by the
					// PKI service above.
					LoginResult loginResult = this.getAuthenticationService().login(userId, null, prop);
					
					if (loginResult.isSuccess()){
						if (loginResult.getLoginInfo().getFunctions().size()==0){
							return this.forwardToNoAuthMessage();
						}else{
							String loginIp = this.getRequest().getRemoteAddr();
							if (!repeatLogin){
								String message = "有相同的用户从IP“"+loginIp+"”登录系统，当前会话关闭";
								SnappyWebSessionMonitor.kickUser(loginResult.getLoginInfo().getId(),message);
							}
							this.getRequest().getSession().setAttribute("snappy.login.session.key", loginResult.getLoginInfo());
						    SnappyWebSessionMonitor.userOnline(loginResult.getLoginInfo().getId(), this.getRequest().getSession());
						    
						    this.getRequest().getSession().removeAttribute("snappy.login.session.kick.message.key");
						    
						    WebCoreUtils.applyTheme(loginResult.getLoginInfo().getTheme());
							return "success";
						}
					}else{
						log(loginResult.getMessage(), false);
						return this.forwardToErrorMessage(loginResult.getMessage());
					}
					}else{
						log("登录失败，"+pkiAuthMessage,false);
						return this.forwardToErrorMessage(pkiAuthMessage);
					}
					
				}else{
					log("登录失败，未提交信任证书", false);
					return this.forwardToErrorMessage("登录失败，请提交信任证书");
				}
			} catch (Exception e) {
				log("使用了错误的信任证书或系统中没有该用户", false);
				return this.forwardToErrorMessage("登录失败，使用了错误的信任证书或系统中没有该用户");
			}
		}
	}
	
	/**
	 * Returns the first run that matches 18 digits, 17 digits plus x or X, or 15 digits, with the
	 * branches tried in that order at each position. Example: in "CN=zhang 12345678901234567X" the
	 * 18-digit branch fails at the X, and the 17-digits-plus-X branch returns 12345678901234567X.
	 * A 20-digit run yields its first 18 digits.
	 */
	private String getIdNumberFromSubject(String subject){
		Pattern p = Pattern.compile("\\d{18}|\\d{17}x|\\d{17}X|\\d{15}");
		Matcher m = p.matcher(subject);
		
		if (m.find()){
			return m.group();
		}
		
		return null;
	}
	
	private String[] getAuthInfoFromSubject(String subject){
		// Expects the CN to hold two tokens of letters, digits, underscore or hyphen, separated by
		// whitespace and followed by a comma; "CN=alice k9-x1, OU=.." gives {alice, k9-x1}. A CN
		// that holds one token, or that is the last component with no trailing comma, gives null.
		Pattern p = Pattern.compile("CN\\=\\s*([a-zA-Z0-9\\_\\-]+)\\s+([a-zA-Z0-9\\_\\-]+)\\s*\\,");
		Matcher m = p.matcher(subject);
		
		if (m.find()){
			return new String[]{m.group(1),m.group(2)};
		}
		
		return null;
	}


	/**
	 * @return the pkiAuthenticationService
	 */
	public PkiAuthenticationService getPkiAuthenticationService() {
		return pkiAuthenticationService;
	}


	/**
	 * @param pkiAuthenticationService the pkiAuthenticationService to set
	 */
	public void setPkiAuthenticationService(PkiAuthenticationService pkiAuthenticationService) {
		this.pkiAuthenticationService = pkiAuthenticationService;
	}
	
	
	
	

}
