/*
 * Checks that WebCoreInitlization.init registers the online message type and the theme, status,
 * yes/no and success dictionaries without replacing a dictionary that is already registered. It
 * also checks that the SPKI login action's main method prints the sample user.
 */
package taiji.snappy.plugin.system.webcore;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import taiji.snappy.plugin.system.webcore.action.SPkiLoginAction;
import taiji.snappy.web.dictionary.Dictionary;
import taiji.snappy.webcore.DictionaryPool;
import taiji.snappy.webcore.service.WebMessageService;

/**
 * Runs without starting the host. It only touches the message-type registry and the dictionary
 * pool.
 */
class WebCoreInitlizationTest {

	@Test
	void registersMessageTypeAndDictionaries() throws Exception {
		Dictionary levels = new Dictionary();
		levels.add("9", "已有级别");
		// The pool already holds a DIC_AUTH_LEVELS dictionary before init. The assertSame below
		// proves init leaves that instance in place.
		DictionaryPool.putDictionary("DIC_AUTH_LEVELS", levels);
		new WebCoreInitlization().init();
		assertEquals("在线消息", WebMessageService.getMessageType("SYSTEM_ONLINE_MESSAGE").getName());
		assertEquals("蓝色", DictionaryPool.getDictionary("DIC_SYSTEM_THEMES").getName("blue"));
		// getName joins the names for each code with the separator given, in the order the codes
		// are passed.
		assertEquals("启用、停用", DictionaryPool.getName("DIC_START_STOP_STATUS", new String[] { "1", "0" }, "、"));
		assertEquals("是", DictionaryPool.getDictionary("DIC_TRUE_FALSE").getName("1"));
		assertEquals("失败", DictionaryPool.getDictionary("DIC_SUCCESSED_FAILED").getName("0"));
		assertSame(levels, DictionaryPool.getDictionary("DIC_AUTH_LEVELS"));
	}

	@Test
	void spkiMainPrintsTheSampleUser() {
		// main writes to System.out. The stream is swapped for a buffer and restored in finally,
		// even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			SPkiLoginAction.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("sampleuser", printed.toString().trim());
	}
}
