/*
 * Stand-in for the servers that the code names and that can't be had here: the IDS dispatch
 * servers (bb_trip_list.jsp, bb_trip_details.jsp), the update server (/winmo/) and the map tile
 * server (/mt). Clients reach it through the JVM's http.proxyHost/http.proxyPort properties; it
 * answers the proxied requests by path. Accounts and trips are read from the data folder on every
 * request, so an edit shows on the next poll.
 *
 *   java -cp target/classes standin.HttpStandIn [port [data folder]]
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpStandIn {

	private final File data;

	public HttpStandIn(File data)
	{
		this.data = data;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("stand-in listening on 127.0.0.1:" + port);
	}

	public static HttpServer start(int port, File data) throws IOException
	{
		final HttpStandIn standIn = new HttpStandIn(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try
			{
				standIn.answer(exchange);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				send(exchange, 500, e.toString().getBytes());
			}
		});
		server.start();
		return server;
	}

	void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());

		if (path.endsWith("/bb_trip_list.jsp"))
			send(exchange, 200, tripList(exchange, q).getBytes());
		else if (path.endsWith("/bb_trip_details.jsp"))
			send(exchange, 200, tripDetails(q.get("trip")).getBytes());
		else if (path.startsWith("/winmo/") && new File(data, path.substring(1)).isFile())
			send(exchange, 200, Files.readAllBytes(new File(data, path.substring(1)).toPath()));
		else if (path.equals("/mt"))
			send(exchange, 200, tile(q));
		else
			send(exchange, 404, ("no such page: " + path).getBytes());
	}

	/**
	 * accounts.txt: one "account user password profile carrierDefs" line per login.
	 */
	private String tripList(HttpExchange exchange, Map<String, String> q) throws IOException
	{
		String login = q.get("a") + " " + q.get("u") + " " + q.get("p") + " ";
		for (String line : Files.readAllLines(new File(data, "accounts.txt").toPath()))
		{
			if (!line.startsWith(login))
				continue;
			String[] account = line.split(" ");
			printPositions(exchange, q);
			List<String> ids = new ArrayList<String>();
			for (String block : trips())
				ids.add(value(block, "tripId"));
			return "tripId=" + (ids.isEmpty() ? "0" : String.join(",", ids)) + "\n"
				+ "profile=" + account[3] + "\n"
				+ "carrierDefs=" + account[4] + "\n";
		}
		return "tripId=-1\nerr=Invalid account, user or password\n";
	}

	private void printPositions(HttpExchange exchange, Map<String, String> q)
	{
		if (q.containsKey("lat"))
			System.out.println("position lat=" + q.get("lat") + " long=" + q.get("long"));
		String count = exchange.getRequestHeaders().getFirst("locCount");
		for (int i = 0; count != null && i < Integer.parseInt(count); i++)
		{
			System.out.println("location " + i + " time=" + exchange.getRequestHeaders().getFirst("loc_" + i + "_time")
				+ " lat=" + exchange.getRequestHeaders().getFirst("loc_" + i + "_lat")
				+ " lng=" + exchange.getRequestHeaders().getFirst("loc_" + i + "_lng"));
		}
	}

	/**
	 * The page begins with a blank line: the client starts looking for tripId= at offset 1.
	 */
	private String tripDetails(String ids) throws IOException
	{
		StringBuilder page = new StringBuilder("\n");
		List<String> wanted = ids == null ? new ArrayList<String>() : Arrays.asList(ids.split(","));
		for (String block : trips())
		{
			if (wanted.contains(value(block, "tripId")))
				page.append(block).append("\n");
		}
		return page.toString();
	}

	/**
	 * trips.txt: blocks of key=value lines, each beginning with a tripId= line.
	 */
	private List<String> trips() throws IOException
	{
		List<String> blocks = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(data, "trips.txt").toPath()))
		{
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			if (line.startsWith("tripId="))
				blocks.add("");
			if (!blocks.isEmpty())
				blocks.set(blocks.size() - 1, blocks.get(blocks.size() - 1) + line + "\n");
		}
		return blocks;
	}

	private static String value(String block, String key)
	{
		for (String line : block.split("\n"))
		{
			if (line.startsWith(key + "="))
				return line.substring(key.length() + 1);
		}
		return null;
	}

	/**
	 * A plain PNG of the mapper's tile size (256 for v=w2.11, else 128) showing x_y_zoom.
	 */
	private static byte[] tile(Map<String, String> q) throws IOException
	{
		int size = "w2.11".equals(q.get("v")) ? 256 : 128;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xe8, 0xe4, 0xd8));
		g.fillRect(0, 0, size, size);
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, size - 1, size - 1);
		g.setColor(Color.BLACK);
		String name = q.get("x") + "_" + q.get("y") + "_" + q.get("zoom");
		g.drawString(name, (size - g.getFontMetrics().stringWidth(name)) / 2, size / 2);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
