/*
 * compress gzips the bytes and Base64-encodes them; decompress trims, decodes, gunzips and reads
 * the result as UTF-8.
 */
package cn.draridex.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the framework's compression of HIS messages: gzip, carried as one line of Base64
 * text.
 */
public class CompressUtil {

	public static String compress(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(data);
		gzip.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static String decompress(String text) throws IOException {
		InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = gzip.read(buffer); n != -1; n = gzip.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
