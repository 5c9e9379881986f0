package com.pelmelix.apprecs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app-recommendations server (the real one cannot be had). Listens on 127.0.0.1 and answers
 * AppRecsManager's GETs from the catalogue it holds, in JSON:
 * - /categories?lang=   the categories, "all" first, named in the language (en, es, de; else en)
 * - /countries?lang=    the countries the catalogue serves, named in the language
 * - /recommendations?country=&category=&tab=&lang=   the apps offered in the country and category ("all": any),
 *   tab 0 the free ones, tab 1 the paid ones, best rated first
 * - /details?package=&country=&lang=   one app with its description and screenshots (404 when not offered there)
 * - /images/...         a PNG placeholder for every icon and screenshot, one colour for each
 * Run alone with: java ... com.pelmelix.apprecs.server.AppRecsServer PORT
 */
public class AppRecsServer {

	private static final String[] CATEGORIES = {"all", "games", "tools", "productivity", "social", "photography"};
	private static final Map<String, String[]> CATEGORY_NAMES = new HashMap<>();

	static {
		CATEGORY_NAMES.put("en", new String[] {"All categories", "Games", "Tools", "Productivity", "Social", "Photography"});
		CATEGORY_NAMES.put("es", new String[] {"Todas las categorías", "Juegos", "Herramientas", "Productividad", "Social", "Fotografía"});
		CATEGORY_NAMES.put("de", new String[] {"Alle Kategorien", "Spiele", "Werkzeuge", "Produktivität", "Soziale Netze", "Fotografie"});
	}

	/** package, title, developer, category, countries ("*": all), price in USD, rating, screenshots, description en, description es. */
	private static final String[][] CATALOGUE = {
		{"com.example.puzzlequest", "Puzzle Quest", "Brainy Games", "games", "*", "0", "4.6", "3",
			"Slide tiles, match colours and climb a thousand levels.", "Desliza fichas, combina colores y sube mil niveles."},
		{"com.example.racerx", "Racer X", "Fast Lane", "games", "us,gb,de", "2.99", "4.3", "4",
			"Arcade racing on forty tracks, with no ads.", "Carreras arcade en cuarenta pistas, sin anuncios."},
		{"com.example.chesspro", "Chess Pro", "Grandmaster Labs", "games", "*", "4.99", "4.8", "2",
			"Play and analyse chess with a strong engine.", "Juega y analiza partidas con un motor potente."},
		{"com.example.flashlight", "Bright Light", "Handy Tools", "tools", "*", "0", "4.1", "2",
			"A one-tap flashlight with a strobe and an SOS signal.", "Linterna de un toque con estroboscopio y señal SOS."},
		{"com.example.filemanager", "File Boss", "Handy Tools", "tools", "us,gb,in,es", "0", "4.4", "3",
			"Browse, move and compress the files on your phone.", "Explora, mueve y comprime los archivos del teléfono."},
		{"com.example.notes", "Quick Notes", "Paperless", "productivity", "*", "0", "4.5", "3",
			"Notes and checklists that sync between your devices.", "Notas y listas que se sincronizan entre tus dispositivos."},
		{"com.example.calendarplus", "Calendar Plus", "Paperless", "productivity", "us,de,es", "1.99", "4.2", "2",
			"Your agenda, widgets and reminders in one place.", "Tu agenda, widgets y recordatorios en un solo lugar."},
		{"com.example.chatter", "Chatter", "Social Co", "social", "*", "0", "3.9", "3",
			"Group chats, voice messages and stickers.", "Chats de grupo, mensajes de voz y stickers."},
		{"com.example.photolab", "Photo Lab", "Pixel Works", "photography", "*", "0", "4.7", "4",
			"Filters, frames and collages for your photos.", "Filtros, marcos y collages para tus fotos."},
		{"com.example.rawcam", "RAW Cam", "Pixel Works", "photography", "us,gb,in", "3.49", "4.0", "2",
			"Manual camera controls and RAW capture.", "Controles manuales de cámara y captura RAW."},
	};

	private final HttpServer server;
	private final List<String> requests = new ArrayList<>();

	/** Starts the server on the port (0: a free one). */
	public AppRecsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getApiRoot() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The requests answered so far (path and query). */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		synchronized (this) {
			requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
		}
		String lang = CATEGORY_NAMES.containsKey(query.get("lang")) ? query.get("lang") : "en";
		if (path.startsWith("/images/")) {
			BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.9f));
			graphics.fillRect(0, 0, 96, 96);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			reply(exchange, 200, "image/png", png.toByteArray());
		} else if (path.equals("/categories")) {
			List<String> items = new ArrayList<>();
			for (int i = 0; i < CATEGORIES.length; i++) {
				items.add(choice(CATEGORY_NAMES.get(lang)[i], CATEGORIES[i]));
			}
			replyJson(exchange, 200, "{\"categories\":[" + String.join(",", items) + "]}");
		} else if (path.equals("/countries")) {
			TreeMap<String, String> countries = new TreeMap<>();
			for (String[] app : CATALOGUE) {
				for (String code : app[4].split(",")) {
					if (!code.equals("*")) countries.put(new Locale("", code).getDisplayCountry(new Locale(lang)), code);
				}
			}
			List<String> items = new ArrayList<>();
			for (Map.Entry<String, String> country : countries.entrySet()) {
				items.add(choice(country.getKey(), country.getValue()));
			}
			replyJson(exchange, 200, "{\"countries\":[" + String.join(",", items) + "]}");
		} else if (path.equals("/recommendations")) {
			String category = query.getOrDefault("category", "all");
			boolean paid = "1".equals(query.get("tab"));
			List<String[]> found = new ArrayList<>();
			for (String[] app : CATALOGUE) {
				if (offeredIn(app, query.get("country")) && (category.equals("all") || category.equals(app[3]))
						&& paid == (Double.parseDouble(app[5]) > 0)) {
					found.add(app);
				}
			}
			found.sort((a, b) -> Double.compare(Double.parseDouble(b[6]), Double.parseDouble(a[6])));
			List<String> items = new ArrayList<>();
			for (String[] app : found) {
				items.add("{" + app(app) + "}");
			}
			replyJson(exchange, 200, "{\"apps\":[" + String.join(",", items) + "]}");
		} else if (path.equals("/details")) {
			for (String[] app : CATALOGUE) {
				if (app[0].equals(query.get("package")) && offeredIn(app, query.get("country"))) {
					List<String> shots = new ArrayList<>();
					for (int i = 1; i <= Integer.parseInt(app[7]); i++) {
						shots.add(quote(getApiRoot() + "/images/" + app[0] + "/screenshot" + i + ".png"));
					}
					replyJson(exchange, 200, "{\"app\":{" + app(app) + ",\"description\":" + quote(app[lang.equals("es") ? 9 : 8])
							+ ",\"screenshots\":[" + String.join(",", shots) + "]}}");
					return;
				}
			}
			replyJson(exchange, 404, "{\"error\":\"no such app here\"}");
		} else {
			replyJson(exchange, 404, "{\"error\":\"unknown\"}");
		}
	}

	private static boolean offeredIn(String[] app, String country) {
		return app[4].equals("*") || Arrays.asList(app[4].split(",")).contains(country);
	}

	private String app(String[] app) {
		return "\"package\":" + quote(app[0]) + ",\"title\":" + quote(app[1]) + ",\"developer\":" + quote(app[2])
				+ ",\"category\":" + quote(app[3]) + ",\"price\":" + app[5] + ",\"rating\":" + app[6]
				+ ",\"icon\":" + quote(getApiRoot() + "/images/" + app[0] + "/icon.png");
	}

	private static String choice(String name, String value) {
		return "{\"name\":" + quote(name) + ",\"value\":" + quote(value) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return values;
	}

	private static void replyJson(HttpExchange exchange, int status, String json) throws IOException {
		reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		AppRecsServer server = new AppRecsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("App recommendations server stand-in at " + server.getApiRoot());
	}
}
