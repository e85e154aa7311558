/*
 * Logs a user in from the CN of the first client certificate, creating the account when the user
 * id is unknown. execute reads the certificate from the request and extracts the id with
 * getUserIdFromSubject. It then either logs an existing user in with spkiLogin properties or calls
 * the three-argument login with the configured default role. The shared tail stores the login info
 * in the session, registers it with SnappyWebSessionMonitor and applies the user's theme; any
 * failure forwards to an error page.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.model.LoginResult;
import taiji.snappy.webcore.util.WebCoreUtils;

/**
 * 用PKI登录
 */
public class SPkiLoginAction extends LoginAction{

	private static final Log log = LogFactory.getLog(SPkiLoginAction.class);

	
	
	
	

	/* (non-Javadoc)
	 * @see taiji.snappy.webcore.service.WebAction#execute()
	 */
	public String execute() throws Exception {
		String splashUrl = WebCoreConfiguration.getProperty("snappy.webcore.splash");
		boolean repeatLogin = Boolean.parseBoolean(WebCoreConfiguration.getProperty("snappy.webcore.repeat.login", "false"));
		if (splashUrl!=null&&splashUrl.length()>0){
			// A configured splash URL overrides the target of the success forward.
			getFunction().getFunction().getForward("success").setUrl(splashUrl);
		}
		try {
			X509Certificate[] certs = (X509Certificate[]) getRequest().getAttribute("javax.servlet.request.X509Certificate");
			if (certs != null && certs.length > 0) {
				X509Certificate cert = certs[0];
				String subject = cert.getSubjectDN().getName();
				log.info("PKI_SUBJECT = " + subject);
				String userId = this.getUserIdFromSubject(subject);
				
				if (userId == null){
					log("登录失败，无法从证书中获得用户信息", false);
					return this.forwardToErrorMessage("无法从证书中获得用户信息");
				}
				
				LoginResult loginResult = null;
				
				// A null lookup result selects the new-user path.
				if (this.getAuthenticationService().getUserById(userId) == null){
					//自动增加新用户
					String defaultRole = WebCoreConfiguration.getProperty("snappy.webcore.pki.login.default.role");
					// Without a configured default role, unknown users are refused before any
					// login call.
					if (defaultRole == null || defaultRole.trim().length() == 0){
						return this.forwardToErrorMessage("未配置默认角色，无法登录");
					}
					
					// Passes the role followed by the user id twice; no request properties such as
					// IP or mac go with this call.
					loginResult = this.getAuthenticationService().login(defaultRole, userId, userId);
				}else{
					Properties prop = new Properties();
					prop.setProperty("loginType", "spkiLogin");
					prop.setProperty("ip", this.getRequest().getRemoteAddr());
					if (this.getValues().getObject("mac")!=null){
						prop.setProperty("mac", this.getValues().getStringValue("mac",""));
					}
					
				    // Existing users are logged in by id with a null second argument and the
				    // spkiLogin properties.
				    loginResult = this.getAuthenticationService().login(userId, null, prop);
				}
					if (loginResult.isSuccess()){
						if (loginResult.getLoginInfo().getFunctions().size()==0){
							return this.forwardToNoAuthMessage();
						}else{
							String loginIp = this.getRequest().getRemoteAddr();
							// Unless repeat logins are allowed, other sessions of this user are
							// kicked with a message naming the new IP before this session is
							// registered.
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
				log("登录失败，未提交信任证书", false);
				return this.forwardToErrorMessage("登录失败，请提交信任证书");
			}
		} catch (Exception e) {
			log("使用了错误的信任证书或系统中没有该用户", false);
			return this.forwardToErrorMessage("登录失败，使用了错误的信任证书或系统中没有该用户");
		}
		
	}
	
	
	private String getUserIdFromSubject(String subject){
		// Takes a single CN token of letters, digits, underscore or hyphen, optionally surrounded
		// by whitespace and followed by a comma. "CN=alice k1," gives null because the whitespace
		// after alice must be followed directly by the comma.
		Pattern p = Pattern.compile("CN\\=\\s*([a-zA-Z0-9\\_\\-]+)\\s*\\,");
		Matcher m = p.matcher(subject);
		
		if (m.find()){
			return m.group(1);
		}
		
		return null;
	}
	
	public static void main(String[] args){
		// Prints sampleuser: the optional whitespace parts absorb the spaces around the token, and
		// the comma ends the match.
		System.out.println(new SPkiLoginAction().getUserIdFromSubject("CN= sampleuser , OU=00, OU=26, O=38, L=00, L=00"));
	}
	

}
