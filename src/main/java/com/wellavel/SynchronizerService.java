/*
 * Runs a background Android service that keeps a local photo database in step with a remote
 * platform. On creation it starts eight endless worker threads. One polls for changes since a
 * stored watermark, or does a full download when no watermark is stored. The others import local
 * JPEGs, upload queued images, push inclusion flags, fetch queued image files, process story
 * shares, run auto-contribution and forward UI notifications. The workers coordinate through queue
 * rows in the database, shared events that one thread sets and another waits on with a timeout,
 * and a deduplicating queue of item types that updateUI drains.
 */
package com.wellavel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.wellavel.activities.ActivityBase.SynchronizedItemType;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetBase;
import com.wellavel.api.ChangeNature;
import com.wellavel.api.ChangeRecord;
import com.wellavel.api.ChangeSubject;
import com.wellavel.api.ClientMessageFlags;
import com.wellavel.api.DeferredOperationResponse;
import com.wellavel.api.GetAssetListResponse;
import com.wellavel.api.GetChangeResponse;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.ResponseStatus;
import com.wellavel.api.ServiceResponse;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.ClientBL;
import com.wellavel.businessLogic.StoryBL;
import com.wellavel.data.CursorHelper;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.util.ImageUtility;
import com.wellavel.util.ThreadUtility;
import com.wellavel.util.ThumbLoaderUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Before doing any work, each worker calls isAuthenticated. After a pass it sleeps or waits, and
 * most loops catch and log exceptions so the thread keeps running.
 */
public class SynchronizerService extends Service {
	/**
	 * Number of assets requested per assetsGet call; offsets advance by this amount, so pages
	 * start at 0, 25, 50 and so on.
	 */
	private static final int PAGE_SIZE = 25;
	
	/**
	 * Default read for the stored watermark; seeing it makes crudCheck do a full download instead
	 * of an incremental change fetch.
	 */
	private static final String WATERMARK_ZERO = "0";
	
	private Context _context = null;
	/**
	 * Set when at least one local import succeeds in a pass; importLocal clears it after
	 * signalling ResetEventSynchronization.
	 */
	private boolean _isImporting = false;
	
	/**
	 * Set by downloadAssets when a page yields assets, and waited on by downloadImages between
	 * passes, so new download rows can be picked up before the 60 s timeout.
	 */
	private AutoResetEvent _resetEventDownload = new AutoResetEvent(true);
	/**
	 * Pending UI notifications by item type; queueUIUpdate adds to it and updateUI takes from it.
	 */
	private LinkedBlockingQueue<SynchronizedItemType> _queueSynchronizedItemType = new LinkedBlockingQueue<SynchronizedItemType>();
	
	/**
	 * Returns null, so the service cannot be bound and runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.startservice();
	}

	private void startservice() {
		this._context = this.getApplicationContext();
		Log.d(this.getClass().getName(), "startService()");

		// Each thread runs an endless loop for the life of the process; the loops share no locks
		// here, only the database, the queues and the events.
		new Thread(new Runnable() { public void run() { crudCheck(); }}).start();
		new Thread(new Runnable() { public void run() { downloadImages(); }}).start();
		new Thread(new Runnable() { public void run() { importLocal(); }}).start();
		new Thread(new Runnable() { public void run() { upload(); }}).start();
		new Thread(new Runnable() { public void run() { inclusion(); }}).start();
		new Thread(new Runnable() { public void run() { share(); }}).start();
		new Thread(new Runnable() { public void run() { updateUI(); }}).start();
		new Thread(new Runnable() { public void run() { autoContribute(); }}).start();
	}
	
	/**
	 * True when either stored access token exists and the application already holds a user ID; a
	 * token alone is not enough.
	 */
	private boolean isAuthenticated() {
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("relivePreferences1", MODE_PRIVATE);
		String tokenFacebook = settings.getString("facebook_access_token", null);
		String tokenRelive = settings.getString("relive_access_token", null);
		if((tokenFacebook != null) || (tokenRelive != null)) {
			if(ReliveApplication.UserID != null) { return true; }
		}
		
		return false;
	}
	
	/**
	 * Loop that applies server-side changes to the local database and stretches its own sleep when
	 * the app is idle.
	 */
	private void crudCheck() {
		// Current sleep in seconds; reset to 15 while the user is active and doubled otherwise.
		int waitInterval = 15; // seconds
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("relivePreferences1", MODE_PRIVATE);
		
		while(true) { // service loop
			try {
				if(this.isAuthenticated()) {
					String watermark = settings.getString("setting_watermark", WATERMARK_ZERO);
					// The trust ID is only peeked here and polled after its download finishes, so
					// if downloadAssetsForTrust throws, the ID stays queued and is tried again
					// after the error sleep.
					String assetTrustIDNext = ReliveApplication.QueueAssetTrust.peek();
	
					if(assetTrustIDNext != null) {
						this.downloadAssetsForTrust(assetTrustIDNext);
						ReliveApplication.QueueAssetTrust.poll(1, TimeUnit.SECONDS);
					}
					
					// A zero watermark means no sync has happened: the watermark is fetched first,
					// then trusts and all assets are loaded, and only then is the watermark
					// stored, so a failure before the commit repeats the full load next pass.
					if(watermark.equals(WATERMARK_ZERO)) {
						watermark = APIClient.getWatermark(this._context).Watermark;
						AssetTrustBL.refreshTrustsFromPlatform(this.getApplicationContext());
						this.queueUIUpdate(SynchronizedItemType.EVENT);
						this.downloadAssets();
						
						// set post-group watermark
						settings.edit().putString("setting_watermark", watermark).commit();
					} else {
						Log.d(this.getClass().getName(), "crud check");
						// Fetches changes newer than the stored watermark; each record carries its
						// own watermark, which is saved after that record is handled.
						GetChangeResponse changeResponse = APIClient.getChangeResponse(this._context, watermark);
						
						// Because the watermark is committed per record, an exception partway
						// through resumes after the last handled record instead of replaying the
						// whole batch.
						for(ChangeRecord changeRecord : changeResponse.Changes) {
							// The combined Asset and AssetTrust subjects are tested before Asset
							// alone, since a combined subject also contains Asset and would
							// otherwise take the plain asset branch.
							if((changeRecord.Subject.contains(ChangeSubject.Asset)) && (changeRecord.Subject.contains(ChangeSubject.AssetTrust))) {
								Log.d(this.getClass().getName(), "change: Asset & AssetTrust");
								if(changeRecord.Change.contains(ChangeNature.Association) && changeRecord.Change.contains(ChangeNature.Create)) {
									// RelatedIds holds the trust IDs; a missing asset row is
									// fetched before the association is written, so the link never
									// points at an absent asset.
									for(String assetTrustID : changeRecord.RelatedIds) {
										// check if asset record exists
										if(!AssetBL.assetRowExists(this._context, changeRecord.SubjectId)) {
											AssetBL.refreshAssetFromPlatform(this._context, changeRecord.SubjectId);
										}
										
										// create association record
										AssetTrustBL.assetTrustAssetUpsertLocal(this._context, changeRecord.SubjectId, assetTrustID);
									}
								} else if(changeRecord.Change.contains(ChangeNature.Association) && changeRecord.Change.contains(ChangeNature.Delete)) {
									for(String assetTrustID : changeRecord.RelatedIds) {
										// delete association record
										AssetTrustBL.assetTrustAssetDeleteLocal(this._context, changeRecord.SubjectId, assetTrustID);
									}
								}
								
								this.queueUIUpdate(SynchronizedItemType.METADATA);
							} else if((changeRecord.Subject.contains(ChangeSubject.Asset)) && (changeRecord.Subject.contains(ChangeSubject.Comment))) {
								Log.d(this.getClass().getName(), "change: Asset & Comment");
							} else if(changeRecord.Subject.contains(ChangeSubject.Asset)) {
								Log.d(this.getClass().getName(), "change: Asset");
		
								if(changeRecord.Change.contains(ChangeNature.Create)) {
									AssetBL.refreshAssetFromPlatform(this._context, changeRecord.SubjectId);
								}
								
								this.queueUIUpdate(SynchronizedItemType.METADATA);
							} else if(changeRecord.Subject.contains(ChangeSubject.ClientAgent)) {
								Log.d(this.getClass().getName(), "change: ClientAgent");
							} else if(changeRecord.Subject.contains(ChangeSubject.AssetTrust)) {
								Log.d(this.getClass().getName(), "change: AssetTrust");
								// Create and Update both refetch the whole trust; Delete removes
								// it locally.
								if((changeRecord.Change.contains(ChangeNature.Create)) || (changeRecord.Change.contains(ChangeNature.Update))) {
									AssetTrustBL.refreshTrustFromPlatform(this._context, changeRecord.SubjectId);
									this.queueUIUpdate(SynchronizedItemType.EVENT);
								} else if(changeRecord.Change.contains(ChangeNature.Delete)) {
									AssetTrustBL.deleteTrustLocal(this._context, changeRecord.SubjectId);
									this.queueUIUpdate(SynchronizedItemType.EVENT);
								}
							} else if(changeRecord.Subject.contains(ChangeSubject.Story)) {
								Log.d(this.getClass().getName(), "change: Story");
							} else {
								// Unknown subjects are skipped, so the watermark below still moves
								// past this record.
								Log.e(this.getClass().getName(), "change type not supported " + changeRecord.Subject.toString());
							}
							
							// set post-item watermark
							settings.edit().putString("setting_watermark", changeRecord.Watermark).commit();
						}
					}
				}
				
				// Idle back-off: starting at 15 s the interval goes 30, 60, 120, 240, 480, 960,
				// 1920, then 3840 and stays there, because doubling stops only once the value
				// reaches 3600 or more.
				if(!ClientBL.isAppInForeground(this._context) || (ReliveApplication.getSecondsSinceLastUIAction() >= 180)) {
					// sleep-interval increase logic for change check
					if(waitInterval < 3600) { waitInterval *= 2; }
					Log.d(this.getClass().getName(), new StringBuilder().append("upped sleep interval to ").append(waitInterval).toString());
				} else {
					waitInterval = 15;
				}
				
				// update last-active once per day, then sleep
				if(this.isAuthenticated()) {
					Calendar calendar = new GregorianCalendar();
					// Compares only the day of the month, so the last-active update is sent at
					// most once while that day number stays the same.
					if(ReliveApplication.ClientAgentUpdateDayLast != calendar.get(Calendar.DAY_OF_MONTH)) {
						ClientBL.updateLastActive(this._context);
						ReliveApplication.ClientAgentUpdateDayLast = calendar.get(Calendar.DAY_OF_MONTH);
					}
				}
				// Waits on the shared crud-check event with a timeout of waitInterval seconds
				// converted to milliseconds.
				ReliveApplication.ResetEventCrudCheck.wait(waitInterval * 1000);
			} catch(Exception ex) {
				Log.e(this.getClass().getName(), "crudCheck error", ex);
				// After any error the loop pauses one minute before retrying, rather than using
				// the back-off interval.
				ThreadUtility.sleep(60000);
			}
		}
	}

	/**
	 * Takes flags from the shared QueueFlags with a 60 s timeout and maps each known flag to a
	 * refresh; a null flag, None, or a signed-out user skips to the next poll.
	 */
	private void flagProcess() {
		while(true) { // service loop
			try {
				ClientMessageFlags clientMessageFlag = ReliveApplication.QueueFlags.poll(60, TimeUnit.SECONDS);
				if(!this.isAuthenticated() || (clientMessageFlag == null) || (clientMessageFlag == ClientMessageFlags.None)) { continue; }
				
				switch(clientMessageFlag) {
					case TrustAssetCount: ReliveApplication.ResetEventAssets.set(); break;
					case ClientAgent: ClientBL.refreshClients(this.getApplicationContext()); break;
					case ClientTrust:
						AssetTrustBL.refreshTrustsFromPlatform(this.getApplicationContext());
						this.queueUIUpdate(SynchronizedItemType.EVENT);
						break;
					default:
				}
			} catch(Exception ex) {
				Log.e(this.getClass().getName(), "flagProcess error", ex);
				ThreadUtility.sleep(60000);
			}
		}
	}
	
	/**
	 * Full download over every stored trust key, paging each trust until HasMore is false; every
	 * asset is upserted and queued twice for download, once as thumbnail and once as full image.
	 */
	private void downloadAssets() throws Exception {
		ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(this._context);
		PhotoAsset01 asset;
		ArrayList<String> listKey = databaseAdapter.assetTrustGetKeyList(false);
		String assetTrustID;
		ArrayList<String> listAssetID = null;
		// Collects every asset ID seen across all trusts, so the final clean step knows which
		// local assets are still on the server.
		ArrayList<String> listAssetIDAll = new ArrayList<String>();
		int offset;
		String filename;
		boolean thumbEnqueued = false;
		
		for(int i=0; i < listKey.size(); i++) {
			offset = 0;
			assetTrustID = listKey.get(i);
			
			while(true) {
				Log.i(this.getClass().getName(), "download for assetTrustID " + assetTrustID + ", offset " + offset);
				listAssetID = new ArrayList<String>();
				
				// Checked before every page request, so signing out stops the download between
				// pages.
				if(!this.isAuthenticated()) { return; }
				GetAssetListResponse response = APIClient.assetsGet(this._context, ReliveApplication.UserID, assetTrustID, PAGE_SIZE, offset);
				if(response.Assets == null) { throw new Exception("no asset list for assetTrustID " + assetTrustID + ": " + response.Error); }
				
				try {
					databaseAdapter.beginTransaction();
					for(int j=0; j < response.Assets.size(); j++) {
						asset = (PhotoAsset01) response.Assets.get(j);
						listAssetID.add(asset.Id);
						listAssetIDAll.add(asset.Id);
						if(!thumbEnqueued) { ThumbLoaderUtility.Enqueue(this._context, asset); thumbEnqueued = true; }
						filename = AssetBL.getFilename(this._context, asset.Id, false);
						
						// check if locally created
						if(this.getApplicationContext().getSharedPreferences("relivePreferences1", MODE_PRIVATE).getString("client_agent_id", "").equals(asset.OriginClientId)) {
							// For assets this device created, the stored filename is the original
							// path on the device. For example, a container path of /sdcard/DCIM
							// and an original name of a.jpg give /sdcard/DCIM/a.jpg.
							if(asset.OriginContainer != null) {
								filename = asset.OriginContainer.Path.toString();
								if(!filename.endsWith("/")) { filename += "/"; }
								filename += asset.OriginalName;
							}
						}
						
						// The database adapter passed in is the one holding the open transaction,
						// so all upserts of a page commit together.
						AssetBL.assetUpsert(databaseAdapter, filename, asset, assetTrustID, false, !thumbEnqueued);
						// Queues both the thumbnail (true) and the full image (false) for
						// downloadImages.
						databaseAdapter.addDownloadQueueAsset(asset.Id, true);
						databaseAdapter.addDownloadQueueAsset(asset.Id, false);
					}
					
					// check if authenticated
					if(!this.isAuthenticated()) { return; }
					
					// A return above skips this call while the finally still ends the transaction,
					// so the page is not marked successful once the user has signed out.
					databaseAdapter.setTransactionSuccessful();
				} finally {
					databaseAdapter.endTransaction();
				}
				
				if(listAssetID.size() > 0) {
					this._resetEventDownload.set();
					// Only the first page of each trust triggers a metadata refresh mid-download;
					// the rest wait for the final one.
					if(offset == 0) { // post-download-update to UI
						this.queueUIUpdate(SynchronizedItemType.METADATA);
					}
					
					// check if authenticated
					if(!this.isAuthenticated()) { return; }
				}
				
				if(!response.HasMore) { break; }
				offset += PAGE_SIZE;
			}
		}
		
		// clean-up
		if(listAssetIDAll.size() > 0) {
			// check if authenticated
			if(!this.isAuthenticated()) { return; }
			// Runs only when at least one asset was listed, so an empty server response never
			// reaches clean with an empty list.
			AssetBL.clean(this._context, listAssetIDAll);
			// Wakes the inclusion worker so queued inclusion flags are pushed after the asset set
			// changes.
			ReliveApplication.ResetEventInclusion.set();
		}

		this.queueUIUpdate(SynchronizedItemType.METADATA);
	}
	
	/**
	 * Same paging and upsert steps as downloadAssets, but for one trust, with no sign-in check
	 * before each request, no cleanup, and a thumbnail UI update after each page.
	 */
	private void downloadAssetsForTrust(String assetTrustID) throws Exception {
		int offset = 0;
		String filename;
		ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(this._context);
		PhotoAsset01 asset;
		boolean thumbEnqueued = false;
		
		while(true) {
			GetAssetListResponse response = APIClient.assetsGet(this._context, ReliveApplication.UserID, assetTrustID, PAGE_SIZE, offset);
			if(response.Assets == null) { throw new Exception("no asset list for assetTrustID " + assetTrustID + ": " + response.Error); }
		
			try {
				databaseAdapter.beginTransaction();
				for(int j=0; j < response.Assets.size(); j++) {
					asset = (PhotoAsset01) response.Assets.get(j);
					if(!thumbEnqueued) { ThumbLoaderUtility.Enqueue(this._context, asset); thumbEnqueued = true; }
					filename = AssetBL.getFilename(this._context, asset.Id, false);
					
					// check if locally created
					if(this.getApplicationContext().getSharedPreferences("relivePreferences1", MODE_PRIVATE).getString("client_agent_id", "").equals(asset.OriginClientId)) {
						if(asset.OriginContainer != null) {
							filename = asset.OriginContainer.Path.toString();
							if(!filename.endsWith("/")) { filename += "/"; }
							filename += asset.OriginalName;
						}
					}
					
					AssetBL.assetUpsert(databaseAdapter, filename, asset, assetTrustID, false, !thumbEnqueued);
					databaseAdapter.addDownloadQueueAsset(asset.Id, true);
					databaseAdapter.addDownloadQueueAsset(asset.Id, false);
				}
				
				// Queued inside the transaction, before the commit, so the UI may refresh before
				// this page's rows are visible.
				this.queueUIUpdate(SynchronizedItemType.IMAGE_THUMB);
				
				// check if authenticated
				if(!this.isAuthenticated()) { return; }

				databaseAdapter.setTransactionSuccessful();
			} finally {
				databaseAdapter.endTransaction();
			}

			if(!response.HasMore) { return; }
			offset += PAGE_SIZE;
		}
	}
	
	/**
	 * Scans the device media store for JPEGs and imports them; waits 3 s between passes in the
	 * foreground and 5 minutes in the background.
	 */
	private void importLocal() {
		while(true) {
			if(this.isAuthenticated()) {
				if(!ReliveApplication.SkipLocalImport) {
					try {
						// only jpeg images larger than 20kb
						final String[] projection = { Media._ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_TAKEN, Media.DATA, Media.LATITUDE, Media.LONGITUDE };
						// Selects rows over 20480 bytes whose path matches '%.jp%g', which covers
						// .jpg and .jpeg, newest first by date taken.
						CursorHelper cursorSourceImageList = new CursorHelper(this._context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, Media.SIZE + " > ? and " + Media.DATA + " like '%.jp%g'", new String[] { Integer.toString(20480) }, Media.DATE_TAKEN + " desc"));
		
						if(cursorSourceImageList != null) {
							try {
								if(cursorSourceImageList.moveToNext()) {
									do {	
										// import
										if(AssetBL.importAssetFromLibrary(this._context, cursorSourceImageList) != null) { this._isImporting = true; }
									} while(cursorSourceImageList.moveToNext());
								}
							} finally {
								cursorSourceImageList.close();
							}
						} else { 
							Log.d(this.getClass().getName(), "unable to enumerate local images");
						}
						
						// check if any imports were made
						if(this._isImporting) { this._isImporting = false; ReliveApplication.ResetEventSynchronization.set(); }
					} catch(Exception ex) {
						Log.e(this.getClass().getName(), "unable to import local", ex);
					}
				}
			}
			
			// The foreground check decides the wait: 3000 ms while the app is in front, 300000 ms
			// otherwise.
			if(ClientBL.isAppInForeground(this._context)) { ReliveApplication.ResetEventImport.wait(3000); } else { ReliveApplication.ResetEventImport.wait(300000); }
		}
	}
	
	/**
	 * Uploads queued local images one at a time, waiting up to 10 minutes or until
	 * ResetEventUpload is set before each drain.
	 */
	private void upload() {
		while(true) {
			ReliveApplication.ResetEventUpload.wait(600000);
			
			try {
				if(this.isAuthenticated()) {
					ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(this._context);
					String assetTrustID;
					
					while(true) {
						// A fresh cursor is taken per item, so the loop ends once the queue
						// returns no row.
						Cursor cursor = databaseAdapter.getNextUploadQueueAsset();
						try {
							if(!cursor.moveToNext()) { ReliveApplication.setStatusNone(""); break; }
							// Columns by position: 0 local asset ID, 2 file path, 3 creation time
							// in milliseconds, 4 bucket name, 5 trust ID; column 1 is read but not
							// used.
							String assetIDOriginal = cursor.getString(0);
							cursor.getString(1);
							String filepath = cursor.getString(2);
							Date created = new Date(cursor.getLong(3));
							String bucket = cursor.getString(4);
							assetTrustID = cursor.getString(5);
							Uri source = Uri.parse("file://" + filepath);
							
							Log.i(this.getClass().getName(), "upload assetIDOriginal " + assetIDOriginal);
							
							// check if source image still exists
							File file = new File(source.getPath());
							// A source file deleted from the device drops both its queue row and
							// its local asset instead of being uploaded.
							if(!file.exists()) {
								// delete asset
								databaseAdapter.deleteUploadQueueAsset(assetIDOriginal);
								databaseAdapter.deleteAsset(assetIDOriginal);
								continue;
							}
							
							ReliveApplication.setStatusNone("syncing pictures");
							Log.i(this.getClass().getName(), String.format("upload %s", filepath));

							DeferredOperationResponse response = APIClient.assetUpload(this._context, ReliveApplication.UserID, source, bucket, this.getSuggestedHierarchy(source), filepath, created, assetTrustID);
							// On success the server's TrackingId replaces the local ID in the
							// asset row, in pending inclusion records and in both cached file
							// names, so later lookups by server ID find them.
							if(response.Status.contains(ResponseStatus.Success)) {
								// success
								databaseAdapter.deleteUploadQueueAsset(assetIDOriginal);
								AssetBL.assetUpdateId(databaseAdapter, source.toString(), response.TrackingId);
								AssetTrustBL.trustInclusionUpdateAssetID(this._context, assetIDOriginal, response.TrackingId);
								this.renameCacheFile(assetIDOriginal, response.TrackingId, true);
								this.renameCacheFile(assetIDOriginal, response.TrackingId, false);
							}
							// The client message is handed on whether or not the upload succeeded.
							ReliveApplication.ProcessClientMessage(response.ClientMessage);
						} finally {
							cursor.close();
						}
					}
					
					ReliveApplication.setStatusNone("syncing pictures");
				}
			} catch(Exception ex) {
				Log.e(this.getClass().getName(), "unable to upload", ex);
				ThreadUtility.sleep(300000);
			}
		}
	}
	
	/**
	 * Pushes queued asset-in-trust inclusion flags to the server, waiting up to 10 minutes or
	 * until ResetEventInclusion is set.
	 */
	private void inclusion() {
		while(true) {
			ReliveApplication.ResetEventInclusion.wait(600000);
			
			try {
				if(this.isAuthenticated()) {
					ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(this._context);
					
					while(true) {
						Cursor cursor = databaseAdapter.trustInclusionQueueGetNext();
						try {
							if(!cursor.moveToNext()) { break; }
							String assetID = cursor.getString(0);
							String assetTrustID = cursor.getString(1);
							// Column 2 stores the flag as an integer; only 1 means included.
							boolean isIncluded = (cursor.getInt(2) == 1) ? true : false;
							
							// make service call
							ServiceResponse response = APIClient.trustInclusionSet(this._context, assetID, assetTrustID, isIncluded);
							// A row is deleted on success or on an error naming a missing trust
							// key; any other error throws, leaving the row for the next pass after
							// a 5-minute pause.
							if(response.Status.contains(ResponseStatus.Success)) {
								databaseAdapter.trustInclusionQueueDelete(assetID, assetTrustID, isIncluded);
							} else if(response.Error.contains("trust found using key")) {
								// corrupt, remove inclusion flag
								databaseAdapter.trustInclusionQueueDelete(assetID, assetTrustID, isIncluded);
								Log.e(this.getClass().getName(), response.Error);
							} else {
								throw new Exception("bad service response: " + response.Error);
							}
						} finally {
							cursor.close();
						}
					}
				}
			} catch(Exception ex) {
				Log.e(this.getClass().getName(), "unable to upload", ex);
				ThreadUtility.sleep(300000);
			}
		}
	}

	/**
	 * Downloads queued thumbnail and full images to the local cache in batches, removing queue
	 * rows as images land.
	 */
	private void downloadImages() {
		String filename;
		String assetID;
		String url;
		boolean isThumb;
		int offset = 0;
		
		while(true) {
			// only work if authenticated
			if(this.isAuthenticated()) {
				try {
					ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(this._context);
					
					while(true) {
						// Reset per batch; counts images that are on disk after this pass, whether
						// newly downloaded or already cached.
						offset = 0;
						Cursor cursor = databaseAdapter.getNextDownloadQueueAsset();
						try {
							ArrayList<String> listAssetIDFull = new ArrayList<String>();
							ArrayList<String> listAssetIDThumb = new ArrayList<String>();
							String urlFull, urlThumb;
							
							// do until no more
							while(cursor.moveToNext()) {
								// Columns by position: 0 asset ID, 2 thumbnail URL, 3 full URL, 4
								// a thumbnail flag stored as 1 or 0.
								assetID = cursor.getString(0);
								urlThumb = cursor.getString(2);
								urlFull = cursor.getString(3);
								isThumb = (cursor.getInt(4) == 1) ? true : false;
								
								// cache image locally
								filename = AssetBL.getFilename(this._context, assetID, isThumb);
								
								// check if exists
								File file = new File(filename);
								// An image already on disk is not fetched again, but its queue row
								// is still deleted. One that fails to download keeps its row and
								// is not counted.
								if(!file.exists()) {
									url = isThumb ? urlThumb : urlFull;
									if(!this.cacheImage(assetID, url, filename)) { continue; }
								}
								
								// The flush check below runs before offset grows, so queue rows
								// are deleted after the 1st image, then after the 6th, 11th and so
								// on, and the rest after the loop.
								if(isThumb) { listAssetIDThumb.add(assetID); } else { listAssetIDFull.add(assetID); }
								
								// check if to update db
								if((offset % 5) == 0) {
									// update db delete queue record
									if(this.isAuthenticated()) {
										databaseAdapter.deleteDownloadQueueAsset(listAssetIDFull, listAssetIDThumb);
										listAssetIDFull.clear();
										listAssetIDThumb.clear();
										
										this.queueUIUpdate(SynchronizedItemType.IMAGE_THUMB);
									} else { break; }
								}
								
								// A break here on sign-out leaves IDs in the lists, so the
								// after-loop check also sees sign-out and leaves the outer loop.
								offset++;
							}
							
							// A batch with nothing downloaded means the download queue is drained,
							// or holds only images that failed, which wait for the next pass.
							if(offset == 0) { break; }
							
							// check on last
							if((listAssetIDFull.size() > 0) || (listAssetIDThumb.size() > 0)) {
								// check if authenticated
								if(this.isAuthenticated()) {
									databaseAdapter.deleteDownloadQueueAsset(listAssetIDFull, listAssetIDThumb);
									this.queueUIUpdate(SynchronizedItemType.IMAGE_THUMB);
								} else { break; }
							}
						} finally {
							cursor.close();
						}
					}
				} catch(Exception ex) {
					Log.e(this.getClass().getName(), "image download error", ex);
				}
			}
		
			// The 60 s wait is cut short when downloadAssets sets this event after queueing new
			// rows.
			this._resetEventDownload.wait(60000);
		}
	}
	
	/**
	 * Processes every pending story share until the next queue ID is null, then waits up to 10
	 * minutes or until ResetEventShare is set.
	 */
	private void share() {
		while(true) {
			try {
				if(this.isAuthenticated()) {
					String storyShareQueueID = StoryBL.getNextStoryShareQueueID(this._context);
					while(storyShareQueueID != null) {
						Log.i(this.getClass().getName(), "storyShareQueueID " + storyShareQueueID);
						StoryBL.processShare(this._context, storyShareQueueID);
						storyShareQueueID = StoryBL.getNextStoryShareQueueID(this._context);
					}
				}
			} catch(Exception ex) {
				Log.e(this.getClass().getName(), "share error", ex);
			}
		
			ReliveApplication.ResetEventShare.wait(600000);
		}
	}
	
	/**
	 * Adds a type only if it is not already pending, so many updates of one type before updateUI
	 * runs collapse into one notification.
	 */
	private void queueUIUpdate(SynchronizedItemType synchronizedItemType) {
		if(!this._queueSynchronizedItemType.contains(synchronizedItemType)) {
			this._queueSynchronizedItemType.add(synchronizedItemType);
		}
	}
	
	/**
	 * Sends one pending notification at a time and pauses 2 s after each, so the UI gets at most
	 * one notification every 2 s; types queued meanwhile collapse into one entry each.
	 */
	private void updateUI() {
		while(true) {
			try {
				SynchronizedItemType synchronizedItemType = this._queueSynchronizedItemType.poll(60, TimeUnit.SECONDS);
				if(synchronizedItemType == null) { continue; }
				
				ReliveApplication.itemSynchronized(synchronizedItemType, null);
				ThreadUtility.sleep(2000);
			} catch(Exception ex) {
				Log.e(this.getClass().getName(), "updateUI error", ex);
			}
		}
	}

	/**
	 * Runs auto-contribution when signed in, then waits up to an hour, or less if
	 * ResetEventAutoContribute is set.
	 */
	private void autoContribute() {
		while(true) {
			try {
				if(this.isAuthenticated()) {
					AssetTrustBL.autoContribute(this._context);
				}
			} catch(Exception ex) {
				Log.e(this.getClass().getName(), "share error", ex);
			}
		
			ReliveApplication.ResetEventAutoContribute.wait(3600000);
		}
	}
	
	/**
	 * Builds the folder path sent with an upload: the path relative to DCIM, or to Download or
	 * Pictures with that folder name kept in front, without the file name or edge slashes.
	 */
	private String getSuggestedHierarchy(Uri source) {
		String pathBase = Environment.getExternalStorageDirectory().getAbsolutePath();
		String pathDCIM = pathBase + "/DCIM";
		String pathDownloads = pathBase + "/Download";
		String pathPictures = pathBase + "/Pictures";
		
		String suggestedHierarchy;
		source.getPath();
		String filename = source.getPath();
		
		// Prefixes match case-insensitively. With base /sdcard, /sdcard/DCIM/Camera/a.jpg leaves
		// /Camera/a.jpg, drops a.jpg to /Camera/, and ends as Camera; /sdcard/Download/a.jpg ends
		// as Download.
		if(filename.toLowerCase().indexOf(pathDCIM.toLowerCase()) == 0) {
			suggestedHierarchy = source.getPath().substring(pathDCIM.length());
		} else if(filename.toLowerCase().indexOf(pathDownloads.toLowerCase()) == 0) {
			suggestedHierarchy = "Download" + source.getPath().substring(pathDownloads.length());
		} else if(filename.toLowerCase().indexOf(pathPictures.toLowerCase()) == 0) {
			suggestedHierarchy = "Pictures" + source.getPath().substring(pathPictures.length());
		} else {
			suggestedHierarchy = source.getPath();
		}
		
		// remove filename
		suggestedHierarchy = suggestedHierarchy.substring(0, suggestedHierarchy.length() - source.getLastPathSegment().length());
		
		// remove trailing/leading slash
		if(suggestedHierarchy.indexOf("/") == 0) { suggestedHierarchy = suggestedHierarchy.substring(1); }
		if(suggestedHierarchy.endsWith("/")) { suggestedHierarchy = suggestedHierarchy.substring(0, suggestedHierarchy.length() - 1); }
		
		// A file directly under DCIM gives an empty string, since only the leading slash remains
		// after the file name is removed.
		return suggestedHierarchy;
	}
	
	/**
	 * Streams a URL into a file beside the given one in 1 KB chunks, and renames it to the given
	 * name once whole, so a reader never meets a partly written image. On an error the partial
	 * file is deleted and false is returned. Each stream is closed separately so one failed close
	 * does not skip the other.
	 */
	private boolean cacheImage(String assetID, String url, String filename) {
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		// Data is written to the .part file first; only a finished file gets the real name.
		File filePart = new File(filename + ".part");
		
		try {
			is = APIClient.getData(this._context, url);
			fileOutputStream = new FileOutputStream(filePart);
		
			int nRead;
			byte[] data = new byte[1024];
			while ((nRead = is.read(data, 0, data.length)) != -1) {
				fileOutputStream.write(data, 0, nRead);
			}
		} catch(Exception ex) {
			filePart.delete();
			return false;
		} finally {
			try { if(fileOutputStream != null) { fileOutputStream.close(); } } catch(Exception ex) { }
			try { if(is != null) { is.close(); } } catch(Exception ex) { }
		}
		// The rename result is the return value, so a failed rename also reports false and
		// downloadImages keeps that queue row for a later pass.
		return filePart.renameTo(new File(filename));
	}
	
	// returns local filename
	private String cacheAsset(AssetBase asset) {
		// Reads the asset's whole image into memory, caches a main bitmap, then builds a thumbnail
		// from the cached file; returns the main file name, or null if any step throws.
		InputStream is;
		String filename;
		Bitmap bitmap;
		Bitmap thumb;
		int size;
		
		try {
			is = APIClient.getData(this._context, asset.Path.toString());
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
			int nRead;
			byte[] data = new byte[1024];
			while ((nRead = is.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			buffer.flush();
			
			// prepare main
			bitmap = ImageUtility.createBitmap(null, buffer.toByteArray(), 900, 900);
			// The returned name is reused below to read the main image back from disk for the
			// thumbnail.
			filename = AssetBL.cacheBitmap(this._context, asset.Id, false, bitmap);
			bitmap.recycle();
			
			// prepare thumb
			size = (int) (100 * this._context.getResources().getDisplayMetrics().density);
			// The thumbnail size is 100 density-independent pixels in real pixels; at density 2.0
			// that is 200.
			bitmap = ImageUtility.createBitmap(filename, null, size, size);
			thumb = ImageUtility.createThumb(bitmap, size);
			bitmap.recycle();
			AssetBL.cacheBitmap(this._context, asset.Id, true, thumb);
			thumb.recycle();
		} catch(Exception ex) {
			// Any failure in downloading, decoding or caching yields null rather than an
			// exception.
			filename = null;
		}
		
		return filename;
	}
	
	/**
	 * Moves a cached file from its local-ID name to its server-ID name after an upload. A missing
	 * file is skipped, and errors are only logged so the upload loop goes on.
	 */
	private void renameCacheFile(String assetIDLocal, String assetID, boolean isThumb) {
		try {
			// rename cache file
			File file = new File(AssetBL.getFilename(this._context, assetIDLocal, isThumb));
			// The file is checked for existence first, so an image with no cached thumbnail or
			// full file is passed over without an error.
			if(file.exists()) { file.renameTo(new File(AssetBL.getFilename(this._context, assetID, isThumb))); }
		} catch(Exception ex) {
			Log.e(this.getClass().getName(), "unable to rename cache file (" + assetIDLocal + ", " + assetID + ", " + isThumb + ")", ex);
		}
	}
}
