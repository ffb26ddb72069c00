package com.jallatro.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProperUtil {

	/** The whole stream as text in the given charset. */
	public static String changeInputStream(InputStream inputStream, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int len; (len = inputStream.read(buf)) != -1;) {
			out.write(buf, 0, len);
		}
		return out.toString(charset);
	}

	/** Now, in milliseconds. */
	public static Long getDateTime() {
		return System.currentTimeMillis();
	}
}
