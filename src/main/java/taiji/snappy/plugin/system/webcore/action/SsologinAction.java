/*
 * Issues and checks short-lived single sign-on keys for the logged-in user. execute creates a
 * random key bound to the current user id and stores it in the static SSO_KEYS map. It then
 * redirects to the requested URL with ssokey appended, optionally placed under a configured system
 * root. verify, called with that key, answers in XML with the user's login id and name while the
 * user's login session is still live. Both methods hold the SSO_KEYS lock for every map access,
 * and each purges keys older than 60 seconds.
 */
package taiji.snappy.plugin.system.webcore.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import taiji.snappy.toolkit.key.UUIDGenerator;
import taiji.snappy.webcore.SnappyWebSessionMonitor;
import taiji.snappy.webcore.WebCoreConfiguration;
import taiji.snappy.webcore.model.LoginInfo;
import taiji.snappy.webcore.service.WebAction;

/**
 * SSO登录(快速登录，不认证)
 */
public class SsologinAction extends WebAction {

	/**
	 * Shared by all requests and instances; it is a plain HashMap, so every access goes through
	 * synchronized(SSO_KEYS).
	 */
	private static final Map<String, KeyInfo> SSO_KEYS = new HashMap<String, KeyInfo>();

	

	
	
	

	/* (non-Javadoc)
	 * @see taiji.snappy.webcore.service.WebAction#execute()
	 */
	public String execute() throws Exception {
		String sys = getValues().getStringValue("sys");
		String url = getValues().getStringValue("url");
		if (url == null || url.length() == 0){
			this.outTextData("未指定要访问的URL", "text/plain");
			return null;
		}else{
			String sysRoot = null;
			if (sys != null && sys.length()!=0){
				sysRoot = WebCoreConfiguration.getProperty("snappy.webcore.ssologin.system."+sys);
			}
			// Without a configured root for sys, only URLs that isRelativeUrl accepts may be
			// targets; with a root, the URL is appended to it unchecked.
			if ((sysRoot == null || sysRoot.length() == 0) && !isRelativeUrl(url)){
				this.outTextData("不允许访问的URL", "text/plain");
				return null;
			}
			synchronized(SSO_KEYS){
				removeExpiredKey();
				String ssoKey = UUIDGenerator.getId();
				String userId = this.getLoginInfo().getId();
				
				SSO_KEYS.put(ssoKey, new KeyInfo(ssoKey,userId));
				// The key goes into the query string before the root is prefixed, e.g. page.do?a=1
				// becomes page.do?a=1&ssokey=<key>.
				if (url.indexOf("?") == -1){
					url = url+"?ssokey="+ssoKey;
				}else{
					url = url+"&ssokey="+ssoKey;
				}
				if (sys != null && sys.length()!=0){
					if (sysRoot != null && sysRoot.length() !=0){
						//去掉重复的"/"
						if (sysRoot.endsWith("/") && url.startsWith("/")){
							url = sysRoot + url.substring(1);
						}else if (!sysRoot.endsWith("/") && !url.startsWith("/")){
							url = sysRoot + "/" + url;
						}else{
							url = sysRoot + url;
						}
						getFunction().getFunction().getForward("success").setUrl(url);
					}else{
						getFunction().getFunction().getForward("success").setUrl(url);
					}
				}else{
					getFunction().getFunction().getForward("success").setUrl(url);
				}
				
			}
			
			return "success";
		}
	}
	
	

	public String verify() throws Exception {
		String ssokey = getValues().getStringValue("ssokey");
		// Status 1 means no key was given, 2 an unknown or expired key, 3 no live login session
		// for the user, and 0 success with the login id and name.
		if (ssokey == null || ssokey.length() == 0){
			this.outTextData("<?xml version=\"1.0\" encoding=\"utf-8\"?><auth status=\"1\" message=\"未指定验证码\"/>", "text/xml");
		}else{
			synchronized(SSO_KEYS){
				KeyInfo info = SSO_KEYS.get(ssokey);
				if (info == null){
					this.outTextData("<?xml version=\"1.0\" encoding=\"utf-8\"?><auth status=\"2\" message=\"验证码不存在或已过期\"/>", "text/xml");
				}else{
					LoginInfo login = SnappyWebSessionMonitor.getLoginSession(info.getUserId());
					if (login == null){
						this.outTextData("<?xml version=\"1.0\" encoding=\"utf-8\"?><auth status=\"3\" message=\"会话超时\"/>", "text/xml");
					}else{
						this.outTextData("<?xml version=\"1.0\" encoding=\"utf-8\"?><auth status=\"0\" userid=\""+escapeXml(login.getLoginId())+"\" username=\""+escapeXml(login.getName())+"\"/>", "text/xml");
						// A key is consumed only on success; after a status 3 answer it stays in
						// the map until it expires.
						SSO_KEYS.remove(ssokey);
					}
				}
				removeExpiredKey();
			}
		}
	
		return null;
	}
	
	/**
	 * 判断URL是否为本系统内的相对地址
	 */
	private static boolean isRelativeUrl(String url){
		// Control characters are checked before trim, which would otherwise strip leading or
		// trailing ones.
		for (int i = 0; i < url.length(); i++){
			if (Character.isISOControl(url.charAt(i))){
				return false;
			}
		}
		String u = url.trim();
		if (u.startsWith("//") || u.startsWith("\\") || u.startsWith("/\\")){
			return false;
		}
		for (int i = 0; i < u.length(); i++){
			char c = u.charAt(i);
			if (c == '/' || c == '?' || c == '#'){
				break;
			}
			if (c == ':' || c == '\\'){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 转义XML属性值中的特殊字符
	 */
	private static String escapeXml(Object value){
		// A null value becomes the text null; & is replaced first so the entities added afterwards
		// are not escaped again.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * 清除过期的KEY
	 */
	private void removeExpiredKey(){
		List<String> removed = new ArrayList<String>();
		// Keys to drop are collected first and removed after the loop, since removing from the map
		// while its key-set iterator is in use would throw ConcurrentModificationException.
		Iterator<String> it = SSO_KEYS.keySet().iterator();
		long current = System.currentTimeMillis();
		while (it.hasNext()){
			String key = it.next();
			KeyInfo info = SSO_KEYS.get(key);
			// A key expires once more than 60000 ms (60 s) have passed since its time, or at once
			// when it has no time.
			if (info.getTime() == null || current - info.getTime().getTime() > 60000){
				removed.add(key);
			}
		}
		for (String key : removed){
			SSO_KEYS.remove(key);
		}
	}

}
