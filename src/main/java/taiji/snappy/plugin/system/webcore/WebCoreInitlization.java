/*
 * At plugin start-up, registers the online message type with WebMessageService and stores several
 * code-to-label dictionaries in the shared DictionaryPool under fixed keys, where other code can
 * look them up by key.
 */
package taiji.snappy.plugin.system.webcore;

import java.util.List;

import taiji.snappy.web.bean.Theme;
import taiji.snappy.web.dictionary.Dictionary;
import taiji.snappy.webcore.DictionaryPool;
import taiji.snappy.webcore.IPluginInitlization;
import taiji.snappy.webcore.model.MessageType;
import taiji.snappy.webcore.service.WebMessageService;
import taiji.snappy.webcore.service.WebThemeService;

public class WebCoreInitlization implements IPluginInitlization {

	public void init() throws Exception {
		WebMessageService.registerMessageType(new MessageType("SYSTEM_ONLINE_MESSAGE", "在线消息"));

		Dictionary themeDic = new Dictionary();
		List<Theme> themes = WebThemeService.getApplicationThemes();
		// A null theme list skips the loop, so an empty theme dictionary is still registered under
		// DIC_SYSTEM_THEMES.
		for (int i = 0; themes != null && i < themes.size(); i++) {
			Theme theme = themes.get(i);
			themeDic.add(theme.getId(), theme.getName());
		}
		DictionaryPool.putDictionary("DIC_SYSTEM_THEMES", themeDic);

		Dictionary statusDic = new Dictionary();
		// Keys are stored as the strings "1" and "0" produced by String.valueOf, not as numbers.
		statusDic.add(String.valueOf(1), "启用");
		statusDic.add(String.valueOf(0), "停用");
		DictionaryPool.putDictionary("DIC_START_STOP_STATUS", statusDic);

		Dictionary truefalseDic = new Dictionary();
		truefalseDic.add(String.valueOf(1), "是");
		truefalseDic.add(String.valueOf(0), "否");
		DictionaryPool.putDictionary("DIC_TRUE_FALSE", truefalseDic);

		Dictionary successedFailedDic = new Dictionary();
		successedFailedDic.add(String.valueOf(1), "成功");
		successedFailedDic.add(String.valueOf(0), "失败");
		DictionaryPool.putDictionary("DIC_SUCCESSED_FAILED", successedFailedDic);

		// Filled only when absent, so a DIC_AUTH_LEVELS dictionary put into the pool before this
		// runs is kept, unlike the dictionaries above, which are written every time.
		if (DictionaryPool.getDictionary("DIC_AUTH_LEVELS") == null) {
			Dictionary authUserLevelDic = new Dictionary();
			authUserLevelDic.add(String.valueOf(0), "普通用户");
			authUserLevelDic.add(String.valueOf(1), "管理员");
			authUserLevelDic.add(String.valueOf(2), "超级管理员");
			DictionaryPool.putDictionary("DIC_AUTH_LEVELS", authUserLevelDic);
		}
	}

}
