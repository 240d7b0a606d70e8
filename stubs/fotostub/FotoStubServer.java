/*
 * Serves JSON replies and data files over HTTP on the loopback address, from a data folder laid
 * out as albums/KEY and photographers/ID. handle routes each request: a POST body is parsed as
 * JSON and sent by path to fetch, profile or getOrder, any other method goes to getFile, and any
 * exception becomes a 500 carrying the exception's text. Album and profile lookups read their JSON
 * files afresh on each call. They give null for an empty key, a missing file or a path whose
 * canonical form leaves the data folder, which is how unknown keys become code "0" replies or
 * 404s. start must run before any request, because it sets myBaseUrl, from which every URL in a
 * reply is built. Order numbers count up from 10001.
 */
package fotostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the photographer's web services, which can't be had here: a small HTTP server on
 * loopback that answers the app's calls from the albums and photographers kept in stubs/data.
 *
 * POST /AxDevice.svc/Fetch           registration (empty AccessCode) or an album by its Foto Key
 * POST /AxDevice.svc/ProfileService  a photographer's profile
 * POST /FotoXpress.svc/GetOrder      places an order for an album
 * GET  /albums/KEY/KEY.complete      the album's complete file, built from album.json
 * GET  /albums/KEY/FILE, /photographers/ID/FILE   the files it hands out
 *
 * Registrations and orders are kept in memory while it runs.
 * Start (org.json from Robolectric's android-all, which the build fetches):
 *   java -cp ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar \
 *       stubs/fotostub/FotoStubServer.java [port, 18089] [data folder, stubs/data]
 */
public class FotoStubServer {
	public static final int DEFAULT_PORT = 18089;

	private final File myDataFolder;
	private HttpServer myServer;
	private String myBaseUrl;
	public final Map<String, JSONObject> myRegistrations = new ConcurrentHashMap<String, JSONObject>();
	public final List<JSONObject> myOrders = new ArrayList<JSONObject>();
	private final AtomicInteger myNextOrderNo = new AtomicInteger(10001);

	public FotoStubServer(File theDataFolder) {
		myDataFolder = theDataFolder;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataFolder = new File(args.length > 1 ? args[1] : "stubs/data");
		new FotoStubServer(dataFolder).start(port);
		System.out.println("Foto stub server on http://127.0.0.1:" + port + " with data in " + dataFolder);
	}

	public void start(int thePort) throws IOException {
		myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), thePort), 0);
		myBaseUrl = "http://127.0.0.1:" + thePort;
		myServer.createContext("/", this::handle);
		myServer.start();
	}

	public void stop() {
		myServer.stop(0);
	}

	private void handle(HttpExchange theExchange) throws IOException {
		try {
			String path = theExchange.getRequestURI().getPath();
			if (theExchange.getRequestMethod().equals("POST")) {
				JSONObject request = new JSONObject(new String(readAll(theExchange.getRequestBody()), StandardCharsets.UTF_8));
				JSONObject reply;
				if (path.equals("/AxDevice.svc/Fetch")) {
					reply = fetch(request);
				} else if (path.equals("/AxDevice.svc/ProfileService")) {
					reply = profile(request.optString("PhotographerId"));
				} else if (path.equals("/FotoXpress.svc/GetOrder")) {
					reply = getOrder(request);
				} else {
					send(theExchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(theExchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				getFile(theExchange, path);
			}
		} catch (Exception e) {
			send(theExchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject header(String theHeaderKey, String theType, String theCode) throws Exception {
		return new JSONObject().put(theHeaderKey, new JSONObject().put("ResponseType", theType).put("ResponseCode", theCode));
	}

	private JSONObject fetch(JSONObject theRequest) throws Exception {
		String name = theRequest.optString("Name").trim();
		String mobile = theRequest.optString("Mobile").trim();
		String accessCode = theRequest.optString("AccessCode").trim();
		if (name.isEmpty() || mobile.isEmpty()) {
			return header("ResponseHeader", "Please register with your name and mobile number.", "3");
		}
		if (accessCode.isEmpty()) {
			myRegistrations.put(mobile, theRequest);
			return header("ResponseHeader", "Success", "2");
		}
		JSONObject album = readAlbum(accessCode);
		if (album == null) {
			return header("ResponseHeader", "The Foto Key '" + accessCode + "' is not known, Please check it with your photographer.", "0");
		}
		String albumUrl = myBaseUrl + "/albums/" + accessCode + "/";
		JSONObject content = new JSONObject()
				.put("CompleteFile", albumUrl + accessCode + ".complete")
				.put("PreviewImage", albumUrl + album.getString("PreviewImage"))
				.put("AccessCode", accessCode)
				.put("AlbumType", album.optString("AlbumType"));
		JSONObject reply = header("ResponseHeader", "Success", "1");
		reply.put("ResponseDetail", new JSONObject().put("Content", content).put("Photographer", readPhotographer(album.getString("PhotographerId"))));
		return reply;
	}

	private JSONObject profile(String thePhotographerId) throws Exception {
		JSONObject photographer = readPhotographer(thePhotographerId);
		if (photographer == null) {
			return header("ResponseHeader", "The photographer '" + thePhotographerId + "' is not known.", "0");
		}
		return header("ResponseHeader", "Success", "1").put("ResponseDetail", new JSONObject().put("Photographer", photographer));
	}

	private synchronized JSONObject getOrder(JSONObject theRequest) throws Exception {
		String accessCode = theRequest.optString("AccessCode");
		JSONArray order = theRequest.optJSONArray("Order");
		if (readAlbum(accessCode) == null) {
			return header("Responseheader", "The order is refused: the album '" + accessCode + "' is not known.", "0");
		}
		if (order == null || order.length() == 0) {
			return header("Responseheader", "The order is refused: it has no photos.", "0");
		}
		String orderNo = String.valueOf(myNextOrderNo.getAndIncrement());
		String orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		myOrders.add(new JSONObject(theRequest.toString()).put("OrderNo", orderNo).put("OrderDate", orderDate));
		return header("Responseheader", "Success", "1").put("Responsedetail", new JSONObject().put("OrderNo", orderNo).put("OrderDate", orderDate));
	}

	/** The album as kept in data/albums/KEY/album.json, or null for a key it does not hold. */
	private JSONObject readAlbum(String theAccessCode) throws Exception {
		File albumFile = new File(myDataFolder, "albums/" + theAccessCode + "/album.json");
		if (theAccessCode.isEmpty() || !inside(albumFile) || !albumFile.isFile()) {
			return null;
		}
		return new JSONObject(new String(Files.readAllBytes(albumFile.toPath()), StandardCharsets.UTF_8));
	}

	/** The profile with PhotoPreview as a URL on this server, or null for an unknown id. */
	private JSONObject readPhotographer(String thePhotographerId) throws Exception {
		File profileFile = new File(myDataFolder, "photographers/" + thePhotographerId + "/profile.json");
		if (thePhotographerId.isEmpty() || !inside(profileFile) || !profileFile.isFile()) {
			return null;
		}
		JSONObject photographer = new JSONObject(new String(Files.readAllBytes(profileFile.toPath()), StandardCharsets.UTF_8));
		photographer.put("PhotographerId", thePhotographerId);
		photographer.put("PhotoPreview", myBaseUrl + "/photographers/" + thePhotographerId + "/" + photographer.getString("PhotoPreview"));
		return photographer;
	}

	/**
	 * The complete file: album.json with AlbumId, the cover's URL and Files, every file of the
	 * album's folder but album.json and the cover.
	 */
	private byte[] completeFile(String theAccessCode) throws Exception {
		JSONObject album = readAlbum(theAccessCode);
		String cover = album.getString("PreviewImage");
		JSONArray files = new JSONArray();
		String[] names = new File(myDataFolder, "albums/" + theAccessCode).list();
		java.util.Arrays.sort(names);
		for (String fileName : names) {
			if (!fileName.equals("album.json") && !fileName.equals(cover)) {
				files.put(new JSONObject().put("FileName", fileName));
			}
		}
		album.put("AlbumId", theAccessCode);
		album.put("PreviewImage", myBaseUrl + "/albums/" + theAccessCode + "/" + cover);
		album.put("Files", files);
		return album.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void getFile(HttpExchange theExchange, String thePath) throws Exception {
		String[] parts = thePath.split("/");
		if (parts.length == 4 && parts[1].equals("albums") && parts[3].equals(parts[2] + ".complete") && readAlbum(parts[2]) != null) {
			send(theExchange, 200, "application/json", completeFile(parts[2]));
			return;
		}
		File file = new File(myDataFolder, thePath);
		if ((thePath.startsWith("/albums/") || thePath.startsWith("/photographers/")) && inside(file) && file.isFile()
				&& !file.getName().equals("album.json") && !file.getName().equals("profile.json")) {
			send(theExchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else {
			send(theExchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private boolean inside(File theFile) throws IOException {
		return theFile.getCanonicalPath().startsWith(myDataFolder.getCanonicalPath() + File.separator);
	}

	private static byte[] readAll(InputStream theInput) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = theInput.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange theExchange, int theStatus, String theType, byte[] theBody) throws IOException {
		theExchange.getResponseHeaders().set("Content-Type", theType);
		theExchange.sendResponseHeaders(theStatus, theBody.length);
		OutputStream out = theExchange.getResponseBody();
		out.write(theBody);
		out.close();
	}
}
