/*
 * Exercises file helpers on real files in a per-test temporary folder: access checks, splitting
 * paths into name and directory, recursive deletion with and without a name filter, and reading
 * whole streams.
 */
package eu.zalsatro.digit.java.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namesAndChecks() throws Exception {
		File f = tmp.newFile("a.txt");
		assertTrue(FileUtil.fileIsReadableWritable(f.getPath()));
		assertFalse(FileUtil.fileExist(f.getPath() + ".none"));
		assertEquals("c.txt", FileUtil.getBaseName("a/b/c.txt"));
		assertEquals("a/b", FileUtil.getDirName("a/b\\c.txt"));
		// A path directly under the root yields the separator itself rather than an empty string.
		assertEquals(File.separator, FileUtil.getDirName("/etc"));
	}

	@Test
	public void deleteAllKeepsWhatTheFilterRejects() throws Exception {
		File root = tmp.newFolder("app");
		File kept = new File(root, "keep.log");
		Files.write(kept.toPath(), new byte[] {1});
		File sub = new File(root, "app-sub");
		sub.mkdir();
		Files.write(new File(sub, "app-file").toPath(), new byte[] {2});

		// Filter app removes app-sub and its file but not keep.log, so root survives and the call
		// returns false.
		assertFalse(FileUtil.deleteAll(root.getPath(), "app"));
		assertFalse(sub.exists());
		assertTrue(kept.exists());
		assertTrue(FileUtil.deleteAll(root.getPath()));
		assertFalse(root.exists());
	}

	@Test
	public void readsWholeStream() throws Exception {
		// Twice the buffer size plus 3 needs a third, partial read; a nonzero last byte makes a
		// lost tail fail the compare.
		byte[] data = new byte[FileUtil.BUFFERSIZE * 2 + 3];
		data[data.length - 1] = 7;
		assertArrayEquals(data, FileUtil.readBytes(new ByteArrayInputStream(data)));
		File f = tmp.newFile("r.txt");
		Files.write(f.toPath(), "héllo".getBytes(StandardCharsets.UTF_8));
		assertEquals(6, FileUtil.readBytes(FileUtil.getInputStream(f.getPath())).length);
	}

	@Test
	public void aBareFileNameLiesInTheCurrentDirectory() {
		assertEquals(".", FileUtil.getDirName("c.txt"));
	}
}
