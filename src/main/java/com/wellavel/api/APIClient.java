/*
 * Wraps a JSON web service for the app: each public call fills a request object, mostly with the
 * owner and client-agent ids read from the private preferences file, and usually nests it inside a
 * Request envelope. It then serializes the request with getGson, posts it through postData and
 * parses the reply stream into a response class. Every HTTP path except getBitmap goes through the
 * single lazily built client from getClient, so connections and cookies are shared, and
 * clearCookies affects every later call. On a 401, postData re-authenticates with whichever stored
 * token exists and retries once. Most calls fail with unchecked exceptions, while assetUpload,
 * getData and getBitmap return null instead.
 */
package com.wellavel.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellavel.ReliveApplication;
import com.wellavel.api.serialization.AssetBaseSerializer;
import com.wellavel.api.serialization.AssetTrustFilterSerializer;
import com.wellavel.api.serialization.ClientAgentSerializer;
import com.wellavel.api.serialization.DateSerializer;
import com.wellavel.api.serialization.EnumSerializer;
import com.wellavel.api.serialization.EnumSetSerializer;
import com.wellavel.api.serialization.GetAssetQuerySerializer;
import com.wellavel.api.serialization.ObjectCommentSerializer;
import com.wellavel.api.serialization.ShareMethodSerializer;
import com.wellavel.api.serialization.UriSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Every member is static, and the only mutable state is the shared HTTP client, so callers on any
 * thread use the same connection pool and cookie store.
 */
public class APIClient {

	private static final boolean USE_PROXY = false;
	/**
	 * Created on first use by getClient and read by clearCookies, both synchronized on the class,
	 * so it is built once per process and never replaced after that.
	 */
	private static DefaultHttpClient _client = null;

	/**
	 * The watermark goes into the request unchanged; getWatermark is the call here that fetches
	 * one from the server. OwnerId comes from the stored user_id, and Gson leaves it out of the
	 * body while nothing is stored, because Gson skips null fields by default.
	 */
	public static GetChangeResponse getChangeResponse(Context context, String watermark) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		// Build and set the request.
		GetChangeRequest request = new GetChangeRequest();
		request.OwnerId = settings.getString("user_id", null);
		// This method and storiesGet fall back to an empty ClientId, while most other calls fall
		// back to null. With no stored client_agent_id, this body therefore carries "ClientId":"",
		// whereas the others drop the key entirely.
		request.ClientId = settings.getString("client_agent_id", "");
		request.Watermark = watermark;

		Request wrappedRequest = new Request();
		wrappedRequest.Request = request;

		Gson gson = getGson();

		// The replace turns each \\/ in Gson's output into \/, so a date, which DateSerializer
		// writes as \/Date(ms)\/, reaches the server in its escaped form; other backslashes stay
		// escaped. Every Gson-built body here gets the same treatment. postData throws on a
		// network failure and returns null on a refused reply, and the InputStreamReader
		// constructor then throws NullPointerException, so either surfaces here as an unchecked
		// exception.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/ProfileService/ChangeRecords/", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		GetChangeResponse response = gson.fromJson(reader, GetChangeResponse.class);

		return response;
	}

	/**
	 * The body is a literal empty JSON object with no envelope and no ids, and it is posted with
	 * re-authentication enabled, like every default postData call.
	 */
	public static GetWatermarkResponse getWatermark(Context context) {

		Gson gson = getGson();

		// post.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/ProfileService/GetWatermark/", "{}")));

		// deserialize.
		GetWatermarkResponse response = gson.fromJson(reader, GetWatermarkResponse.class);

		return response;
	}

	/**
	 * Registers an account with a name, email and password. It posts with re-authentication
	 * enabled, unlike the four authenticate and social-create calls, which disable it.
	 */
	public static CreateUserResponse createUser(Context context, String name, String emailAddress, String password) {

		CreateReliveUserRequest request = new CreateReliveUserRequest();
		request.Version = 1;
		request.FullName = name;
		request.Email = emailAddress;
		request.Password = password;
		// Stores the device's current offset in whole hours as a double by going through its
		// decimal string, so 5 becomes 5.0. Because getTimeZoneOffsetGMT truncates, an offset of
		// +5:30 also arrives as 5.0.
		request.TimeZoneOffsetGmt = Double.parseDouble(Integer.toString(getTimeZoneOffsetGMT()));

		Request wrappedRequest = new Request();
		wrappedRequest.Request = request;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/ProfileService/Create/", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		CreateUserResponse response = gson.fromJson(reader, CreateUserResponse.class);

		return response;
	}

	/**
	 * The credentials are not put inside a Request envelope; string concatenation places their
	 * JSON under a "credentials" key, giving {"credentials":{...}}. Re-authentication is off, so
	 * postData cannot recurse back into this method on a 401. A refused reply then surfaces as an
	 * unchecked exception.
	 */
	public static AuthenticateResponse authenticateSocial(Context context, String facebookAccessToken) {

		SocialAuthenticationCredentials socialAuthenticationCredentials = new SocialAuthenticationCredentials();
		socialAuthenticationCredentials.Platform = "Facebook";
		socialAuthenticationCredentials.AccessToken = facebookAccessToken;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "IdentityService/Authenticate", "{\"credentials\":" + gson.toJson(socialAuthenticationCredentials, SocialAuthenticationCredentials.class).replace("\\\\/", "\\/") + "}", false)));

		AuthenticateResponse response = gson.fromJson(reader, AuthenticateResponse.class);

		// Only a Mismatch status sets the application-wide FacebookReauthRequired flag. Other
		// statuses leave it as it was, so nothing in this method clears it.
		if (response.AuthenticationStatus.equals(AuthenticationStatus.Mismatch))
			ReliveApplication.FacebookReauthRequired = true;

		return response;
	}

	/**
	 * Creates an account from a Facebook token, using the Request envelope, unlike
	 * authenticateSocial. The path has no trailing slash, unlike createUser's Create/.
	 * Re-authentication is off here as well.
	 */
	public static CreateUserResponse authenticateCreateSocial(Context context, String facebookAccessToken) {

		CreateSocialUserRequest request = new CreateSocialUserRequest();
		request.Platform = "Facebook";
		request.AccessToken = facebookAccessToken;


		Request wrappedRequest = new Request();
		wrappedRequest.Request = request;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/ProfileService/Create", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"), false)));

		CreateUserResponse response = gson.fromJson(reader, CreateUserResponse.class);

		return response;
	}

	/**
	 * Logs in with email and password, using the same {"credentials":...} body shape as
	 * authenticateSocial and with re-authentication off.
	 */
	public static AuthenticateResponse authenticateRelive(Context context, String relive_email, String relive_password) {

		ReliveAuthenticationCredentials reliveAuthenticationCredentials = new ReliveAuthenticationCredentials();
		reliveAuthenticationCredentials.Email = relive_email;
		reliveAuthenticationCredentials.Password = relive_password;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "IdentityService/Authenticate", "{\"credentials\":" + gson.toJson(reliveAuthenticationCredentials, ReliveAuthenticationCredentials.class).replace("\\\\/", "\\/") + "}", false)));

		AuthenticateResponse response = gson.fromJson(reader, AuthenticateResponse.class);

		return response;
	}

	/**
	 * Logs in with a token paired with the stored user_id. postData calls this overload with the
	 * stored relive_access_token whenever no Facebook token is stored.
	 */
	public static AuthenticateResponse authenticateRelive(Context context, String accessToken) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		ReliveTokenCredentials reliveTokenCredentials = new ReliveTokenCredentials();
		reliveTokenCredentials.OwnerId = settings.getString("user_id", null);
		reliveTokenCredentials.AccessToken = accessToken;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "IdentityService/Authenticate", "{\"credentials\":" + gson.toJson(reliveTokenCredentials, ReliveTokenCredentials.class).replace("\\\\/", "\\/") + "}", false)));

		AuthenticateResponse response = gson.fromJson(reader, AuthenticateResponse.class);

		return response;
	}

	/**
	 * Unlike most calls, the owner id here comes from the caller rather than from preferences;
	 * only the client id is read from storage.
	 */
	public static StoryResponse storiesGet(Context context, String ownerID) {

		// Get the preferences.
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		// Build the request.
		Date dateLastRequested = new Date(112, 0, 1);

		StoryRequest request = new StoryRequest();
		request.Version = 1;
		request.OwnerId = ownerID;
		request.ClientId = settings.getString("client_agent_id", "");
		// LastRequested is a constant built with the deprecated year-since-1900 constructor, so it
		// does not follow the clock and every call sends the same value. The constructor takes
		// midnight in the device's default zone, so the instant sent shifts with the device's time
		// zone.
		request.LastRequested = dateLastRequested;

		Request wrappedRequest = new Request();
		wrappedRequest.Request = request;

		// Serialize to JSON.
		Gson gson = getGson();

		// Post the request.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Story/", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		// deserialize.
		StoryResponse response = gson.fromJson(reader, StoryResponse.class);

		return response;
	}

	/**
	 * Changes the caller's object: ClientId is overwritten with the stored client_agent_id, or
	 * null if none is stored, and the passed request keeps that value after the call.
	 */
	public static StoryResponse saveStory(Context context, SaveStoryRequest storyRequest) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		Request wrappedRequest = new Request();
		wrappedRequest.Request = storyRequest;
		// Setting ClientId after wrapping still takes effect, because the envelope holds a
		// reference and serialization happens later, at the post.
		storyRequest.ClientId = settings.getString("client_agent_id", null);

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Story/Save", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		StoryResponse response = gson.fromJson(reader, StoryResponse.class);

		return response;
	}

	/**
	 * Posts the caller-built share request as it is; no ids from preferences are added here.
	 */
	public static StoryShareResponse storyShare(Context context, StoryShareRequest storyShareRequest) {

		Request wrappedRequest = new Request();
		wrappedRequest.Request = storyShareRequest;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Notice/Share", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		StoryShareResponse response = gson.fromJson(reader, StoryShareResponse.class);

		return response;
	}

	/**
	 * Uploads one photo as a multipart form through the shared client, without going through
	 * postData. It returns the parsed reply only when HTTP status is 200 and the reply's Status
	 * contains Success, and returns null in every other case. A 401 is therefore logged as a bad
	 * status code and does not trigger re-authentication.
	 */
	public static DeferredOperationResponse assetUpload(Context context, String ownerID, Uri uri, String album, String suggestedHierarchy, String originalID, Date timeTaken, String assetTrustID) {

		Log.d(APIClient.class.getName(), "upload started");

		try {

			DefaultHttpClient client = getClient(context);
			HttpPost post = new HttpPost(getBaseURL() + "Services/Mobile/Asset/Upload");
			MultipartEntity multi = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

			multi.addPart("OwnerId", new StringBody(ownerID));
			multi.addPart("ClientId", new StringBody(settings.getString("client_agent_id", null)));

			multi.addPart("asset.Version", new StringBody("1"));
			multi.addPart("asset.OwnerId", new StringBody(ownerID));

			// A Date at epoch zero (getTime() == 0) means no capture time here, so the TimeTaken
			// part is left out. timeTaken must not be null. Otherwise it is formatted in the
			// device's default zone with a numeric offset: 13:05 on a +0200 device gives
			// ...T13:05:00.000+0200.
			if (timeTaken.getTime() != 0)
				multi.addPart("asset.TimeTaken", new StringBody(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(timeTaken)));
			multi.addPart("asset.__type", new StringBody("Wellavel.Asset.ValueObjects.PhotoAsset01, Wellavel.Asset.ValueObjects"));

			// The same whole-hour offset used by createUser, sent as decimal text, for example
			// "-3" for a -3:30 zone.
			multi.addPart("asset.TimeZoneOffsetGMT", new StringBody(Integer.toString(getTimeZoneOffsetGMT())));

			multi.addPart("asset.OriginClientId", new StringBody(settings.getString("client_agent_id", null)));
			// The two attributes are sent as indexed form fields, [0] and [1]; each Key part pairs
			// with the Value part that has the same index.
			multi.addPart("asset.Attributes[0].Key", new StringBody("SuggestedHierarchy"));
			multi.addPart("asset.Attributes[0].Value", new StringBody(suggestedHierarchy, Charset.forName("UTF-8")));
			multi.addPart("asset.Attributes[1].Key", new StringBody("OriginalID"));

			multi.addPart("asset.Attributes[1].Value", new StringBody(originalID, Charset.forName("UTF-8")));

			// The trust id goes in unconditionally, so the caller supplies a value for
			// assetTrustID.
			multi.addPart("asset.Trusts", new StringBody(assetTrustID));

			String assetPath = uri.toString();

			// Strip the last path segment and its separator to get the containing folder.
			assetPath = assetPath.substring(0, assetPath.length() - uri.getLastPathSegment().length() - 1);

			multi.addPart("asset.OriginContainer.Path", new StringBody(assetPath, Charset.forName("UTF-8")));

			multi.addPart("asset.OriginContainer.Name", new StringBody(album, Charset.forName("UTF-8")));

			uri.getLastPathSegment();

			// The file part is read from uri.getPath(), so only URIs whose path names a file on
			// the device give readable content. A missing file fails as an IOException when the
			// request is executed.
			File sourceAsset = new File(uri.getPath());
			multi.addPart("file", new FileBody(sourceAsset));

			post.setEntity(multi);

			HttpResponse response = client.execute(post);

			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {

				InputStream content = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));

				// Build the JSON.

				Gson gson = getGson();

				DeferredOperationResponse result = gson.fromJson(reader, DeferredOperationResponse.class);

				// Status is treated as a set of flags; the reply counts as a success only when
				// Success is among them, and the server's Error text is logged otherwise.
				if (!result.Status.contains(ResponseStatus.Success)) {

					Log.e(APIClient.class.getName(), "upload failed (" + result.Error + ")");

					return null;

				} else {

					Log.d(APIClient.class.getName(), "upload completed");
					return result;

				}

			} else {

				Log.e(APIClient.class.getName(), "bad status code (" + status.getStatusCode() + ")");
				EntityUtils.consume(response.getEntity());

			}

		} catch (IOException ioEx) {

			// Transport and file errors are logged and fall through to return null, whereas
			// postData rethrows them wrapped in RuntimeException.
			Log.e(APIClient.class.getName(), ioEx.toString());
		}

		return null;

	}

	/**
	 * Asks the server to start a social-media photo sync for the given owner; only OwnerId and
	 * Version are set, so the body carries no ClientId.
	 */
	public static ServiceResponse assetCreateFacebookSyncRequest(Context context, String ownerID) {

		FacebookSyncRequest request = new FacebookSyncRequest();
		request.OwnerId = ownerID;
		request.Version = 1;


		Request wrappedRequest = new Request();
		wrappedRequest.Request = request;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/SocialMediaSync", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;
	}

	/**
	 * The owner id is sent twice, as the query's Id and as the request's OwnerId. The client id
	 * comes from storage and is omitted when absent.
	 */
	public static ClientAgentResponse clientAgentsGet(Context context, String ownerID) {

		// Get the preferences.
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		// Build the request.
		ListClientAgentByOwnerIdQuery query = new ListClientAgentByOwnerIdQuery();
		query.Id = ownerID;

		GetClientAgentRequest request = new GetClientAgentRequest();
		request.Query = query;
		request.OwnerId = ownerID;
		request.ClientId = settings.getString("client_agent_id", null);



		Request wrappedRequest = new Request();
		wrappedRequest.Request = request;

		Gson gson = getGson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/ProfileService/ClientAgents", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		ClientAgentResponse response = gson.fromJson(reader, ClientAgentResponse.class);

		return response;
	}

	/**
	 * Registers or updates this device as a client agent, with form factor, device id, model, OS
	 * release, last-active time, name and app version.
	 */
	public static ClientAgentResponse clientAgentSave(Context context, String ownerID, boolean tablet) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		DeviceClientAgent deviceClientAgent = new DeviceClientAgent();
		deviceClientAgent.DeviceFormFactor = tablet ? "tablet" : "phone";
		deviceClientAgent.DeviceId = ReliveApplication.getDeviceID(context);
		deviceClientAgent.DeviceModel = Build.MANUFACTURER + " " + Build.MODEL;
		deviceClientAgent.DeviceOS = "Android " + Build.VERSION.RELEASE;
		deviceClientAgent.LastActive = new Date();
		deviceClientAgent.Name = ReliveApplication.getDeviceName();
		deviceClientAgent.SoftwareVersion = ReliveApplication.getAppVersion(context);

		String regId = "";

		// A failure to read the GCM registration is logged and leaves regId as the empty string,
		// so the save goes ahead without a push token instead of failing.
		try {
			regId = GCMRegistrar.getRegistrationId(context);
		} catch (Exception ex) {
			Log.e(APIClient.class.getName(), "GCM error", ex);
		}

		// A push token is attached only when a registration id exists and the push-notification
		// setting is on, which defaults to on when never set. Otherwise PushToken stays null and
		// is omitted from the body.
		if (regId != null && regId.length() > 0) {

			if (settings.getBoolean("setting_pushnotifications", true)) {
				deviceClientAgent.PushToken = new PushToken();
				deviceClientAgent.PushToken.Token = regId;
				deviceClientAgent.PushToken.Platform = PushPlatform.Google;
			}

		}

		// Id carries the stored client_agent_id; on a device with nothing stored it is null and
		// Gson drops it from the body.
		deviceClientAgent.Id = settings.getString("client_agent_id", null);

		SaveClientAgentRequest request = new SaveClientAgentRequest();
		request.ClientId = "_";
		request.Version = 1;

		request.ClientAgent = deviceClientAgent;
		request.OwnerId = ownerID;


		Request wrappedRequest = new Request();
		wrappedRequest.Request = request;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/ProfileService/ClientAgent", gson.toJson(wrappedRequest, Request.class).replace("\\\\/", "\\/"))));

		ClientAgentResponse response = gson.fromJson(reader, ClientAgentResponse.class);

		return response;
	}

	/**
	 * Passes a null trust id, which selects the owner-wide ListAssetsQuery branch of the overload
	 * below.
	 */
	public static GetAssetListResponse assetsGet(Context context, String ownerID, int limit, int offset) { return assetsGet(context, ownerID, null, limit, offset); }

	public static GetAssetListResponse assetsGet(Context context, String ownerID, String assetTrustID, int limit, int offset) {

		// Get the preferences.
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		// Build the request.
		Request request = new Request();

		// A null trust id lists the owner's assets; otherwise the trust variant of the query adds
		// AssetTrustId. Both variants carry the same paging and ids and post to Asset/List.
		if (assetTrustID == null) {

			ListAssetsQuery query = new ListAssetsQuery();
			query.ResultOptions = new QueryResultOptions();
			query.ResultOptions.Limit = limit;
			query.ResultOptions.Offset = offset;
			query.OwnerId = ownerID;
			query.ClientId = settings.getString("client_agent_id", null);

			GetAssetRequest getAssetRequest = new GetAssetRequest();
			getAssetRequest.Version = 1;
			getAssetRequest.Query = query;

			request.Request = getAssetRequest;

		} else {

			ListAssetsTrustQuery query = new ListAssetsTrustQuery();
			query.ResultOptions = new QueryResultOptions();
			query.ResultOptions.Limit = limit;
			query.ResultOptions.Offset = offset;
			query.OwnerId = ownerID;
			query.ClientId = settings.getString("client_agent_id", null);
			query.AssetTrustId = assetTrustID;

			GetAssetRequest getAssetRequest = new GetAssetRequest();
			getAssetRequest.Version = 1;
			getAssetRequest.Query = query;

			request.Request = getAssetRequest;

		}

		// Serialize to JSON.
		Gson gson = getGson();

		// Post the request.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/List", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		// deserialize.
		GetAssetListResponse response = gson.fromJson(reader, GetAssetListResponse.class);

		return response;
	}

	/**
	 * Fetches one asset by id through the same Asset/List path, with owner and client ids taken
	 * from storage rather than from the caller.
	 */
	public static GetAssetListResponse assetGet(Context context, String assetID) {

		// Get the preferences.
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		// Build the request.
		Request request = new Request();

		// Set the query parameters.
		ListAssetsByIdQuery query = new ListAssetsByIdQuery();
		query.AssetIds = new ArrayList<String>();
		query.AssetIds.add(assetID);
		query.ResultOptions = new QueryResultOptions();
		// Limit 1 and offset 0 ask for at most one result; the reply is still a
		// GetAssetListResponse, so callers read its list.
		query.ResultOptions.Limit = 1;
		query.ResultOptions.Offset = 0;
		query.OwnerId = settings.getString("user_id", null);
		query.ClientId = settings.getString("client_agent_id", null);

		// Set the request parameters.
		GetAssetRequest getAssetRequest = new GetAssetRequest();
		getAssetRequest.Version = 1;
		getAssetRequest.Query = query;

		// Attach the parameters to the request.
		request.Request = getAssetRequest;

		// Serialize to JSON.
		Gson gson = getGson();

		// Post the request.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/List", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		// deserialize.
		GetAssetListResponse response = gson.fromJson(reader, GetAssetListResponse.class);

		return response;

	}

	/**
	 * The caller supplies the platform name and its access token, which are sent as they are. This
	 * path has no trailing slash, unlike clientGetAssetReport's Report/.
	 */
	public static ReportResponse assetsGetReportSocialContainer(Context context, String ownerID, String accessToken, String platform ) {

		// Get the preferences.
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		// Build the request.
		PhotosBySocialContainerReportRequest queryObj = new PhotosBySocialContainerReportRequest();

		queryObj.OwnerId = ownerID;
		queryObj.ClientId = settings.getString("client_agent_id", null);
		queryObj.AccessToken = accessToken;
		queryObj.Platform = platform;
		queryObj.Version = 1;

		Request request = new Request();
		request.Request = queryObj;

		// Serialize to JSON.
		Gson gson = getGson();

		// Post the request.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/Report", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		// deserialize.
		ReportResponse response = gson.fromJson(reader, ReportResponse.class);

		return response;
	}

	public static GetAssetListResponse assetsGetQueued(Context context, String ownerID, int limit, int offset) { return assetsGetQueued(context, ownerID, null, limit, offset); }

	/**
	 * Lists assets still to sync using the Sync query types. OriginClientId is set to this
	 * device's own stored id in both branches. It posts to the same Asset/List path as assetsGet,
	 * so only the query class and its fields tell the two requests apart.
	 */
	public static GetAssetListResponse assetsGetQueued(Context context, String ownerID, String assetTrustID, int limit, int offset) {

		// Get the preferences.
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		// Build the request.
		GetAssetRequest request = new GetAssetRequest();
		request.Version = 1;

		Request outer = new Request();
		// The envelope takes the request before its Query is chosen; this works because the
		// envelope holds a reference and serializes the object as it stands at the post.
		outer.Request = request;

		if (assetTrustID == null) {

			SyncAssetsQuery query = new SyncAssetsQuery();
			query.ResultOptions = new QueryResultOptions();
			query.ResultOptions.Limit = limit;
			query.ResultOptions.Offset = offset;
			query.OwnerId = ownerID;
			query.ClientId = settings.getString("client_agent_id", null);
			query.OriginClientId = settings.getString("client_agent_id", null);

			// Set the request parameters.
			request.Query = query;

		} else {

			SyncAssetsTrustQuery query = new SyncAssetsTrustQuery();
			query.ResultOptions = new QueryResultOptions();
			query.ResultOptions.Limit = limit;
			query.ResultOptions.Offset = offset;
			query.OwnerId = ownerID;
			query.ClientId = settings.getString("client_agent_id", null);
			query.OriginClientId = settings.getString("client_agent_id", null);
			query.AssetTrustId = assetTrustID;

			// Set the request parameters.
			request.Query = query;

		}

		// Serialize to JSON.
		Gson gson = getGson();

		// Post the request.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/List", gson.toJson(outer, Request.class).replace("\\\\/", "\\/"))));

		// deserialize.
		GetAssetListResponse response = gson.fromJson(reader, GetAssetListResponse.class);

		return response;

	}

	public static CommentListResponse assetGetComments(Context context, String assetID) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		GetCommentDetailRequest obj = new GetCommentDetailRequest();
		obj.OwnerId = settings.getString("user_id", null);
		obj.ClientId = settings.getString("client_agent_id", null);
		obj.ObjectId = assetID;

		Request request = new Request();
		request.Request = obj;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/CommentList", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		return gson.fromJson(reader, CommentListResponse.class);

	}

	/**
	 * Wraps the single id in a one-element list and uses the owner-wide form with no trust.
	 */
	public static ServiceResponse assetSyncAck(Context context, String ownerID, String assetID) {
		ArrayList<String> assetIDs = new ArrayList<String>();
		assetIDs.add(assetID);
		return assetSyncAck(context, ownerID, null, assetIDs);
	}

	public static ServiceResponse assetSyncAck(Context context, String ownerID, ArrayList<String> assetIDs) {

		return assetSyncAck(context, ownerID, null, assetIDs);
	}

	/**
	 * A null trust id sends a SyncUpdateRequest; otherwise a TrustSyncUpdateRequest adds
	 * AssetTrustId. Both list the acknowledged asset ids under the same stored client id.
	 */
	public static ServiceResponse assetSyncAck(Context context, String ownerID, String assetTrustID, ArrayList<String> assetIDs) {

		Request request = new Request();

		if (assetTrustID == null) {

			SyncUpdateRequest requestVM = new SyncUpdateRequest();
			// appendClientID fills ClientId from client_agent_id, and the next lines fill
			// OriginClientId from the same key, so both carry this device's id.
			appendClientID(context, requestVM);
			SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
			requestVM.OriginClientId = settings.getString("client_agent_id", null);

			requestVM.AssetIds = assetIDs;
			requestVM.OwnerId = ownerID;
			requestVM.Version = 1;

			request.Request = requestVM;

		} else {

			TrustSyncUpdateRequest requestVM = new TrustSyncUpdateRequest();
			appendClientID(context, requestVM);
			SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
			requestVM.OriginClientId = settings.getString("client_agent_id", null);

			requestVM.AssetIds = assetIDs;
			requestVM.OwnerId = ownerID;
			requestVM.AssetTrustId = assetTrustID;
			requestVM.Version = 1;

			request.Request = requestVM;

		}

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/SyncUpdate", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;

	}

	/**
	 * Requests the per-client asset report. ClientId is filled once by appendClientID and again
	 * directly from the same preference key, so both assignments give the same value.
	 */
	public static ReportResponse clientGetAssetReport(Context context, String ownerID) {

		// Get the preferences.
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		AssetsByClientReportRequest vm = new AssetsByClientReportRequest();
		appendClientID(context, vm);
		vm.OwnerId = ownerID;
		vm.ClientId = settings.getString("client_agent_id", null);
		vm.Version = 1;

		Request request = new Request();
		request.Request = vm;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/Report/", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ReportResponse response = gson.fromJson(reader, ReportResponse.class);

		return response;

	}



	/**
	 * byOwner true lists trusts the stored user owns; false lists trusts the user is a member of.
	 * Both variants carry the same ids and post to AssetTrust/.
	 */
	public static AssetTrustResponse assetTrustList(Context context, boolean byOwner) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		Request request = new Request();

		if (!byOwner) {

			AssetTrustByMemberRequest trustRequest = new AssetTrustByMemberRequest();
			trustRequest.OwnerId = settings.getString("user_id", null);
			trustRequest.ClientId = settings.getString("client_agent_id", null);
			trustRequest.Version = 1;

			request.Request = trustRequest;

		} else {

			AssetTrustByOwnerRequest trustRequest = new AssetTrustByOwnerRequest();
			trustRequest.OwnerId = settings.getString("user_id", null);
			trustRequest.ClientId = settings.getString("client_agent_id", null);
			trustRequest.Version = 1;

			request.Request = trustRequest;

		}

		Gson gson = getGson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/AssetTrust/", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		AssetTrustResponse response = gson.fromJson(reader, AssetTrustResponse.class);

		return response;
	}

	/**
	 * Looks up a trust by the code the user enters, sent as Key, through the same AssetTrust/
	 * path.
	 */
	public static AssetTrustResponse assetTrustLookup(Context context, String eventCode) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		AssetTrustByKeyRequest trustRequest = new AssetTrustByKeyRequest();
		trustRequest.OwnerId = settings.getString("user_id", null);
		trustRequest.ClientId = settings.getString("client_agent_id", null);
		trustRequest.Key = eventCode;
		trustRequest.Version = 1;

		Request request = new Request();
		request.Request = trustRequest;

		Gson gson = getGson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/AssetTrust/", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		AssetTrustResponse response = gson.fromJson(reader, AssetTrustResponse.class);

		return response;

	}

	/**
	 * Joins the trust that matches the code, using the membership path; the code is sent as Key,
	 * as in assetTrustLookup.
	 */
	public static AssetTrustMembershipResponse assetTrustJoin(Context context, String eventCode) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		AssetTrustMembershipRequest membershipRequest = new AssetTrustMembershipRequest();
		membershipRequest.OwnerId = settings.getString("user_id", null);
		membershipRequest.ClientId = settings.getString("client_agent_id", null);
		membershipRequest.Key = eventCode;
		membershipRequest.Version = 1;

		Request request = new Request();
		request.Request = membershipRequest;

		Gson gson = getGson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/AssetTrustMembership/", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		AssetTrustMembershipResponse response = gson.fromJson(reader, AssetTrustMembershipResponse.class);

		return response;

	}

	public static AssetTrustResponse assetTrustCreate(Context context, String name, Date dateBegin, Date dateEnd, Date keyExpires, boolean discoverable, double latitude, double longitude) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		TimeTakenWindowAssetTrustFilter filter = new TimeTakenWindowAssetTrustFilter();
		filter.MinDate = dateBegin;
		filter.MaxDate = dateEnd;

		CreateAssetTrustRequest request = new CreateAssetTrustRequest();
		// The Filters list always holds exactly one time-window filter running from dateBegin to
		// dateEnd; both dates go through the registered Date adapter.
		request.Filters = new ArrayList<AssetTrustFilter>();
		request.Filters.add(filter);
		request.OwnerId = settings.getString("user_id", null);
		request.ClientId = settings.getString("client_agent_id", null);
		request.Name = name;
		request.KeyExpires = keyExpires;
		request.PhotoVisibility = TrustPhotoVisibilityRule.AllParticipants;
		// Discovery is set only when discoverable is true. Otherwise it stays null and is omitted,
		// and latitude and longitude are ignored.
		if (discoverable) {
			request.Discovery = new AssetTrustDiscovery();
			request.Discovery.IsDiscoverable = true;
			request.Discovery.Location = new CoordinatePair();
			request.Discovery.Location.Latitude = latitude;
			request.Discovery.Location.Longitude = longitude;
		}
		request.Version = 1;

		Request wrapper = new Request();
		wrapper.Request = request;

		Gson gson = getGson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/CreateAssetTrust/", gson.toJson(wrapper, Request.class).replace("\\\\/", "\\/"))));

		AssetTrustResponse response = gson.fromJson(reader, AssetTrustResponse.class);

		return response;

	}

	/**
	 * Searches for trusts near a coordinate. Only OwnerId is taken from storage; no ClientId is
	 * set on this request.
	 */
	public static AssetTrustResponse assetTrustGetNearby(Context context, double latitude, double longitude) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		AssetTrustByLocationRequest request = new AssetTrustByLocationRequest();
		request.OwnerId = settings.getString("user_id", null);
		request.Latitude = latitude;
		request.Longitude = longitude;
		request.Version = 1;

		Request wrapper = new Request();
		wrapper.Request = request;

		Gson gson = getGson();
		// List, lookup and nearby searches all post to AssetTrust/; only the request object's
		// class and fields differ.
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/AssetTrust/", gson.toJson(wrapper, Request.class).replace("\\\\/", "\\/"))));

		AssetTrustResponse response = gson.fromJson(reader, AssetTrustResponse.class);

		return response;

	}

	/**
	 * The trust id travels in the Key field, the same field that lookup and join use for the
	 * user-entered code.
	 */
	public static ServiceResponse assetTrustRemove(Context context, String assetTrustID) {


		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		RemoveTrustRequest trustRemovalRequest = new RemoveTrustRequest();
		trustRemovalRequest.Key = assetTrustID;
		trustRemovalRequest.OwnerId = settings.getString("user_id", null);
		trustRemovalRequest.ClientId = settings.getString("client_agent_id", null);

		Request request = new Request();
		request.Request = trustRemovalRequest;

		Gson gson = getGson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/RemoveTrust/", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;

	}

	public static ServiceResponse trustInclusionSet(Context context, String assetID, String assetTrustID, boolean included) {


		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);


		// included picks the include or exclude request class; both hold a one-element AssetIds
		// list with the single asset.
		TrustInclusionRequest rq;
		if (included) {
			IncludeAssetsInTrustRequest inclusionRequest = new IncludeAssetsInTrustRequest();
			inclusionRequest.AssetIds = new ArrayList<String>();
			inclusionRequest.AssetIds.add(assetID);
			rq = inclusionRequest;
		} else {
			ExcludeAssetsFromTrustRequest exclusionRequest = new ExcludeAssetsFromTrustRequest();
			exclusionRequest.AssetIds = new ArrayList<String>();
			exclusionRequest.AssetIds.add(assetID);
			rq = exclusionRequest;
		}
		// The shared fields are set through the base type after the branch, so both variants carry
		// the same Trust, OwnerId and ClientId.
		rq.Trust = assetTrustID;
		rq.OwnerId = settings.getString("user_id", null);
		rq.ClientId = settings.getString("client_agent_id", null);

		Request request = new Request();
		request.Request = rq;

		Gson gson = getGson();
		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/TrustInclusion/", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;

	}

	/**
	 * The default overload turns re-authentication on; every caller uses it except
	 * authenticateSocial, authenticateCreateSocial and the two authenticateRelive overloads.
	 */
	private static InputStream postData(Context context, String url, String data) { return postData(context, url, data, true); }

	/**
	 * Posts a JSON body, sent as UTF-8, and returns the response stream on HTTP 200. Returns null
	 * for any other status and throws a RuntimeException carrying a transport error. On a 401
	 * with attemptReauth set, it re-authenticates and retries exactly once with attemptReauth
	 * false, so a second 401 is logged and returns null instead of recursing.
	 */
	private static InputStream postData(Context context, String url, String data, boolean attemptReauth) {

		DefaultHttpClient client = getClient(context);

		HttpPost post = new HttpPost(url);

		// Asks for compressed replies, although only a reply labelled gzip is unwrapped below.
		post.setHeader("Accept-Encoding", "gzip, deflate");

		post.setHeader("Content-Type", "application/json; charset=UTF-8");

		try {

			// The body is encoded as UTF-8 to match the charset in the Content-Type header.
			post.setEntity(new StringEntity(data, "UTF-8"));

			HttpResponse response = client.execute(post);

			StatusLine status = response.getStatusLine();

			if (status.getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity rentity = response.getEntity();

				InputStream stream = rentity.getContent();

				Header contentEncoding = response.getFirstHeader("Content-Encoding");

				// The Content-Encoding value is compared case-insensitively. When the header is
				// absent, or names anything other than gzip, the raw stream is returned. The
				// returned stream stays tied to its pooled connection until the caller reads it to
				// the end or closes it.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
					stream = new GZIPInputStream(stream);

				return stream;

			} else if (status.getStatusCode() == HttpStatus.SC_UNAUTHORIZED && attemptReauth) {

				// A refused reply is read to its end so that its pooled connection is released.
				EntityUtils.consume(response.getEntity());

				// Re-authenticate, then retry the request once.
				SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

				// A stored Facebook token takes priority; otherwise the stored relive_access_token
				// is used. Both authenticate calls post with re-authentication off, so a refused
				// re-login throws out of here instead of looping.
				if (settings.contains("facebook_access_token")) {
					APIClient.authenticateSocial(context, settings.getString("facebook_access_token", null));
				} else {
					APIClient.authenticateRelive(context, settings.getString("relive_access_token", null));
				}

				ReliveApplication.ResetEventUpload.set();
				// The retry goes through the same shared client, which keeps cookies by default,
				// so any cookie set by the authenticate reply is sent along with it.
				return postData(context, url, data, false);

			} else {
				Log.e(APIClient.class.getName(), "bad status code (" + status.getStatusCode() + ")");
				EntityUtils.consume(response.getEntity());

			}

		} catch (ClientProtocolException cprotoEx) {
			// Checked transport errors are rethrown unchecked, so callers that read the stream
			// directly get an exception rather than a null.
			throw new RuntimeException(cprotoEx);
		} catch (IOException ioEx) {
			throw new RuntimeException(ioEx);
		}


		// Reached only after the bad-status branch; callers wrap this null in an
		// InputStreamReader, which throws NullPointerException.
		return null;

	}

	/**
	 * Returns only the ClientMessage flag set from the reply and discards the rest of the
	 * ServiceResponse.
	 */
	public static EnumSet<ClientMessageFlags> clientMessageGet(Context context) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		OwnerServiceRequest req = new OwnerServiceRequest();
		req.OwnerId = settings.getString("user_id", null);
		req.ClientId = settings.getString("client_agent_id", null);

		Request request = new Request();
		request.Request = req;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/ProfileService/ClientFlags", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response.ClientMessage;

	}

	/**
	 * A like is an AddCommentRequest with Vote set to Like and Text left null, posted to the same
	 * Comments path as commentAdd.
	 */
	public static ServiceResponse voteAdd(Context context, String assetID) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		AddCommentRequest req = new AddCommentRequest();
		req.OwnerId = settings.getString("user_id", null);
		req.ClientId = settings.getString("client_agent_id", null);
		req.ObjectId = assetID;
		req.Vote = VoteStatus.Like;

		Request request = new Request();
		request.Request = req;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/Comments", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;

	}

	/**
	 * Uses a separate RemoveVoteRequest, identified only by object, owner and client ids, on the
	 * shared Comments path.
	 */
	public static ServiceResponse voteRemove(Context context, String assetID) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		RemoveVoteRequest req = new RemoveVoteRequest();
		req.OwnerId = settings.getString("user_id", null);
		req.ClientId = settings.getString("client_agent_id", null);
		req.ObjectId = assetID;

		Request request = new Request();
		request.Request = req;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/Comments", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;

	}

	/**
	 * Uses the same AddCommentRequest class as voteAdd, but with Text set and Vote left unset, so
	 * the two calls differ only in which field is present.
	 */
	public static ServiceResponse commentAdd(Context context, String assetID, String text) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		AddCommentRequest req = new AddCommentRequest();
		req.OwnerId = settings.getString("user_id", null);
		req.ClientId = settings.getString("client_agent_id", null);
		req.ObjectId = assetID;
		req.Text = text;

		Request request = new Request();
		request.Request = req;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/Comments", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;

	}

	/**
	 * Posts a RemoveCommentRequest to the same Comments path as voting and adding; no comment id
	 * is sent.
	 */
	public static ServiceResponse commentRemove(Context context, String assetID, String commentText) {

		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		RemoveCommentRequest req = new RemoveCommentRequest();
		req.OwnerId = settings.getString("user_id", null);
		req.ClientId = settings.getString("client_agent_id", null);
		req.ObjectId = assetID;
		// The comment is identified by its text.
		req.Text = commentText;

		Request request = new Request();
		request.Request = req;

		Gson gson = getGson();

		BufferedReader reader = new BufferedReader(new InputStreamReader(postData(context, getBaseURL() + "Services/Mobile/Asset/Comments", gson.toJson(request, Request.class).replace("\\\\/", "\\/"))));

		ServiceResponse response = gson.fromJson(reader, ServiceResponse.class);

		return response;

	}

	/**
	 * Fetches raw bytes through a plain URLConnection instead of the shared client, so the app's
	 * user agent and the 30 s timeouts do not apply. Any exception is swallowed and yields null.
	 */
	public static InputStream getBitmap(String url) {

		try {

			URL bitmapurl = new URL(url);

			URLConnection connection = bitmapurl.openConnection();

			// Lets the connection use the installed response cache, if the platform has one, for
			// repeated image URLs.
			connection.setUseCaches(true);

			// getContent returns whatever its content handler builds; only an InputStream result
			// is passed on, and any other object type gives null.
			Object response = connection.getContent();

			if (response instanceof InputStream)
				return (InputStream) response;

		} catch (Exception e) {
			//
		}

		return null;

	}

	/**
	 * A GET counterpart to postData that uses the shared client and the same gzip handling. It
	 * differs in having no re-authentication, and it returns null on a bad status or transport
	 * error instead of throwing.
	 */
	public static InputStream getData(Context context, String getURL) {

		DefaultHttpClient client = getClient(context);

		HttpGet get = new HttpGet(getURL);

		get.setHeader("Accept-Encoding", "gzip, deflate");

		try {

			HttpResponse response = client.execute(get);

			StatusLine status = response.getStatusLine();

			if (status.getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity rentity = response.getEntity();

				InputStream stream = rentity.getContent();

				Header contentEncoding = response.getFirstHeader("Content-Encoding");

				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
					stream = new GZIPInputStream(stream);

				return stream;

			} else {

				Log.e(APIClient.class.getName(), "bad status code (" + status.getStatusCode() + ")");
				EntityUtils.consume(response.getEntity());

			}

		} catch (ClientProtocolException cprotoEx) {
			//
		} catch (IOException ioEx) {
			//
		}

		return null;

	}

	/**
	 * Builds a new Gson on every call; these adapters are what make request and reply JSON match
	 * the server's shapes. registerTypeAdapter applies to the exact declared type, so a field
	 * declared as a subclass of a registered type is handled by Gson's default reflection instead.
	 */
	public static Gson getGson() {

		GsonBuilder gsonBuilder = new GsonBuilder();

		gsonBuilder.registerTypeAdapter(AssetBase.class, new AssetBaseSerializer());
		gsonBuilder.registerTypeAdapter(AssetTrustFilter.class, new AssetTrustFilterSerializer());
		gsonBuilder.registerTypeAdapter(ClientAgent.class, new ClientAgentSerializer());
		// Every Date field sent as JSON passes through this adapter, including LastRequested,
		// LastActive, KeyExpires and the trust filter's MinDate and MaxDate; the upload's
		// TimeTaken is formatted separately.
		gsonBuilder.registerTypeAdapter(java.util.Date.class, new DateSerializer());
		gsonBuilder.registerTypeAdapter(GetAssetQuery.class, new GetAssetQuerySerializer());
		gsonBuilder.registerTypeAdapter(ObjectComment.class, new ObjectCommentSerializer());
		gsonBuilder.registerTypeAdapter(ShareMethod.class, new ShareMethodSerializer());
		gsonBuilder.registerTypeAdapter(Uri.class, new UriSerializer());

		// Registered on the raw EnumSet class, so it covers EnumSet fields such as the Status and
		// ClientMessage flags.
		gsonBuilder.registerTypeAdapter(EnumSet.class, new EnumSetSerializer());

		// Only the enums listed here use EnumSerializer; any other enum field falls back to Gson's
		// default, name-based handling.
		gsonBuilder.registerTypeAdapter(AuthenticationStatus.class, new EnumSerializer());
		gsonBuilder.registerTypeAdapter(TrustPhotoVisibilityRule.class, new EnumSerializer());
		gsonBuilder.registerTypeAdapter(PushPlatform.class, new EnumSerializer());
		gsonBuilder.registerTypeAdapter(UserCreateResult.class, new EnumSerializer());
		gsonBuilder.registerTypeAdapter(VoteStatus.class, new EnumSerializer());

		return gsonBuilder.create();

	}

	/**
	 * Synchronized with clearCookies on the class lock, so concurrent first calls build a single
	 * client and later calls return it at once.
	 */
	private static synchronized DefaultHttpClient getClient(Context context) {

		if (_client != null)
			return _client;

		// This first client serves only to supply default parameters and the scheme registry; it
		// is replaced below, and its connection manager is never used for requests.
		_client = new DefaultHttpClient();

		ClientConnectionManager mgr = _client.getConnectionManager();

		HttpParams params = _client.getParams();

		params.setParameter(CoreProtocolPNames.USER_AGENT, "Relive-Android " + ReliveApplication.getAppVersion(context));

		// 30000 ms gives 30 s to open a connection and, through the socket timeout, at most 30 s
		// of silence between reads of a reply.
		HttpConnectionParams.setConnectionTimeout(params, 30000);

		HttpConnectionParams.setSoTimeout(params, 30000);

		// Rebuild the client on a thread-safe connection manager sharing the same scheme registry.
		_client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

		return _client;

	}

	/**
	 * Empties the shared client's cookie store for every later request; before the first getClient
	 * call there is no client and nothing happens.
	 */
	public static synchronized void clearCookies() {
		if (_client != null)
			_client.getCookieStore().clear();
	}

	/**
	 * Every endpoint path above is appended directly to this value, so it must end with a slash.
	 * The system property "relive.baseUrl" points the app at another server.
	 */
	private static String getBaseURL() {

		return System.getProperty("relive.baseUrl", "https://api.service.example/");

	}

	/**
	 * Copies one EXIF tag only when the source has it, so a tag missing from the source leaves the
	 * target's existing value untouched.
	 */
	private static void copyExifValue(ExifInterface exifOld, ExifInterface exifNew, String tag) {

		String value = exifOld.getAttribute(tag);

		if (value != null)
			exifNew.setAttribute(tag, value);

	}

	/**
	 * Fills ClientId from the stored client_agent_id, or with null when none is stored, in which
	 * case Gson omits the field.
	 */
	private static void appendClientID(Context context, OwnerServiceRequest request) {
		SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
		request.ClientId = settings.getString("client_agent_id", null);
	}

	/**
	 * Converts the default zone's current offset, DST included, from milliseconds to whole hours
	 * with integer division, which truncates toward zero. For example, +5:30 is 19,800,000 ms and
	 * gives 5, while -3:30 gives -3.
	 */
	private static int getTimeZoneOffsetGMT() {

		int offset = java.util.TimeZone.getDefault().getOffset(new Date().getTime());
		if (offset != 0)
			offset = offset / 1000 / 60 / 60;

		return offset;

	}

}
