/*
 * Exercises ReadHttpClient against the test book server on loopback. search() sends a multipart
 * request and gets back JSON built from the server's XML reply; the tests page through it.
 * downlaodFile() resumes into an existing partial file, and the test checks the bytes kept and the
 * progress reported. Replies arrive on worker threads, so each test idles the main looper until
 * its callback has stored a result.
 */
package com.BrivaRo.InfluenceReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** ReadHttpClient against the book server stand-in on loopback: a multipart POST answered in XML, a resumed download. */
@RunWith(RobolectricTestRunner.class)
public class ReadHttpClientTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
	}

	/**
	 * Blocks for up to 10 s until the search callback fires, then returns the BOOKLIST object of
	 * the reply.
	 */
	private static JSONObject search(String key, int start, int pageSize) throws Exception {
		String[] result = new String[1];
		ReadHttpClient.getInstance().search(key, start, pageSize, r -> result[0] = r);
		assertTrue("no Search reply", AppTestSupport.idleUntil(() -> result[0] != null, 10000));
		return new JSONObject(result[0]).getJSONObject("BOOKLIST");
	}

	@Test
	public void searchSendsItsFieldsAndGetsTheXmlReplyAsJson() throws Exception {
		// The server reads the fields only from a multipart/form-data body: key (UTF-8), start and pageSize.
		JSONObject page = search("的", 0, 2);
		// BOOKSUM is the total number of hits, independent of the page size. It must exceed 2 so
		// that the last page below is shorter than a full page.
		int sum = page.getInt("BOOKSUM");
		assertTrue(sum > 2);
		assertEquals(2, page.getJSONObject("BOOKS").getJSONArray("BOOK").length());
		// Starting at sum - 1 with a page size of 2 returns a single book. The conversion from XML
		// then gives BOOK as a JSON object rather than an array, which is why getJSONObject is
		// used here instead of getJSONArray.
		JSONObject last = search("的", sum - 1, 2).getJSONObject("BOOKS").getJSONObject("BOOK");
		assertTrue(last.getString("BOOKNAME").length() > 0);
	}

	@Test
	public void downloadResumesAPartialFile() throws Exception {
		String url = UrlInterface.TestFileServiceURLHead + "/book/103.zip";
		byte[] whole;
		try (InputStream in = new URL(url).openStream()) {
			whole = in.readAllBytes();
		}
		// A partial file whose first 1000 bytes differ from the server's: a resumed download keeps them.
		File file = new File(ReadHttpClient.getInstance().bookFreePath, "resume.zip");
		file.getParentFile().mkdirs();
		// Writes 1000 zero bytes, so the first 1000 bytes of the result show whether the download
		// resumed or started over.
		Files.write(file.toPath(), new byte[1000]);
		long[] progress = new long[2];
		String[] outcome = new String[1];
		ReadHttpClient.getInstance().downlaodFile(url, file.getPath(), new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				progress[0] = total;
				progress[1] = current;
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				outcome[0] = responseInfo.result.getPath();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				outcome[0] = "failed: " + msg;
			}
		});
		assertTrue("no download", AppTestSupport.idleUntil(() -> outcome[0] != null, 10000));

		assertEquals(file.getPath(), outcome[0]);
		// The expected result is the server's file with its first 1000 bytes replaced by zeros. A
		// download that restarted from 0 would overwrite them and fail this check.
		byte[] expected = whole.clone();
		Arrays.fill(expected, 0, 1000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		// The last progress report gives the full file length as both the total and the current
		// count, not just the 1000-byte tail that was missing.
		assertArrayEquals(new long[] {whole.length, whole.length}, progress);
	}
}
