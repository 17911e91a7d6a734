/*
 * Stand-in for the game's score server (GameConfig.websiteUrl), which can't be had. A small HTTP
 * server on 127.0.0.1 for the two routes the game calls:
 *   /tl_addscore.do       multipart POST (Uploader.uploadFile): stores the bytes of the part named
 *                         "file" (a gzip-serialised PlayerSave) and answers 200 "OK";
 *   /tl_getscore.do?pos=N POST (Uploader.uploadStream): answers with the bytes of the N-th stored
 *                         ghost, or 404 when there is none.
 * Runs start it in code and point GameConfig.websiteUrl at url().
 */
package net.po.scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
	private final HttpServer server;

	private final List<byte[]> ghosts = new ArrayList<byte[]>();

	/** Listens on a port the OS picks. */
	public ScoreServer() throws IOException {
		this(0);
	}

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tl_addscore.do", this::addScore);
		server.createContext("/tl_getscore.do", this::getScore);
	}

	public void start() {
		server.start();
	}

	/** The base address, for GameConfig.websiteUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void addScore(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		byte[] file = b < 0 ? null : filePart(body, type.substring(b + "boundary=".length()));
		if (file == null) {
			answer(ex, 400, null);
			return;
		}
		synchronized (ghosts) {
			ghosts.add(file);
		}
		answer(ex, 200, null);
	}

	private void getScore(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String query = ex.getRequestURI().getQuery();
		byte[] ghost = null;
		if (query != null && query.startsWith("pos=")) {
			try {
				int pos = Integer.parseInt(query.substring(4));
				synchronized (ghosts) {
					if (pos >= 0 && pos < ghosts.size()) {
						ghost = ghosts.get(pos);
					}
				}
			} catch (NumberFormatException e) {
			}
		}
		answer(ex, ghost == null ? 404 : 200, ghost);
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}

	/**
	 * The content of the part named "file": after its header lines, up to the CRLF before the next
	 * "--" + boundary. Null when there is no such part.
	 */
	private static byte[] filePart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int part = indexOf(body, delimiter, 0);
		while (part >= 0) {
			int head = part + delimiter.length;
			int start = indexOf(body, headersEnd, head);
			if (start < 0) {
				return null;
			}
			String headers = new String(body, head, start - head, StandardCharsets.ISO_8859_1);
			start += headersEnd.length;
			int end = indexOf(body, next, start);
			if (end < 0) {
				return null;
			}
			if (headers.contains("name=\"file\"")) {
				byte[] file = new byte[end - start];
				System.arraycopy(body, start, file, 0, file.length);
				return file;
			}
			part = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
