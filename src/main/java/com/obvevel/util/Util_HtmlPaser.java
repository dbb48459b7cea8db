/*
 * Fetches the page behind a shared link and pulls a title, a description and an image address out
 * of its markup with regular expressions. isUrlCheck drives the work: extractUrl picks the
 * address, readHead reads at most MAX_BYTES, findCharset chooses the decoding, then the title tag
 * and every meta tag are scanned. attributes splits one meta tag, and clean with decodeEntities
 * tidies each text value. Every failure ends in the returned map's empty defaults rather than an
 * exception.
 */
package com.obvevel.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 공유된 링크의 페이지를 받아 제목/설명/대표 이미지를 읽는다.
 */
public class Util_HtmlPaser {

	/**
	 * Both values are milliseconds: 10 s to connect and 15 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;
	/** 머리 부분만 있으면 되므로 최대 512KB 까지만 읽는다 */
	private static final int MAX_BYTES = 512 * 1024;

	private static final Pattern URL_PATTERN = Pattern.compile("(?i)https?://[^\\s<>\"']+");
	private static final Pattern TITLE_PATTERN = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
	private static final Pattern META_PATTERN = Pattern.compile("(?is)<meta\\s[^>]*>");
	/**
	 * Group 1 is the attribute name and the value lands in group 3 (double-quoted), 4
	 * (single-quoted) or 5 (bare), whichever form matched.
	 */
	private static final Pattern ATTR_PATTERN = Pattern.compile("(?is)([a-z_:\\-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>\"']+))");
	private static final Pattern CHARSET_PATTERN = Pattern.compile("(?i)charset\\s*=\\s*[\"']?([a-z0-9_\\-:.]+)");
	/**
	 * Only these five named entities, nbsp and decimal or hex numeric forms are decoded; any other
	 * entity stays as written.
	 */
	private static final Pattern ENTITY_PATTERN = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

	/**
	 * url(또는 url 이 들어 있는 공유 글)의 페이지를 읽는다.
	 * HTML_URL, HTML_TITLE, HTML_DESC, HTML_IMG 네 키가 항상 있고, 없는 값은 "".
	 */
	public Map<String, String> isUrlCheck(String url) {
		// All four keys are filled before any network work, so even an early return hands back a
		// complete map.
		Map<String, String> map = new HashMap<String, String>();
		String link = extractUrl(url);

		map.put("HTML_URL", link);
		map.put("HTML_TITLE", "");
		map.put("HTML_DESC", "");
		map.put("HTML_IMG", "");

		// Empty input never opens a connection; HTML_URL is then "" as well.
		if (link.equals("")) return map;

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(link).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36");
			conn.setRequestProperty("Accept", "text/html,application/xhtml+xml;q=0.9,*/*;q=0.8");

			// getResponseCode sends the request; redirects are already followed, so any status of
			// 400 or above only logs and returns the defaults.
			int code = conn.getResponseCode();
			if (code >= 400) {
				MyLog.p("html paser http " + code + " : " + link);
				return map;
			}

			byte[] body = readHead(conn.getInputStream());
			// The charset is chosen from the header and the raw bytes before the body is turned
			// into text.
			String html = new String(body, findCharset(conn.getContentType(), body));

			// 리다이렉트된 경우 상대경로 이미지는 최종 주소를 기준으로 한다
			URL base = conn.getURL();

			String title = "";
			Matcher tm = TITLE_PATTERN.matcher(html);
			// Group 1 can hold markup and entities, so clean turns "Cats &amp; dogs" into "Cats &
			// dogs".
			if (tm.find()) title = clean(tm.group(1));

			String ogTitle = "", ogDesc = "", desc = "", ogImage = "";
			Matcher mm = META_PATTERN.matcher(html);
			while (mm.find()) {
				Map<String, String> attrs = attributes(mm.group());
				// Lowercasing the key lets a tag written as OG:Title match og:title.
				String key = CommonUtil.nvl(attrs.get("property"), CommonUtil.nvl(attrs.get("name"))).toLowerCase();
				String content = clean(CommonUtil.nvl(attrs.get("content")));
				// A meta tag without content cannot claim a slot, so a later tag with the same key
				// can still fill it.
				if (content.equals("")) continue;

				// Each slot keeps the first non-empty value found; later duplicates are ignored.
				if (key.equals("og:title") && ogTitle.equals("")) ogTitle = content;
				else if (key.equals("og:description") && ogDesc.equals("")) ogDesc = content;
				else if (key.equals("description") && desc.equals("")) desc = content;
				else if ((key.equals("og:image") || key.equals("og:image:url") || key.equals("og:image:secure_url")) && ogImage.equals("")) ogImage = content;
			}

			// The title tag wins over og:title, while og:description wins over the plain
			// description.
			map.put("HTML_TITLE", !title.equals("") ? title : ogTitle);
			map.put("HTML_DESC", !ogDesc.equals("") ? ogDesc : desc);
			if (!ogImage.equals("")) {
				try {
					map.put("HTML_IMG", new URL(base, ogImage).toString());
				} catch (Exception e) {
					map.put("HTML_IMG", ogImage);
				}
			}
		} catch (Exception e) {
			// The map is only updated after parsing ends, so an error anywhere above leaves the
			// defaults and HTML_URL.
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}

		return map;
	}

	/** 공유 글에서 첫 http(s) 주소를 꺼낸다. 없으면 글 자체(스킴이 없으면 http:// 를 붙임). */
	private static String extractUrl(String text) {
		String s = CommonUtil.nvl(text).trim();
		if (s.equals("")) return "";
		Matcher m = URL_PATTERN.matcher(s);
		if (m.find()) return m.group();
		if (s.indexOf(' ') != -1 || s.indexOf('\n') != -1) return s;
		return "http://" + s;
	}

	private static byte[] readHead(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The size is checked before each read, so reading stops at the first chunk that
			// reaches 512 KB or at end of stream.
			while (bos.size() < MAX_BYTES && (n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
	}

	/** Content-Type 헤더 -> <meta charset> -> UTF-8 */
	private static Charset findCharset(String contentType, byte[] body) {
		String name = null;
		if (contentType != null) {
			Matcher m = CHARSET_PATTERN.matcher(contentType);
			if (m.find()) name = m.group(1);
		}
		if (name == null) {
			// ISO-8859-1 maps every byte to one char, so the ASCII meta tags in the first 4096
			// bytes read correctly whatever the page's real encoding.
			String head = new String(body, 0, Math.min(body.length, 4096), Charset.forName("ISO-8859-1"));
			Matcher mm = META_PATTERN.matcher(head);
			// The first meta tag carrying a charset wins; this covers both charset="..." and a
			// content="text/html; charset=..." form.
			while (mm.find() && name == null) {
				Matcher m = CHARSET_PATTERN.matcher(mm.group());
				if (m.find()) name = m.group(1);
			}
		}
		// An unknown or illegal name makes Charset.forName throw; that is printed and UTF-8 is
		// used instead.
		try {
			if (name != null) return Charset.forName(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Charset.forName("UTF-8");
	}

	private static Map<String, String> attributes(String tag) {
		Map<String, String> attrs = new HashMap<String, String>();
		Matcher m = ATTR_PATTERN.matcher(tag);
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3) : (m.group(4) != null ? m.group(4) : m.group(5));
			// Names are lowercased, and a repeated attribute keeps its last value.
			attrs.put(m.group(1).toLowerCase(), value);
		}
		return attrs;
	}

	/** 태그 제거, 엔티티 풀기, 공백 정리 */
	private static String clean(String s) {
		// Tags are stripped before entities are decoded, so "&lt;b&gt;" survives as the literal
		// text "<b>".
		String text = s.replaceAll("<[^>]*>", "");
		text = decodeEntities(text);
		// Whitespace runs, including newlines and a decoded nbsp, collapse to one space.
		return text.replaceAll("\\s+", " ").trim();
	}

	private static String decodeEntities(String s) {
		Matcher m = ENTITY_PATTERN.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.equals("amp")) r = "&";
			else if (e.equals("lt")) r = "<";
			else if (e.equals("gt")) r = ">";
			else if (e.equals("quot")) r = "\"";
			else if (e.equals("apos")) r = "'";
			else if (e.equals("nbsp")) r = " ";
			else {
				try {
					// "#x41" has 'x' at index 1 and parses "41" in base 16 to 65, giving "A";
					// "#65" parses decimal to the same 65.
					int cp = (e.charAt(1) == 'x' || e.charAt(1) == 'X')
							? Integer.parseInt(e.substring(2), 16)
							: Integer.parseInt(e.substring(1));
					r = new String(Character.toChars(cp));
				} catch (Exception ex) {
					// A number too large for int or an invalid code point keeps the entity text
					// unchanged.
					r = m.group();
				}
			}
			// quoteReplacement keeps a decoded "$" or "\" from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
