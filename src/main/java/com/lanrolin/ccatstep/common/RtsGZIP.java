package com.lanrolin.ccatstep.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * The business system's XML-RPC reply carries the task text compressed with GZIP and written as a
 * Base64 string; decode gives the text back.
 */
public class RtsGZIP {

	public static String decode(String str) {
		try {
			// The MIME decoder accepts line breaks in the Base64 text. Any failure, including null
			// input, returns "" instead of throwing.
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(str)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
