package com.yamin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Xml;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Plain stand-in for the epub reader library's reading screen (the library can't be had). It
 * opens the .epub whose path is in the "bookPath" extra and shows, in a scrolling page, the
 * book's title and the text of its first chapter (the first spine document that has text).
 */
public class CoreReadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		String path = intent.getStringExtra("bookPath");
		String[] book;
		try {
			book = read(path);
		} catch (Exception e) {
			book = new String[] { path == null ? "" : new File(path).getName(), "该书无法打开：" + e };
		}
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText(book[0]);
		title.setTextSize(20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(0, 0, 0, pad);
		TextView text = new TextView(this);
		text.setText(book[1]);
		text.setTextSize(16);
		page.addView(title);
		page.addView(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(page);
		setContentView(scroll);
	}

	/** { title, first chapter's text } of the epub at path. */
	@SuppressWarnings("deprecation")
	static String[] read(String path) throws Exception {
		ZipFile zip = new ZipFile(path);
		try {
			String opfPath = null;
			XmlPullParser p = parser(entry(zip, "META-INF/container.xml"));
			while (opfPath == null && p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(p.getName())) {
					opfPath = p.getAttributeValue(null, "full-path");
				}
			}
			String dir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
			String title = null;
			Map<String, String> hrefs = new HashMap<String, String>();
			List<String> spine = new ArrayList<String>();
			p = parser(entry(zip, opfPath));
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if ("title".equals(p.getName()) && title == null) {
					title = p.nextText().trim();
				} else if ("item".equals(p.getName())) {
					hrefs.put(p.getAttributeValue(null, "id"), p.getAttributeValue(null, "href"));
				} else if ("itemref".equals(p.getName())) {
					spine.add(p.getAttributeValue(null, "idref"));
				}
			}
			String text = "";
			for (String idref : spine) {
				String href = hrefs.get(idref);
				if (href == null) {
					continue;
				}
				href = URLDecoder.decode(href.split("#")[0], "UTF-8");
				String html = entry(zip, dir + href)
						.replaceAll("(?is)<head[\\s>].*?</head>|<script.*?</script>|<style.*?</style>", "");
				text = Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
				if (text.length() > 0) {
					break;
				}
			}
			return new String[] { title == null || title.length() == 0 ? new File(path).getName() : title, text };
		} finally {
			zip.close();
		}
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(new StringReader(xml));
		return p;
	}

	private static String entry(ZipFile zip, String name) throws IOException {
		ZipEntry e = zip.getEntry(name);
		if (e == null) {
			throw new IOException("no " + name);
		}
		InputStream in = zip.getInputStream(e);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
