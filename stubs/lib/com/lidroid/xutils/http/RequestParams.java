// Stand-in for xUtils 2 RequestParams: body parameters, sent form-urlencoded, or multipart/form-data when a file is present.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<Object[]> params = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
	}

	/** Sets the content type and writes the body (used by HttpUtils). */
	public void writeTo(HttpURLConnection conn) throws IOException {
		// The whole body, files included, is held in memory before sending, whereas xUtils 2
		// streams its request entity.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		boolean multipart = false;
		for (Object[] p : params) {
			multipart |= p[1] instanceof File;
		}
		if (multipart) {
			String boundary = "----xutils" + Long.toHexString(System.nanoTime());
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Object[] p : params) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
				if (p[1] instanceof File) {
					File f = (File) p[1];
					String type = URLConnection.guessContentTypeFromName(f.getName());
					write(b, head + "; filename=\"" + f.getName() + "\"\r\nContent-Type: "
							+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
					Files.copy(f.toPath(), b);
					write(b, "\r\n");
				} else {
					write(b, head + "\r\n\r\n" + p[1] + "\r\n");
				}
			}
			write(b, "--" + boundary + "--\r\n");
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder sb = new StringBuilder();
			for (Object[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
			}
			write(b, sb.toString());
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(b.size());
		OutputStream out = conn.getOutputStream();
		b.writeTo(out);
		out.close();
	}

	private static void write(ByteArrayOutputStream b, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		b.write(bytes, 0, bytes.length);
	}
}
