package com.alnolia.shopping.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alnolia.shopping.Answers;
import com.alnolia.shopping.util.BasePath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shopserver.ShopServer;

/** The parser-library sync against the shop server's patch list. */
@RunWith(RobolectricTestRunner.class)
public class LibParserCheckTest {

	@BeforeClass
	public static void server() {
		ShopServer.start();
	}

	private static File write(File dir, String name, String text) throws Exception {
		return Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void syncDownloadsChecksAndCleansTheLibFolder() throws Exception {
		File lib = new File(BasePath.DATA_CACHE_PARSER_DATA);
		lib.mkdirs();
		File sites = write(lib, "parser-sites.jar", "an older site table\n");
		File unlisted = write(lib, "parser-gone.jar", "no longer listed\n");

		final Answers answers = new Answers();
		LibParserCheck.checkLibUpdate(() -> answers.add("finished"));
		assertEquals("finished", answers.next());

		assertEquals("parser library: core, version 3\n", read(new File(lib, "parser-core.jar")));
		// a file whose MD5 differs from the list is fetched again
		assertEquals("parser library: site table, version 12\n", read(sites));
		// the download that fails its MD5 check is deleted, and so is the file the list no longer names
		assertFalse(new File(lib, "parser-legacy.jar").exists());
		assertFalse(unlisted.exists());
	}

	@Test
	public void unreadableLibraryStillFinishes() throws Exception {
		// a folder where a listed library should be, so its MD5 cannot be read
		new File(BasePath.DATA_CACHE_PARSER_DATA, "parser-core.jar").mkdirs();
		final Answers answers = new Answers();
		LibParserCheck.checkLibUpdate(() -> answers.add("finished"));
		assertEquals("finished", answers.next());
	}
}
