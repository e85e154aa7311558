/* Stand-in for the host framework's theme service: the themes of the snappy.webcore.themes setting (id:name, comma separated). */
package taiji.snappy.webcore.service;

import java.util.ArrayList;
import java.util.List;

import taiji.snappy.web.bean.Theme;
import taiji.snappy.webcore.WebCoreConfiguration;

public class WebThemeService {

	public static List<Theme> getApplicationThemes() {
		List<Theme> themes = new ArrayList<Theme>();
		for (String theme : WebCoreConfiguration.getProperty("snappy.webcore.themes", "").split(",")) {
			String[] idName = theme.trim().split(":", 2);
			if (idName[0].length() > 0) {
				themes.add(new Theme(idName[0], idName.length > 1 ? idName[1] : idName[0]));
			}
		}
		return themes;
	}
}
