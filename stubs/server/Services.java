// A small working replacement for the app's REST server, which can't be had here: the services
// behind its endpoints, with their state in memory. Users sign up by email or with a social token
// and sign in with a password, a long-term token or the social token; devices register as client
// agents; events (asset trusts) are created, looked up by key, id or nearness, joined and removed;
// photos are uploaded into events, included, excluded, listed, liked and commented on; stories are
// saved and shared by email (one file per email in <dataDir>/outbox); each change that another
// member's client must follow is kept as a per-user change record.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Services {

	/** How far away a discoverable event can be and still count as nearby. */
	static final double NEARBY_METRES = 1000;
	private static final String KEY_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final String EMAIL_TARGET = "relive://email/user/";
	private static final Pattern DATE = Pattern.compile("/?Date\\((-?\\d+)(?:[+-]\\d{4})?\\)/?");

	static class User {
		String id, email, password, fullName, token, socialToken;
		Double timeZoneOffset;
	}

	static class Agent {
		String ownerId;
		JsonObject json;
	}

	static class Member {
		String ownerId, clientId, name;
		long accepted;
	}

	static class Trust {
		String id, key, name, ownerId;
		long created, keyExpires;
		int photoVisibility;
		JsonArray filters;
		JsonObject discovery;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
		final Set<String> assets = new LinkedHashSet<String>();
	}

	static class Asset {
		String id, ownerId;
		JsonObject json;
	}

	static class Comment {
		String ownerId, text;
		long created;
	}

	static class Change {
		long seq;
		String userId, subjectId, relatedId, causingClientId;
		int subject, nature;
	}

	final File dataDir;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Agent> agents = new LinkedHashMap<String, Agent>();
	private final Map<String, Trust> trusts = new LinkedHashMap<String, Trust>();
	private final Map<String, Asset> assets = new LinkedHashMap<String, Asset>();
	private final Map<String, List<Comment>> comments = new LinkedHashMap<String, List<Comment>>();
	private final Map<String, Set<String>> votes = new LinkedHashMap<String, Set<String>>();
	private final Map<String, JsonObject> stories = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> facebookShares = new ArrayList<JsonObject>();
	private final List<Change> changes = new ArrayList<Change>();
	/** The last change's number; it starts above 0, which the client takes for "never synced". */
	private long watermark = 1;
	private int mailCount = 0;

	Services(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Answers one JSON endpoint (path without its outer slashes); null for an unknown path. */
	synchronized JsonObject dispatch(String path, ReliveServer.Call call, JsonObject request) {
		switch (path) {
			case "IdentityService/Authenticate": return authenticate(call, request);
			case "Services/Mobile/ProfileService/Create": return createUser(request);
			case "Services/Mobile/ProfileService/ClientAgents": return clientAgents(call);
			case "Services/Mobile/ProfileService/ClientAgent": return saveClientAgent(call, request);
			case "Services/Mobile/ProfileService/GetWatermark": call.user(); return with(ok(), "Watermark", String.valueOf(watermark));
			case "Services/Mobile/ProfileService/ChangeRecords": return changeRecords(call, request);
			case "Services/Mobile/Asset/CreateAssetTrust": return createTrust(call, request);
			case "Services/Mobile/Asset/AssetTrust": return findTrusts(call, request);
			case "Services/Mobile/Asset/RemoveTrust": return removeTrust(call, request);
			case "Services/Mobile/Asset/AssetTrustMembership": return join(call, request);
			case "Services/Mobile/Asset/TrustInclusion": return trustInclusion(call, request);
			case "Services/Mobile/Asset/List": return listAssets(call, request.has("Query") ? request.getAsJsonObject("Query") : new JsonObject());
			case "Services/Mobile/Asset/CommentList": return commentList(call, request);
			case "Services/Mobile/Asset/Comments": return updateComments(call, request);
			case "Services/Mobile/Story/Save": return saveStory(call, request);
			case "Services/Mobile/Notice/Share": return share(call, request);
			case "Services/Mobile/Story": return with(ok(), "Stories", userStories(call.user()));
			default: return null;
		}
	}

	// ---- accounts and devices

	private JsonObject createUser(JsonObject request) {
		if ("CreateSocialUserRequest".equals(type(request)) || (!request.has("Email") && request.has("AccessToken"))) {
			String token = str(request, "AccessToken");
			if (token == null || token.isEmpty())
				return fail("No access token");
			User user = userBySocialToken(token);
			if (user != null)
				return with(with(fail("This account already exists"), "CreateResult", 2), "OwnerId", user.id);
			user = newUser(null, null, "Facebook User");
			user.socialToken = token;
			return with(with(ok(), "CreateResult", 1), "OwnerId", user.id);
		}
		String email = str(request, "Email");
		if (userByEmail(email) != null)
			return with(fail("Email " + email + " is already registered"), "CreateResult", 2);
		User user = newUser(email, str(request, "Password"), str(request, "FullName"));
		user.timeZoneOffset = request.has("TimeZoneOffsetGmt") ? request.get("TimeZoneOffsetGmt").getAsDouble() : null;
		return with(with(ok(), "CreateResult", 1), "OwnerId", user.id);
	}

	private User newUser(String email, String password, String fullName) {
		User user = new User();
		user.id = newId();
		user.email = email;
		user.password = password;
		user.fullName = fullName;
		user.token = UUID.randomUUID().toString().replace("-", "");
		users.put(user.id, user);
		return user;
	}

	private User userByEmail(String email) {
		for (User user : users.values())
			if (user.email != null && email != null && user.email.trim().equalsIgnoreCase(email.trim()))
				return user;
		return null;
	}

	private User userBySocialToken(String token) {
		for (User user : users.values())
			if (token != null && token.equals(user.socialToken))
				return user;
		return null;
	}

	/** Email and password, owner id and long-term token, or a social token; 2 = Mismatch, 4 = NotFound. */
	private JsonObject authenticate(ReliveServer.Call call, JsonObject credentials) {
		String type = type(credentials);
		boolean social = "SocialAuthenticationCredentials".equals(type) || (type == null && credentials.has("Platform"));
		User user;
		int status;
		if ("ReliveAuthenticationCredentials".equals(type) || (type == null && credentials.has("Email"))) {
			user = userByEmail(str(credentials, "Email"));
			status = user == null ? 4 : user.password != null && user.password.equals(str(credentials, "Password")) ? 1 : 2;
		} else if (social) {
			user = userBySocialToken(str(credentials, "AccessToken"));
			status = user == null ? 4 : 1;
		} else {
			user = users.get(String.valueOf(str(credentials, "OwnerId")));
			status = user == null ? 4 : user.token.equals(str(credentials, "AccessToken")) ? 1 : 2;
		}
		if (status != 1)
			return with(fail(status == 4 ? "Unknown account" : "Wrong credentials"), "AuthenticationStatus", status);
		call.signIn(user.id);
		JsonObject token = obj("__type", "PlatformToken", "Platform", social ? "Facebook" : "Relive",
				"Token", social ? user.socialToken : user.token, "IdOnPlatform", user.id);
		return with(with(with(ok(), "AuthenticationStatus", 1), "OwnerId", user.id), "PlatformToken", token);
	}

	private JsonObject clientAgents(ReliveServer.Call call) {
		String userId = call.user();
		JsonArray list = new JsonArray();
		for (Agent agent : agents.values())
			if (agent.ownerId.equals(userId))
				list.add(agent.json);
		return with(ok(), "ClientAgents", list);
	}

	/** Upserts the device by Id, else by DeviceId; the saved agent replaces the old one, so a missing PushToken clears it. */
	private JsonObject saveClientAgent(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		JsonObject in = request.getAsJsonObject("ClientAgent");
		if (in == null)
			return with(fail("No client agent"), "ClientAgents", new JsonArray());
		String id = str(in, "Id");
		Agent agent = id == null ? null : agents.get(id);
		if (agent != null && !agent.ownerId.equals(userId))
			agent = null;
		for (Map.Entry<String, Agent> e : agents.entrySet())
			if (agent == null && e.getValue().ownerId.equals(userId) && str(in, "DeviceId") != null && str(in, "DeviceId").equals(str(e.getValue().json, "DeviceId")))
				agent = e.getValue();
		if (agent == null) {
			agent = new Agent();
			agent.ownerId = userId;
			agent.json = obj("Id", newId());
		}
		JsonObject json = in.deepCopy();
		json.addProperty("Id", str(agent.json, "Id"));
		if (!"SocialClientAgent".equals(type(json)))
			json.addProperty("__type", "DeviceClientAgent");
		Long lastActive = millis(json.get("LastActive"));
		json.add("LastActive", date(lastActive != null ? lastActive : System.currentTimeMillis()));
		agent.json = json;
		agents.put(str(json, "Id"), agent);
		JsonArray list = new JsonArray();
		list.add(json);
		return with(ok(), "ClientAgents", list);
	}

	// ---- change records

	/** Records one change for each of the given users. Subjects: 1 photo, 2 event, 3 photo in event; natures: 1 create, 2 update, 4 delete, 17/20 association made/removed. */
	private void record(Iterable<String> userIds, int subject, int nature, String subjectId, String relatedId, String causingClientId) {
		for (String userId : userIds) {
			Change change = new Change();
			change.seq = ++watermark;
			change.userId = userId;
			change.subject = subject;
			change.nature = nature;
			change.subjectId = subjectId;
			change.relatedId = relatedId;
			change.causingClientId = causingClientId;
			changes.add(change);
		}
	}

	private JsonObject changeRecords(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		long after;
		try {
			after = Long.parseLong(String.valueOf(str(request, "Watermark")).trim());
		} catch (NumberFormatException e) {
			after = 0;
		}
		JsonArray list = new JsonArray();
		for (Change change : changes) {
			if (change.seq <= after || !change.userId.equals(userId))
				continue;
			JsonArray related = new JsonArray();
			if (change.relatedId != null)
				related.add(change.relatedId);
			list.add(obj("__type", "ChangeRecord", "Subject", change.subject, "Change", change.nature, "SubjectId", change.subjectId,
					"RelatedIds", related, "Watermark", String.valueOf(change.seq), "OwnerId", userId, "CausingClientId", change.causingClientId));
		}
		return with(ok(), "Changes", list);
	}

	// ---- events

	private JsonObject createTrust(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		Trust trust = new Trust();
		trust.id = newId();
		trust.key = newKey();
		trust.name = str(request, "Name");
		trust.ownerId = userId;
		trust.created = System.currentTimeMillis();
		Long expires = millis(request.get("KeyExpires"));
		trust.keyExpires = expires != null ? expires : trust.created + 90L * 24 * 3600 * 1000;
		trust.photoVisibility = request.has("PhotoVisibility") ? request.get("PhotoVisibility").getAsInt() : 1;
		trust.filters = new JsonArray();
		if (request.has("Filters") && request.get("Filters").isJsonArray()) {
			for (JsonElement e : request.getAsJsonArray("Filters")) {
				JsonObject filter = e.getAsJsonObject().deepCopy();
				if (type(filter) == null)
					filter.addProperty("__type", "TimeTakenWindowAssetTrustFilter");
				for (String field : new String[] { "MinDate", "MaxDate" })
					if (millis(filter.get(field)) != null)
						filter.add(field, date(millis(filter.get(field))));
				trust.filters.add(filter);
			}
		}
		trust.discovery = request.has("Discovery") && request.get("Discovery").isJsonObject() ? request.getAsJsonObject("Discovery").deepCopy() : null;
		trusts.put(trust.id, trust);
		record(List.of(userId), 2, 1, trust.id, null, str(request, "ClientId"));
		return with(ok(), "Values", array(trustJson(trust)));
	}

	private String newKey() {
		while (true) {
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < 6; i++)
				key.append(KEY_LETTERS.charAt(random.nextInt(KEY_LETTERS.length())));
			if (findTrust(key.toString()) == null)
				return key.toString();
		}
	}

	/** The event whose key matches (any case) or whose id equals the value, as invite links carry ids. */
	private Trust findTrust(String keyOrId) {
		if (keyOrId == null)
			return null;
		for (Trust trust : trusts.values())
			if (trust.id.equals(keyOrId) || trust.key.equalsIgnoreCase(keyOrId.trim()))
				return trust;
		return null;
	}

	private static boolean inTrust(Trust trust, String userId) {
		return trust.ownerId.equals(userId) || trust.members.containsKey(userId);
	}

	/** The owner and members, less the one who made the change. */
	private static List<String> others(Trust trust, String userId) {
		List<String> list = new ArrayList<String>();
		list.add(trust.ownerId);
		list.addAll(trust.members.keySet());
		list.remove(userId);
		return list;
	}

	private JsonObject trustJson(Trust trust) {
		JsonArray members = new JsonArray();
		for (Member m : trust.members.values())
			members.add(obj("__type", "AssetTrustMember", "OwnerId", m.ownerId, "ClientId", m.clientId, "MemberName", m.name, "Accepted", date(m.accepted)));
		User owner = users.get(trust.ownerId);
		return obj("__type", "AssetTrust", "Id", trust.id, "Name", trust.name, "Key", trust.key, "KeyExpires", date(trust.keyExpires),
				"Created", date(trust.created), "OwnerId", trust.ownerId, "OwnerName", owner == null ? null : owner.fullName,
				"PhotoVisibility", trust.photoVisibility, "Discovery", trust.discovery, "Members", members,
				"ShareFilters", trust.filters.deepCopy(), "Version", 1);
	}

	/** Asset/AssetTrust/: by owner, by member, by key (or id) and by location; the last two need no session. */
	private JsonObject findTrusts(ReliveServer.Call call, JsonObject request) {
		String type = String.valueOf(type(request));
		final List<Trust> found = new ArrayList<Trust>();
		if (type.equals("AssetTrustByOwnerRequest") || type.equals("AssetTrustByMemberRequest")) {
			String userId = call.user();
			for (Trust trust : trusts.values())
				if (type.equals("AssetTrustByOwnerRequest") ? trust.ownerId.equals(userId) : trust.members.containsKey(userId))
					found.add(trust);
		} else if (type.equals("AssetTrustByKeyRequest")) {
			Trust trust = findTrust(str(request, "Key"));
			if (trust != null)
				found.add(trust);
		} else if (type.equals("AssetTrustByLocationRequest")) {
			final double lat = request.get("Latitude").getAsDouble(), lon = request.get("Longitude").getAsDouble();
			final Map<Trust, Double> distance = new LinkedHashMap<Trust, Double>();
			for (Trust trust : trusts.values()) {
				JsonObject location = trust.discovery == null || !trust.discovery.has("Location") ? null : trust.discovery.getAsJsonObject("Location");
				if (location == null || !trust.discovery.has("IsDiscoverable") || !trust.discovery.get("IsDiscoverable").getAsBoolean())
					continue;
				double metres = metres(lat, lon, location.get("Latitude").getAsDouble(), location.get("Longitude").getAsDouble());
				if (metres <= NEARBY_METRES) {
					distance.put(trust, metres);
					found.add(trust);
				}
			}
			found.sort(Comparator.comparing(distance::get));
		} else {
			return with(fail("Unknown request " + type), "Values", new JsonArray());
		}
		JsonArray values = new JsonArray();
		for (Trust trust : found)
			values.add(trustJson(trust));
		return with(ok(), "Values", values);
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The client sends the event's id in Key; only the owner may remove it. */
	private JsonObject removeTrust(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		Trust trust = findTrust(str(request, "Key"));
		if (trust == null)
			return fail("No trust found using key " + str(request, "Key"));
		if (!trust.ownerId.equals(userId))
			return fail("Only the event's owner may remove it");
		trusts.remove(trust.id);
		record(trust.members.keySet(), 2, 4, trust.id, null, str(request, "ClientId"));
		return ok();
	}

	private JsonObject join(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		Trust trust = findTrust(str(request, "Key"));
		if (trust == null)
			return fail("No trust found using key " + str(request, "Key"));
		Member member = trust.members.get(userId);
		if (member == null && !trust.ownerId.equals(userId)) {
			member = new Member();
			member.ownerId = userId;
			member.clientId = str(request, "ClientId");
			member.name = users.get(userId).fullName;
			member.accepted = System.currentTimeMillis();
			trust.members.put(userId, member);
			// The joiner hears of it too, so that the event shows on their other devices.
			record(others(trust, null), 2, 2, trust.id, null, member.clientId);
		}
		return member == null ? ok() : with(ok(), "Member", obj("__type", "AssetTrustMember", "OwnerId", member.ownerId,
				"ClientId", member.clientId, "MemberName", member.name, "Accepted", date(member.accepted)));
	}

	// ---- photos

	/** Asset/Upload: stores the file and the photo (a change that tells the owner's devices), and puts it in the named event when the uploader is in it. */
	synchronized JsonObject upload(ReliveServer.Call call, Map<String, ReliveServer.Part> form) {
		String userId = call.user();
		ReliveServer.Part file = form.get("file");
		if (file == null || file.data.length == 0)
			return fail("No file");
		String id = newId();
		File target = new File(dataDir, "photos/" + id + ".jpg");
		try {
			Files.createDirectories(target.getParentFile().toPath());
			Files.write(target.toPath(), file.data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String url = call.baseUrl() + "photos/" + id + ".jpg";
		String origin = text(form, "asset.OriginClientId") != null ? text(form, "asset.OriginClientId") : text(form, "ClientId");
		JsonObject attributes = new JsonObject();
		for (int i = 0; form.containsKey("asset.Attributes[" + i + "].Key"); i++)
			attributes.addProperty(text(form, "asset.Attributes[" + i + "].Key"), text(form, "asset.Attributes[" + i + "].Value"));
		Long taken = null;
		if (text(form, "asset.TimeTaken") != null) {
			try {
				taken = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(text(form, "asset.TimeTaken")).getTime();
			} catch (ParseException e) {
				return fail("Bad TimeTaken " + text(form, "asset.TimeTaken"));
			}
		}
		String offset = text(form, "asset.TimeZoneOffsetGMT");
		long now = System.currentTimeMillis();
		Asset asset = new Asset();
		asset.id = id;
		asset.ownerId = userId;
		asset.json = obj("__type", "PhotoAsset01", "Id", id, "Version", 1, "OwnerId", userId, "OriginClientId", origin == null ? "" : origin,
				"OriginalName", file.fileName != null ? file.fileName : id + ".jpg", "OriginalByteSize", file.data.length,
				"TimeTaken", taken == null ? null : date(taken), "TimeAdded", date(now), "TimeDiscovered", date(now),
				"TimeZoneOffsetGMT", offset == null ? null : Double.valueOf(offset), "Attributes", attributes,
				"OriginContainer", obj("__type", "PhotoContainer", "Path", text(form, "asset.OriginContainer.Path"), "Name", text(form, "asset.OriginContainer.Name")),
				"SizePaths", obj("s1Kpx", url, "s1Mpx", url));
		assets.put(id, asset);
		record(List.of(userId), 1, 1, id, null, origin);
		Trust trust = findTrust(text(form, "asset.Trusts"));
		if (trust != null && inTrust(trust, userId) && trust.assets.add(id))
			record(others(trust, userId), 3, 17, id, trust.id, origin);
		return with(ok(), "TrackingId", id);
	}

	private static String text(Map<String, ReliveServer.Part> form, String name) {
		return form.containsKey(name) ? form.get(name).text() : null;
	}

	/** A photo is visible to its owner and to the owner and members of each event that holds it. */
	private boolean visible(Asset asset, String userId) {
		if (asset.ownerId.equals(userId))
			return true;
		for (Trust trust : trusts.values())
			if (trust.assets.contains(asset.id) && inTrust(trust, userId))
				return true;
		return false;
	}

	private JsonObject assetJson(Asset asset) {
		JsonObject json = asset.json.deepCopy();
		JsonArray in = new JsonArray();
		for (Trust trust : trusts.values())
			if (trust.assets.contains(asset.id))
				in.add(trust.id);
		json.add("Trusts", in);
		return json;
	}

	private JsonObject trustInclusion(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		String type = String.valueOf(type(request));
		boolean include = type.equals("IncludeAssetsInTrustRequest");
		if (!include && !type.equals("ExcludeAssetsFromTrustRequest"))
			return fail("Unknown request " + type);
		Trust trust = findTrust(str(request, "Trust"));
		if (trust == null)
			return fail("No trust found using key " + str(request, "Trust"));
		if (!inTrust(trust, userId))
			return fail("Not a member of event " + trust.id);
		List<String> ids = strings(request.get("AssetIds"));
		for (String id : ids)
			if (!assets.containsKey(id) || (include && !visible(assets.get(id), userId)))
				return fail("No asset found with id " + id);
		for (String id : ids) {
			if (include ? trust.assets.add(id) : trust.assets.remove(id))
				record(others(trust, userId), 3, include ? 17 : 20, id, trust.id, str(request, "ClientId"));
		}
		return ok();
	}

	/** Asset/List: an event's photos in the order they joined it, or photos by id; paged by ResultOptions. */
	private JsonObject listAssets(ReliveServer.Call call, JsonObject query) {
		String userId = call.user();
		String type = String.valueOf(type(query));
		List<Asset> found = new ArrayList<Asset>();
		JsonObject reply = ok();
		if (type.equals("ListAssetsTrustQuery")) {
			Trust trust = trusts.get(str(query, "AssetTrustId"));
			if (trust == null || !inTrust(trust, userId))
				reply = fail("No trust found using key " + str(query, "AssetTrustId"));
			else
				for (String id : trust.assets)
					found.add(assets.get(id));
		} else if (type.equals("ListAssetsByIdQuery")) {
			for (String id : strings(query.get("AssetIds")))
				if (assets.containsKey(id) && visible(assets.get(id), userId))
					found.add(assets.get(id));
		} else {
			reply = fail("Unsupported query " + type);
		}
		JsonObject options = query.has("ResultOptions") ? query.getAsJsonObject("ResultOptions") : new JsonObject();
		int offset = Math.min(Math.max(options.has("Offset") ? options.get("Offset").getAsInt() : 0, 0), found.size());
		int limit = options.has("Limit") && options.get("Limit").getAsInt() > 0 ? options.get("Limit").getAsInt() : found.size();
		int end = (int) Math.min((long) offset + limit, found.size());
		JsonArray page = new JsonArray();
		for (Asset asset : found.subList(offset, end))
			page.add(assetJson(asset));
		return with(with(reply, "Assets", page), "HasMore", end < found.size());
	}

	// ---- likes and comments

	private JsonObject commentList(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		String objectId = str(request, "ObjectId");
		Asset asset = assets.get(objectId);
		if (asset == null || !visible(asset, userId))
			return with(fail("No asset found with id " + objectId), "Comments", new JsonArray());
		JsonArray texts = new JsonArray();
		for (Comment c : comments.getOrDefault(objectId, List.of()))
			texts.add(obj("__type", "TextComment", "FullName", users.get(c.ownerId).fullName, "Text", c.text, "Created", date(c.created)));
		JsonArray voters = new JsonArray();
		Set<String> voted = votes.getOrDefault(objectId, Set.of());
		for (String voter : voted)
			voters.add(obj("__type", "VoteComment", "FullName", users.get(voter).fullName));
		return with(ok(), "Comments", array(obj("__type", "ObjectCommentDetail", "ObjectId", objectId,
				"MyVote", voted.contains(userId) ? 1 : 0, "Texts", texts, "Votes", voters)));
	}

	/** Asset/Comments: add a comment or a like, remove a like, or remove the caller's comment with the given text. */
	private JsonObject updateComments(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		String objectId = str(request, "ObjectId");
		Asset asset = assets.get(objectId);
		if (asset == null || !visible(asset, userId))
			return fail("Only the event's owner and members may comment on this photo");
		String type = String.valueOf(type(request));
		String text = str(request, "Text");
		List<Comment> list = comments.computeIfAbsent(objectId, k -> new ArrayList<Comment>());
		Set<String> voted = votes.computeIfAbsent(objectId, k -> new LinkedHashSet<String>());
		if (type.equals("AddCommentRequest")) {
			boolean like = request.has("Vote") && request.get("Vote").getAsInt() == 1;
			if (!like && (text == null || text.trim().isEmpty()))
				return fail("Nothing to add");
			if (like)
				voted.add(userId);
			if (text != null && !text.trim().isEmpty()) {
				Comment comment = new Comment();
				comment.ownerId = userId;
				comment.text = text;
				comment.created = System.currentTimeMillis();
				list.add(comment);
			}
			return ok();
		} else if (type.equals("RemoveVoteRequest")) {
			voted.remove(userId);
			return ok();
		} else if (type.equals("RemoveCommentRequest")) {
			boolean someoneElses = false;
			for (Comment comment : list) {
				if (comment.text.equals(text) && comment.ownerId.equals(userId)) {
					list.remove(comment);
					return ok();
				}
				someoneElses |= comment.text.equals(text);
			}
			return fail(someoneElses ? "Only its author may remove a comment" : "No such comment");
		}
		return fail("Unknown request " + type);
	}

	// ---- stories and shares

	private JsonObject saveStory(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		JsonObject in = request.getAsJsonObject("Story");
		if (in == null)
			return with(fail("No story"), "Stories", new JsonArray());
		JsonArray parts = new JsonArray();
		if (in.has("Parts") && in.get("Parts").isJsonArray()) {
			for (JsonElement e : in.getAsJsonArray("Parts")) {
				JsonObject sent = e.getAsJsonObject().has("Asset") ? e.getAsJsonObject().getAsJsonObject("Asset") : new JsonObject();
				Asset stored = assets.get(str(sent, "Id"));
				JsonObject asset = stored != null && visible(stored, userId) ? assetJson(stored) : sent.deepCopy();
				asset.addProperty("__type", "PhotoAsset01");
				parts.add(obj("__type", "StoryPart", "Version", 1, "Caption", str(e.getAsJsonObject(), "Caption"), "Asset", asset));
			}
		}
		JsonPrimitive now = date(System.currentTimeMillis());
		JsonObject story = obj("__type", "Story", "Id", newId(), "Name", str(in, "Name"), "OwnerId", userId, "Parts", parts,
				"Created", now, "Saved", now, "Updated", now, "Version", 1);
		stories.put(str(story, "Id"), story);
		return with(ok(), "Stories", array(story));
	}

	private JsonArray userStories(String userId) {
		JsonArray list = new JsonArray();
		for (JsonObject story : stories.values())
			if (userId.equals(str(story, "OwnerId")))
				list.add(story);
		return list;
	}

	/** Notice/Share: one email file in the outbox per email target; Facebook targets are recorded. */
	private JsonObject share(ReliveServer.Call call, JsonObject request) {
		String userId = call.user();
		JsonObject share = request.getAsJsonObject("Share");
		JsonObject story = share == null ? null : stories.get(str(share, "StoryId"));
		if (story == null || !userId.equals(str(story, "OwnerId")))
			return with(fail("No story found with id " + (share == null ? null : str(share, "StoryId"))), "StoryShares", new JsonArray());
		JsonArray targets = share.has("ShareTargets") && share.get("ShareTargets").isJsonArray() ? share.getAsJsonArray("ShareTargets") : new JsonArray();
		for (JsonElement e : targets) {
			JsonObject target = e.getAsJsonObject();
			String url = String.valueOf(str(target, "ContactUrl"));
			int method = target.has("Method") ? target.get("Method").getAsInt() : 0;
			if (method == 2 && url.startsWith(EMAIL_TARGET) && url.length() > EMAIL_TARGET.length())
				writeEmail(users.get(userId), url.substring(EMAIL_TARGET.length()), share, story, call.baseUrl());
			else if (method == 1)
				facebookShares.add(share.deepCopy());
		}
		return with(ok(), "StoryShares", array(share));
	}

	private void writeEmail(User from, String to, JsonObject share, JsonObject story, String baseUrl) {
		StringBuilder mail = new StringBuilder();
		mail.append("To: ").append(to).append('\n');
		mail.append("From: ").append(from.fullName).append(from.email == null ? "" : " <" + from.email + ">").append('\n');
		mail.append("Subject: ").append(str(share, "Name") == null ? "" : str(share, "Name")).append('\n');
		mail.append("Date: ").append(new Date()).append('\n').append('\n');
		mail.append(str(share, "Message") == null ? "" : str(share, "Message")).append("\n\n");
		mail.append("Story: ").append(baseUrl).append("story/").append(str(story, "Id")).append("\n\n");
		for (String photo : photoUrls(story))
			mail.append("Photo: ").append(photo).append('\n');
		File file = new File(dataDir, "outbox/" + System.currentTimeMillis() + "-" + (++mailCount) + "-" + to.replaceAll("[^A-Za-z0-9@._-]", "_") + ".eml");
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static List<String> photoUrls(JsonObject story) {
		List<String> urls = new ArrayList<String>();
		for (JsonElement part : story.getAsJsonArray("Parts")) {
			JsonObject asset = part.getAsJsonObject().getAsJsonObject("Asset");
			JsonObject sizes = asset.has("SizePaths") && asset.get("SizePaths").isJsonObject() ? asset.getAsJsonObject("SizePaths") : null;
			if (sizes != null && str(sizes, "s1Mpx") != null)
				urls.add(str(sizes, "s1Mpx"));
		}
		return urls;
	}

	/** The page a shared story's link opens: its name and photos. */
	synchronized String storyPage(String id) {
		JsonObject story = stories.get(id);
		if (story == null)
			return null;
		String name = String.valueOf(str(story, "Name")).replace("&", "&amp;").replace("<", "&lt;");
		StringBuilder html = new StringBuilder("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>\n");
		for (String url : photoUrls(story))
			html.append("<img src=\"").append(url.replace("\"", "&quot;")).append("\" width=\"320\">\n");
		return html.append("</body></html>\n").toString();
	}

	// ---- JSON helpers

	private String newId() {
		return UUID.randomUUID().toString();
	}

	static JsonObject ok() {
		return obj("Status", 1, "ClientMessage", 0);
	}

	static JsonObject fail(String error) {
		return obj("Status", 2, "ClientMessage", 0, "Error", error);
	}

	static JsonObject with(JsonObject json, String key, Object value) {
		put(json, key, value);
		return json;
	}

	/** A JSON object from key, value pairs; null values are left out. */
	static JsonObject obj(Object... keysAndValues) {
		JsonObject json = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		return json;
	}

	private static void put(JsonObject json, String key, Object value) {
		if (value instanceof JsonElement)
			json.add(key, (JsonElement) value);
		else if (value instanceof Number)
			json.addProperty(key, (Number) value);
		else if (value instanceof Boolean)
			json.addProperty(key, (Boolean) value);
		else if (value != null)
			json.addProperty(key, value.toString());
	}

	private static JsonArray array(JsonElement element) {
		JsonArray array = new JsonArray();
		array.add(element);
		return array;
	}

	static String str(JsonObject json, String key) {
		JsonElement e = json == null ? null : json.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String type(JsonObject json) {
		return str(json, "__type");
	}

	private static List<String> strings(JsonElement e) {
		List<String> list = new ArrayList<String>();
		if (e != null && e.isJsonArray())
			for (JsonElement item : e.getAsJsonArray())
				list.add(item.getAsString());
		return list;
	}

	/** A date as the client writes it; ReliveServer.toJson adds the backslashes. */
	static JsonPrimitive date(long millis) {
		return new JsonPrimitive("/Date(" + millis + ")/");
	}

	/** A date the client sent: "\/Date(ms)\/", with or without an offset, or a bare number. */
	static Long millis(JsonElement e) {
		if (e == null || e.isJsonNull())
			return null;
		String value = e.getAsString();
		Matcher m = DATE.matcher(value);
		return m.matches() ? Long.valueOf(m.group(1)) : Long.valueOf(value.trim());
	}
}
