/*
 * Shows the list of application themes and switches the logged-in user's theme when the request
 * names a different one. The new theme is saved through the optional AuthenticationService and
 * applied with WebCoreUtils.
 */
package taiji.snappy.plugin.system.webcore.action;

import taiji.snappy.plugin.system.webcore.service.AuthenticationService;
import taiji.snappy.webcore.service.WebAction;
import taiji.snappy.webcore.service.WebThemeService;
import taiji.snappy.webcore.util.WebCoreUtils;

/**
 * 修改外观皮肤
 */
public class ThemeAction extends WebAction {

	private AuthenticationService authenticationService = null;
	

	
	
	

	/* (non-Javadoc)
	 * @see taiji.snappy.webcore.service.WebAction#execute()
	 */
	public String execute() throws Exception {
		this.getRequest().setAttribute("themeList", WebThemeService.getApplicationThemes());
		
		String theme = getValues().getStringValue("theme");
		// A missing theme, or the current one, changes nothing; otherwise changeFlag is set to 1
		// for the view.
		if (theme!=null && !theme.equals(getLoginInfo().getTheme())){
			this.getValues().setValue("changeFlag", "1");
			// Without an injected service, the theme is still applied but not saved through the
			// service.
			if (getAuthenticationService()!=null){
				this.getAuthenticationService().updateUserTheme(getLoginInfo().getId(), theme);
			}
			
			WebCoreUtils.applyTheme(theme);
		}
		
		// The form value is reset from the login info after any change.
		getValues().setValue("theme", getLoginInfo().getTheme());
		
		return null;
	}

	public AuthenticationService getAuthenticationService() {
		return authenticationService;
	}

	public void setAuthenticationService(
			AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}
	
	

}
