/*
 * Stand-in for the publisher's server, which can't be had here: a small HTTP server on 127.0.0.1
 * that serves one folder, one subfolder a publication.
 *   GET /publications  the catalogue {"d":{"List":[{"Num","Cover","Pdf"}]}} built from the
 *                      subfolders (the cover is the first thumbnail, or the first page)
 *   GET /<num>.zip     that subfolder zipped on request
 *   GET /<path>        any other file as it is (info.html, images); 404 for what isn't there
 * Start: java stubs/server/PublicationServer.java <folder> <port>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PublicationServer {

	private final File folder;
	private final HttpServer server;

	public PublicationServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		PublicationServer server = new PublicationServer(new File(args[0]), Integer.parseInt(args[1]));
		server.start();
		System.out.println("Serving " + args[0] + " at " + server.url());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = null;
		String type = "application/octet-stream";

		if (path.equals("publications")) {
			body = catalogue("http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
			type = "application/json; charset=utf-8";
		} else if (path.endsWith(".zip") && publication(path.substring(0, path.length() - 4)) != null) {
			body = zip(publication(path.substring(0, path.length() - 4)));
			type = "application/zip";
		} else {
			File file = new File(folder, path).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				body = Files.readAllBytes(file.toPath());
				if (path.endsWith(".html"))
					type = "text/html; charset=utf-8";
				else if (path.endsWith(".jpg"))
					type = "image/jpeg";
			}
		}

		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The publication's subfolder, or null when the name is none of them. */
	private File publication(String num) {
		File dir = new File(folder, num);
		return !num.isEmpty() && !num.contains("/") && !num.contains("..") && dir.isDirectory() ? dir : null;
	}

	private File[] publications() {
		File[] dirs = folder.listFiles(File::isDirectory);
		if (dirs == null)
			return new File[0];
		Arrays.sort(dirs);
		return dirs;
	}

	private byte[] catalogue(String base) {
		StringBuilder list = new StringBuilder();
		for (File dir : publications()) {
			String num = dir.getName();
			String cover = new File(dir, "th-0.jpg").isFile() ? "th-0.jpg" : "p-0.jpg";
			if (list.length() > 0)
				list.append(',');
			list.append("{\"Num\":\"").append(num).append("\",\"Cover\":\"").append(base).append(num).append('/').append(cover)
					.append("\",\"Pdf\":\"").append(base).append(num).append(".pdf\"}");
		}
		return ("{\"d\":{\"List\":[" + list + "]}}").getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = dir.listFiles(File::isFile);
		Arrays.sort(files);
		for (File file : files) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
