/*
 * Checks that once Robolectric has created the application, a log file in its files directory
 * holds, read as UTF-8, exactly what MyCrashHandler.getAllInfo returns.
 */
package com.dorrirel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAplicationTest {

	@Test
	public void startSavesTheCollectedErrorInfoToTheLog() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "大众民生测试日志.txt");
		String saved = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertEquals(MyCrashHandler.getInstance().getAllInfo(), saved);
	}
}
