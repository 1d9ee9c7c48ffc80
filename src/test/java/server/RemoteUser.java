/*
 * Acts as one client of the server's JSON-over-HTTP protocol, for tests. Most calls build a typed
 * object with request(); post wraps it in a {"request": …} envelope with this user's OwnerId and
 * ClientId, send encodes it as UTF-8 JSON, and exchange posts it. Uploads build a multipart body
 * and call exchange directly. exchange is the one place that records lastHttpStatus and the
 * session cookie, so all calls on an instance share one session. Signing in must come before calls
 * that need a session, and registerDevice before calls that use clientId.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Another user of the server replacement, for tests: speaks the app's REST protocol over HTTP
 * with its own session cookie (the {"request": …} envelope, UTF-8 bodies, "\/Date(ms)\/"
 * dates, the app's multipart upload). Each method is one call; replies are the server's JSON.
 * A call that doesn't get HTTP 200 returns null and leaves the status in lastHttpStatus.
 */
public class RemoteUser {

	/**
	 * Paths are appended with no separator, so the base must end in a slash.
	 */
	public final String baseUrl;
	/**
	 * These are filled in as calls run. authenticate sets ownerId and accessToken on success,
	 * registerDevice sets clientId, and signIn and signUp set email and fullName even when they
	 * fail. Until set they are null, and post then leaves the matching field out.
	 */
	public String ownerId, accessToken, clientId, email, fullName;
	/**
	 * This is the status of the last exchange or download. It is kept because a call that does not
	 * get HTTP 200 returns only null.
	 */
	public int lastHttpStatus;
	/**
	 * Only the name=value part of the latest Set-Cookie value is kept. It is replaced whenever a
	 * reply sets one and is sent with every later exchange.
	 */
	private String cookie;

	public RemoteUser(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** A new user with a unique email, signed up, signed in and with a registered device. */
	public static RemoteUser newUser(String baseUrl, String fullName) {
		// The email is the name with non-word characters removed, lowercased, then "-" and the
		// first eight hex digits of a random UUID; "Other Ann" starts "otherann-". The three calls
		// must run in this order because each uses what the one before stored, and their replies
		// are not checked.
		RemoteUser user = new RemoteUser(baseUrl);
		String email = fullName.replaceAll("\\W", "").toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
		user.signUp(fullName, email, "secret");
		user.signIn(email, "secret");
		user.registerDevice("device-" + UUID.randomUUID(), null);
		return user;
	}

	// ---- accounts and devices

	public JsonObject signUp(String fullName, String email, String password) {
		// The time-zone offset is always sent as 0.0. fullName is kept whatever the reply says.
		JsonObject reply = post("Services/Mobile/ProfileService/Create/", request("CreateReliveUserRequest", "Email", email, "Password", password, "FullName", fullName, "TimeZoneOffsetGmt", 0.0));
		this.fullName = fullName;
		return reply;
	}

	/** Email and password; on success keeps the session, the owner id and the long-term token. */
	public JsonObject signIn(String email, String password) {
		this.email = email;
		return authenticate(request("ReliveAuthenticationCredentials", "Email", email, "Password", password));
	}

	public JsonObject signInWithToken(String ownerId, String token) {
		return authenticate(request("ReliveTokenCredentials", "OwnerId", ownerId, "AccessToken", token));
	}

	public JsonObject signInSocial(String socialToken) {
		return authenticate(request("SocialAuthenticationCredentials", "Platform", "Facebook", "AccessToken", socialToken));
	}

	public JsonObject signUpSocial(String socialToken) {
		return post("Services/Mobile/ProfileService/Create", request("CreateSocialUserRequest", "Platform", "Facebook", "AccessToken", socialToken));
	}

	/**
	 * Credentials go in their own {"credentials": …} envelope through send, not post, so no
	 * OwnerId or ClientId is added. Only AuthenticationStatus 1 updates ownerId and accessToken.
	 * On any other status the earlier values stay, while exchange still takes any cookie the reply
	 * sets.
	 */
	private JsonObject authenticate(JsonObject credentials) {
		JsonObject body = new JsonObject();
		body.add("credentials", credentials);
		JsonObject reply = send("IdentityService/Authenticate", body);
		if (reply != null && reply.get("AuthenticationStatus").getAsInt() == 1) {
			ownerId = reply.get("OwnerId").getAsString();
			accessToken = reply.getAsJsonObject("PlatformToken").get("Token").getAsString();
		}
		return reply;
	}

	/** Saves this device as a client agent (push token optional) and keeps its id as clientId. */
	public JsonObject registerDevice(String deviceId, String pushToken) {
		// Id is clientId, which is null on the first registration, so request() leaves it out;
		// later calls send the kept id.
		JsonObject agent = request("DeviceClientAgent", "Id", clientId, "Name", "Test device", "LastActive", date(new Date()),
				"DeviceId", deviceId, "DeviceFormFactor", "phone", "SoftwareVersion", "1.0");
		if (pushToken != null)
			agent.add("PushToken", request("PushToken", "Platform", 2, "Token", pushToken));
		// ClientId is set to "_" here, so post does not replace it with the kept clientId. The
		// first agent in the reply then supplies clientId.
		JsonObject reply = post("Services/Mobile/ProfileService/ClientAgent", request("SaveClientAgentRequest", "ClientId", "_", "ClientAgent", agent));
		if (reply != null)
			clientId = reply.getAsJsonArray("ClientAgents").get(0).getAsJsonObject().get("Id").getAsString();
		return reply;
	}

	public JsonArray clientAgents() {
		// This lists agents by ownerId. Without a session the reply is not 200, and this returns
		// null.
		JsonObject reply = post("Services/Mobile/ProfileService/ClientAgents", request("GetClientAgentRequest", "Query", request("ListClientAgentByOwnerIdQuery", "Id", ownerId)));
		return reply == null ? null : reply.getAsJsonArray("ClientAgents");
	}

	public String watermark() {
		// This goes through send with an empty object, so there is no envelope and no ids.
		JsonObject reply = send("Services/Mobile/ProfileService/GetWatermark/", new JsonObject());
		return reply == null ? null : reply.get("Watermark").getAsString();
	}

	public JsonArray changesSince(String watermark) {
		JsonObject reply = post("Services/Mobile/ProfileService/ChangeRecords/", request("GetChangeRequest", "Watermark", watermark));
		return reply == null ? null : reply.getAsJsonArray("Changes");
	}

	// ---- events

	/** Creates an event with a time window; returns the event (AssetTrust). */
	public JsonObject createEvent(String name, Date begin, Date end) {
		// A null discovery is dropped by request(), so the event is not discoverable.
		return createEvent(name, begin, end, null);
	}

	public JsonObject createDiscoverableEvent(String name, Date begin, Date end, double latitude, double longitude) {
		return createEvent(name, begin, end, request("AssetTrustDiscovery", "IsDiscoverable", true,
				"Location", request("CoordinatePair", "Latitude", latitude, "Longitude", longitude)));
	}

	private JsonObject createEvent(String name, Date begin, Date end, JsonObject discovery) {
		JsonArray filters = new JsonArray();
		filters.add(request("TimeTakenWindowAssetTrustFilter", "MinDate", date(begin), "MaxDate", date(end)));
		// KeyExpires is 90 days after end: 90 × 24 × 3600 × 1000 = 7,776,000,000 ms, which needs
		// long arithmetic because it is beyond int range. The only filter is a time-taken window
		// from begin to end.
		JsonObject reply = post("Services/Mobile/Asset/CreateAssetTrust/", request("CreateAssetTrustRequest", "Name", name,
				"KeyExpires", date(new Date(end.getTime() + 90L * 24 * 3600 * 1000)), "Filters", filters, "PhotoVisibility", 1, "Discovery", discovery));
		// The created event is the first entry of the reply's Values.
		return reply == null ? null : reply.getAsJsonArray("Values").get(0).getAsJsonObject();
	}

	/** Looks events up by their typed key or by id, as invite links carry. */
	public JsonArray findEvents(String keyOrId) {
		return events(request("AssetTrustByKeyRequest", "Key", keyOrId));
	}

	public JsonArray findNearbyEvents(double latitude, double longitude) {
		return events(request("AssetTrustByLocationRequest", "Latitude", latitude, "Longitude", longitude));
	}

	public JsonArray ownedEvents() {
		return events(request("AssetTrustByOwnerRequest"));
	}

	public JsonArray joinedEvents() {
		return events(request("AssetTrustByMemberRequest"));
	}

	private JsonArray events(JsonObject request) {
		// All four lookups use this path and differ only in the request's __type.
		JsonObject reply = post("Services/Mobile/Asset/AssetTrust/", request);
		return reply == null ? null : reply.getAsJsonArray("Values");
	}

	/**
	 * The tests pass either the event's key or its id in Key.
	 */
	public JsonObject joinEvent(String key) {
		return post("Services/Mobile/Asset/AssetTrustMembership/", request("AssetTrustMembershipRequest", "Key", key));
	}

	public JsonObject deleteEvent(String eventId) {
		// The event id travels in a field named Key.
		return post("Services/Mobile/Asset/RemoveTrust/", request("RemoveTrustRequest", "Key", eventId));
	}

	// ---- photos

	/** Uploads a JPEG into an event with the app's multipart form; returns the photo's id, or null. */
	public String uploadPhoto(String eventId, byte[] jpeg, String fileName, Date taken) {
		// Text parts that may hold non-ASCII text, such as paths and names, get an explicit UTF-8
		// content type; the others use the builder's default.
		ContentType utf8 = ContentType.create("text/plain", StandardCharsets.UTF_8);
		// Browser-compatible mode writes part headers the way a browser form does. The fields are
		// flat names with an asset. prefix and indexed Attributes keys, and the file part is added
		// last.
		MultipartEntityBuilder form = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.addTextBody("OwnerId", ownerId).addTextBody("ClientId", clientId)
				.addTextBody("asset.Version", "1").addTextBody("asset.OwnerId", ownerId);
		// TimeTaken is local time with a numeric zone such as +0000. A null date leaves the field
		// out.
		if (taken != null)
			form.addTextBody("asset.TimeTaken", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(taken));
		form.addTextBody("asset.__type", "Wellavel.Asset.ValueObjects.PhotoAsset01, Wellavel.Asset.ValueObjects")
				.addTextBody("asset.TimeZoneOffsetGMT", "0").addTextBody("asset.OriginClientId", clientId)
				.addTextBody("asset.Attributes[0].Key", "SuggestedHierarchy").addTextBody("asset.Attributes[0].Value", "Camera", utf8)
				.addTextBody("asset.Attributes[1].Key", "OriginalID").addTextBody("asset.Attributes[1].Value", "/sdcard/DCIM/Camera/" + fileName, utf8)
				.addTextBody("asset.Trusts", eventId)
				.addTextBody("asset.OriginContainer.Path", "file:///sdcard/DCIM/Camera", utf8).addTextBody("asset.OriginContainer.Name", "Camera", utf8)
				.addBinaryBody("file", jpeg, ContentType.DEFAULT_BINARY, fileName);
		HttpEntity entity = form.build();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The entity is written into memory first, so exchange can post it as one byte array under
		// the content type that carries the boundary.
		try {
			entity.writeTo(body);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JsonObject reply = exchange("Services/Mobile/Asset/Upload", entity.getContentType().getValue(), body.toByteArray());
		// TrackingId is returned only for Status 1, and the tests use it as the photo id. Any
		// other status, or a reply that is not 200, gives null.
		return reply == null || reply.get("Status").getAsInt() != 1 ? null : reply.get("TrackingId").getAsString();
	}

	public JsonObject includePhoto(String photoId, String eventId) {
		return inclusion("IncludeAssetsInTrustRequest", photoId, eventId);
	}

	public JsonObject excludePhoto(String photoId, String eventId) {
		return inclusion("ExcludeAssetsFromTrustRequest", photoId, eventId);
	}

	private JsonObject inclusion(String type, String photoId, String eventId) {
		// AssetIds is always a one-element array here.
		return post("Services/Mobile/Asset/TrustInclusion/", request(type, "AssetIds", strings(photoId), "Trust", eventId));
	}

	/** One page of an event's photos: the reply with Assets and HasMore. */
	public JsonObject listPhotos(String eventId, int offset, int limit) {
		// OwnerId and ClientId are set inside the query, and post also adds them to the outer
		// request because it has neither. HasMore in the reply tells whether another page follows.
		return post("Services/Mobile/Asset/List", request("GetAssetRequest", "Query", request("ListAssetsTrustQuery", "AssetTrustId", eventId,
				"ResultOptions", request("QueryResultOptions", "Offset", offset, "Limit", limit), "OwnerId", ownerId, "ClientId", clientId)));
	}

	public JsonArray photosById(String... photoIds) {
		JsonObject reply = post("Services/Mobile/Asset/List", request("GetAssetRequest", "Query", request("ListAssetsByIdQuery", "AssetIds", strings(photoIds),
				"ResultOptions", request("QueryResultOptions", "Offset", 0, "Limit", photoIds.length))));
		return reply == null ? null : reply.getAsJsonArray("Assets");
	}

	/** GETs a URL without a cookie, as the app's thumbnail loader does; null unless HTTP 200. */
	public byte[] download(String url) {
		try {
			// This opens a GET, the default method, with no Cookie header, so only content served
			// without a session comes back.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			lastHttpStatus = connection.getResponseCode();
			if (lastHttpStatus != 200)
				return null;
			try (InputStream in = connection.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- likes and comments

	public JsonObject like(String photoId) {
		// A like is an AddCommentRequest with Vote 1 and no text.
		return post("Services/Mobile/Asset/Comments", request("AddCommentRequest", "ObjectId", photoId, "Vote", 1));
	}

	public JsonObject unlike(String photoId) {
		return post("Services/Mobile/Asset/Comments", request("RemoveVoteRequest", "ObjectId", photoId));
	}

	public JsonObject comment(String photoId, String text) {
		return post("Services/Mobile/Asset/Comments", request("AddCommentRequest", "ObjectId", photoId, "Text", text));
	}

	/** Removes this user's comment with that text, as the app names a comment by its text. */
	public JsonObject deleteComment(String photoId, String text) {
		// The server finds the comment by its text, so the text must match exactly.
		return post("Services/Mobile/Asset/Comments", request("RemoveCommentRequest", "ObjectId", photoId, "Text", text));
	}

	/** The photo's ObjectCommentDetail (MyVote, Texts, Votes), or null when refused. */
	public JsonObject comments(String photoId) {
		JsonObject reply = post("Services/Mobile/Asset/CommentList", request("GetCommentDetailRequest", "ObjectId", photoId));
		// Only the first entry of Comments is returned. An empty list gives null, the same as a
		// refused call.
		return reply == null || reply.getAsJsonArray("Comments").size() == 0 ? null : reply.getAsJsonArray("Comments").get(0).getAsJsonObject();
	}

	// ---- stories and sharing

	/** Saves a story of the given photos; returns the saved story. */
	public JsonObject saveStory(String name, String... photoIds) {
		JsonArray parts = new JsonArray();
		for (String id : photoIds)
			parts.add(request("StoryPart", "Asset", request("PhotoAsset01", "Id", id)));
		JsonObject reply = post("Services/Mobile/Story/Save", request("SaveStoryRequest", "Version", 1, "ClientId", clientId,
				"Story", request("Story", "Name", name, "OwnerId", ownerId, "Parts", parts)));
		return reply == null ? null : reply.getAsJsonArray("Stories").get(0).getAsJsonObject();
	}

	/** Shares a saved story by email with each address (ShareMethod 2), optionally also to the Facebook album (1). */
	public JsonObject shareByEmail(String storyId, String subject, String message, boolean facebook, String... emails) {
		JsonArray targets = new JsonArray();
		for (String email : emails)
			targets.add(request("ShareTarget", "Method", 2, "ContactUrl", "relive://email/user/" + email));
		if (facebook)
			targets.add(request("ShareTarget", "Method", 1, "ContactUrl", "relive://facebook/user/me?displayName=Facebook+Album"));
		JsonObject share = request("StoryShare", "OwnerId", ownerId, "StoryId", storyId, "Name", subject, "Message", message, "ShareTargets", targets);
		return post("Services/Mobile/Notice/Share", request("StoryShareRequest", "OwnerId", ownerId, "Share", share));
	}

	// ---- protocol

	/** Posts {"request": request} with this user's ids added; null unless HTTP 200. */
	public JsonObject post(String path, JsonObject request) {
		// Values the caller set win: OwnerId and ClientId are added only when absent and known.
		// The caller's request object is changed in place.
		if (!request.has("OwnerId") && ownerId != null)
			request.addProperty("OwnerId", ownerId);
		if (!request.has("ClientId") && clientId != null)
			request.addProperty("ClientId", clientId);
		JsonObject body = new JsonObject();
		body.add("request", request);
		return send(path, body);
	}

	private JsonObject send(String path, JsonObject body) {
		// The compact JSON text is encoded as UTF-8 bytes, which matches the charset in the
		// Content-Type.
		return exchange(path, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject exchange(String path, String contentType, byte[] body) {
		try {
			// Each call opens a new connection, so the session lives only in cookie.
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			// The body must be written before getResponseCode, which completes the request.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			lastHttpStatus = connection.getResponseCode();
			// One Set-Cookie value is read and its attributes after the first semicolon are
			// dropped; for example, "sid=42; Path=/" keeps "sid=42".
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";", 2)[0];
			// Status and cookie are recorded before this check, so refused calls update both.
			if (lastHttpStatus != 200)
				return null;
			try (InputStream in = connection.getInputStream()) {
				// The reply must be a JSON object; an array or any other top-level value throws.
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A JSON object with the given __type and key, value pairs (nulls left out). */
	static JsonObject request(String type, Object... keysAndValues) {
		JsonObject json = new JsonObject();
		json.addProperty("__type", type);
		// Arguments are read in key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a key that is not a String throws
		// ClassCastException. Null values are skipped, so optional fields simply vanish.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			// JsonElements are nested as they are, numbers and booleans stay JSON numbers and
			// booleans, and any other value is stored as its toString.
			if (value instanceof JsonElement)
				json.add((String) keysAndValues[i], (JsonElement) value);
			else if (value instanceof Number)
				json.addProperty((String) keysAndValues[i], (Number) value);
			else if (value instanceof Boolean)
				json.addProperty((String) keysAndValues[i], (Boolean) value);
			else if (value != null)
				json.addProperty((String) keysAndValues[i], value.toString());
		}
		return json;
	}

	private static JsonArray strings(String... values) {
		JsonArray array = new JsonArray();
		for (String value : values)
			array.add(value);
		return array;
	}

	static JsonPrimitive date(Date date) {
		// This gives milliseconds since the epoch in the /Date(ms)/ form; for example, new Date(0)
		// gives "/Date(0)/".
		return new JsonPrimitive("/Date(" + date.getTime() + ")/");
	}

	/** A real JPEG of one colour, for uploads. */
	public static byte[] sampleJpeg(int width, int height, int rgb) {
		// The image is RGB without alpha, which ImageIO's JPEG writer accepts. new Color(int)
		// ignores the top eight bits of rgb.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// JPEG is lossy, but the bytes are fixed once they are returned, which is what the
			// download test compares.
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
