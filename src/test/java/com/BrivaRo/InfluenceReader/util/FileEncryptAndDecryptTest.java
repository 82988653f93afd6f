/*
 * Checks the downloaded-book path end to end under Robolectric: a zip holding a random 20000-byte
 * book is unzipped into a temporary folder, then encrypted in place twice. The stored file must be
 * the encrypted bytes plus a six-byte marker at the end. Decrypting through a temp path must give
 * back the original bytes exactly.
 */
package com.BrivaRo.InfluenceReader.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 下载后解压加密（PurchaseAdapter），阅读前认标记解密（BaseFragmnet.getEpubPath） */
@RunWith(RobolectricTestRunner.class)
public class FileEncryptAndDecryptTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadedEpubIsStoredEncryptedAndDecryptedWholeForReading() throws Exception {
		byte[] epub = new byte[20000];
		// The fixed seed 7 yields the same bytes on every run, so any failure can be repeated.
		new Random(7).nextBytes(epub);
		File zip = tmp.newFile("42.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// An explicit directory entry comes before the file, so fileUnZip must handle a zip that
		// lists its folders.
		out.putNextEntry(new ZipEntry("book/"));
		out.putNextEntry(new ZipEntry("book/book.epub"));
		out.write(epub);
		out.close();
		Context context = RuntimeEnvironment.getApplication();
		String pathName = tmp.getRoot() + "/42";
		String bookPath = pathName + "/book/book.epub";

		NewZipUtils.fileUnZip(zip.getPath(), pathName, context);
		FileEncryptAndDecrypt.encrypt(bookPath, "FILE_KEY_PLACEHOLDER", context);
		FileEncryptAndDecrypt.encrypt(bookPath, "FILE_KEY_PLACEHOLDER", context); // 已加密的不再加密

		byte[] stored = Files.readAllBytes(new File(bookPath).toPath());
		// Expects 20006 bytes, with the marker added only once; a second marker from the repeated
		// encrypt call would make the file 20012 bytes.
		assertEquals(epub.length + 6, stored.length);
		assertFalse(Arrays.equals(epub, Arrays.copyOf(stored, epub.length)));
		assertEquals("docldm", FileEncryptAndDecrypt.readFileLastByte(bookPath, 6));
		// Reads back whatever path decrypt returns rather than assuming it is the temp path passed
		// in.
		String readPath = FileEncryptAndDecrypt.decrypt(bookPath, pathName + "/book/.tempbook.epub", 6);
		assertArrayEquals(epub, Files.readAllBytes(new File(readPath).toPath()));
	}
}
