package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the book's content server, which can't be had here. It serves
 * GET /poems/hafiz/NNN.png for NNN 001..484 as plain placeholder page images (a paper-coloured
 * page with one block whose shade tells the pages apart) and 404 for anything else, on a
 * localhost port. Start it with: java stubs/ContentServer.java [port] (8099 by default).
 */
public class ContentServer {
	private static final Pattern PAGE = Pattern.compile("/poems/hafiz/(\\d{3})\\.png");
	private static final int PAGES = 484;

	/** Starts serving on the given localhost port; 0 picks a free one. */
	public static HttpServer start(int port) throws IOException {
		// Without it every response waits on Nagle's algorithm and the client's delayed ACK.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ContentServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Matcher m = PAGE.matcher(exchange.getRequestURI().getPath());
		int nr = m.matches() ? Integer.parseInt(m.group(1)) : 0;
		byte[] body = "GET".equals(exchange.getRequestMethod()) && nr >= 1 && nr <= PAGES ? page(nr) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static byte[] page(int nr) throws IOException {
		BufferedImage img = new BufferedImage(300, 420, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF5ECD7));
		g.fillRect(0, 0, 300, 420);
		int shade = 40 + nr * 180 / PAGES;
		g.setColor(new Color(shade, shade / 2, 20));
		g.fillRect(30, 40, 240, 340);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Content server stand-in: http://localhost:" + server.getAddress().getPort() + "/poems/hafiz/");
	}
}
