// A small replacement of xUtils 2 written for this project, standing in for the library that no
// registry serves here.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters, sent as a UTF-8 form body, or as multipart/form-data once a file is added.
 * With GET they go into the query string instead.
 */
public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final String boundary = "----xutils" + System.currentTimeMillis();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		multipart = true;
	}

	String contentType() {
		return multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The text parameters as name=value pairs joined by '&'. */
	String query() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (values.get(i) instanceof String) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) values.get(i), "UTF-8"));
			}
		}
		return sb.toString();
	}

	void writeBody(OutputStream out) throws IOException {
		if (!multipart) {
			out.write(query().getBytes("UTF-8"));
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			StringBuilder head = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (value instanceof File) {
				String fileName = ((File) value).getName();
				String type = URLConnection.guessContentTypeFromName(fileName);
				head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: ")
						.append(type == null ? "application/octet-stream" : type);
			}
			out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (value instanceof File) {
				InputStream in = new FileInputStream((File) value);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(((String) value).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
