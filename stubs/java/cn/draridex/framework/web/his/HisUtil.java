package cn.draridex.framework.web.his;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the framework's HIS helpers. A HIS client sends its password as the Base64 of its
 * UTF-8 text; decryptStr undoes that.
 */
public class HisUtil {
	private static final AtomicLong SEQUENCE = new AtomicLong();

	/** A new business serial number: the time, then a sequence number. */
	public static String getLSH() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%06d", SEQUENCE.incrementAndGet() % 1000000);
	}

	public static String decryptStr(String encoded) {
		return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
	}
}
