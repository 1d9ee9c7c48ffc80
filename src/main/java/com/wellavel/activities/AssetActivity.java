/*
 * Full-screen swipe viewer over the shared asset list held in ReliveApplication, with like,
 * comment and remove actions for the asset on screen. The first resume builds one page per asset
 * and scrolls to the one whose Id matches AssetIDCurrent. Each page change frees the previous
 * bitmap, updates _assetCurrent and the global current id, then renders: date, owner name from a
 * background database read, comment and like counts from CommentLoadTask, and the image either
 * synchronously or through AssetLoadTask. Like taps send a toggling VoteTask, and a successful
 * vote reloads the comments. That reload stores ObjectCommentDetail globally so the next tap knows
 * whether the asset is already liked.
 */
package com.wellavel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.CommentListResponse;
import com.wellavel.api.ObjectCommentDetail;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.ResponseStatus;
import com.wellavel.api.ServiceResponse;
import com.wellavel.api.VoteStatus;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.VoteBL;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.listeners.OnHeaderButtonClickListener;
import com.wellavel.task.AssetLoadTask;
import com.wellavel.task.CommentLoadTask;
import com.wellavel.task.VoteTask;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class AssetActivity extends ActivityBase implements CommentLoadTask.ICommentLoadCallback, VoteTask.IVoteCallback {
	private SwipeView _swipeView = null;
	/**
	 * Asset shown on the current page; the like, comment and remove actions and the background
	 * tasks all act on it, so it must be set before any of them runs.
	 */
	private PhotoAsset01 _assetCurrent = null;
	/**
	 * Overwritten for each page built in onResume, so after the loop it refers only to the last
	 * page's check icon.
	 */
	private ImageView _imageViewCheck = null;
	private RelativeLayout _layoutMetadata = null;
	private TextView _lblTakenBy = null;
	private TextView _lblDate = null;
	private ProgressBar _progressBarComments = null;
	private RelativeLayout _layoutLike = null;
	private ImageView _imgLike = null;
	private TextView _lblCountLike = null;
	private RelativeLayout _layoutComment = null;
	private ImageView _imgComment = null;
	private TextView _lblCountComment = null;	
	private RelativeLayout _layoutDelete = null;
	private ImageView _imgDelete = null;
	private ImageView _imgHeart = null;
	private int _pageNum = 0;
	/**
	 * Bitmap of the page on screen; it is recycled when the page changes and in onDestroy.
	 */
	private Bitmap _bitmap = null;
	/**
	 * Stays null when the extra is absent; AssetRemoveTask passes it to the removal queue as is.
	 */
	private String _assetTrustID = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.asset);
		Bundle extras = getIntent().getExtras();
		if(extras.containsKey("bundlekey_assettrustid")){
			_assetTrustID = extras.getString("bundlekey_assettrustid");
		}
		HeaderView header = getHeaderView();
		header.setHeaderButtonLeft(null);
		_swipeView = (SwipeView) findViewById(R.id.swipeView);
		_layoutMetadata = (RelativeLayout) findViewById(R.id.layoutMetadata);
		_lblTakenBy = (TextView) findViewById(R.id.lblTakenBy);
		_lblDate = (TextView) findViewById(R.id.lblDate);
		_progressBarComments = (ProgressBar) findViewById(R.id.progressBarComments);
		_layoutLike = (RelativeLayout) findViewById(R.id.layoutLike);
		_imgLike = (ImageView) findViewById(R.id.imgLike);
		_lblCountLike = (TextView) findViewById(R.id.lblCountLike);
		_layoutComment = (RelativeLayout) findViewById(R.id.layoutComment);
		_imgComment = (ImageView) findViewById(R.id.imgComment);
		_lblCountComment = (TextView) findViewById(R.id.lblCountComment);
		_imgHeart = (ImageView) findViewById(R.id.imgHeart);
		_imgHeart.setVisibility(View.GONE);
		_layoutDelete = (RelativeLayout) findViewById(R.id.layoutDelete);
		_imgDelete = (ImageView) findViewById(R.id.imgDelete);
        // enable haptic feedback        
		_swipeView.setHapticFeedbackEnabled(true);
		// Page changes drive all rendering after the first page; see SwipeImageLoader.
		_swipeView.setOnPageChangedListener(new SwipeImageLoader());
        _imgLike.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);                
                Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);                
                // When the fade-in ends, a fresh fade-out is started on the heart so the marker
                // appears briefly and then fades.
                animationFadeIn.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                        _imgHeart.setAnimation(animationFadeOut);
                        _imgHeart.startAnimation(animationFadeOut);
                        
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    @Override
                    public void onAnimationStart(Animation animation) {                        
                    }});
                animationFadeOut.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {                        
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    @Override
                    public void onAnimationStart(Animation animation) {                        
                    }});                
                //Begin with presetting the animation based on our current state
                if(VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail)){
                    _imgHeart.setImageDrawable(AssetActivity.this.getResources().getDrawable(R.drawable.unlikemarker));
                }
                else{
                    _imgHeart.setImageDrawable(AssetActivity.this.getResources().getDrawable(R.drawable.likemarker));
                }
                vote();                
                _imgHeart.setAnimation(animationFadeIn);
                _imgHeart.setVisibility(View.VISIBLE);
                _imgHeart.startAnimation(animationFadeIn);
                _imgHeart.setVisibility(View.INVISIBLE);
                
            }});
        _imgComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Only the current asset's Id is passed, under the key the comment screen reads;
				// _assetCurrent must already be set.
				b.putString("bundlekey_assetid", _assetCurrent.Id);
				Intent commentActivity = new Intent(getApplicationContext(), CommentActivity.class);
				commentActivity.putExtras(b);				
				startActivity(commentActivity);
			}});
        _imgDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				removeAsset();
			}});
	}
	/**
	 * Asks for confirmation in a dialog that can't be dismissed by back or by touching outside.
	 * Yes shows the progress dialog and starts AssetRemoveTask for the asset current at that
	 * moment; No only closes the dialog.
	 */
	private void removeAsset(){
		// confirm
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to remove thic picture from event?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   showProgressDialog();
		        	   new AssetRemoveTask(getApplicationContext(), _assetCurrent).execute();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();        		
	}
	@Override
	public void onDestroy(){
		// Frees the last shown bitmap; page changes recycle earlier ones.
		super.onDestroy();
		if(_bitmap != null){
			_bitmap.recycle();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
        // The header's right button switches ShareMode on, and Cancel switches it off. Each
        // handler calls onResume again so the header is rebuilt for the new mode. Because the
        // pages exist by then, that re-run only reloads the comments.
        if(!ReliveApplication.ShareMode){
            this.getHeaderView().setOnHeaderButtonRightClickListener(new OnHeaderButtonClickListener(){
                @Override
                public void onHeaderButtonClicked(String tag) {
                    ReliveApplication.ShareMode = true;
                    onResume();
                }});
        }
        else{
            this.getHeaderView().setHeaderButtonRight(null);	
            this.getHeaderView().setHeaderButtonRightPlain("Cancel");
            this.getHeaderView().setOnHeaderButtonRightPlainClickListener(new OnHeaderButtonClickListener(){
                @Override
                public void onHeaderButtonClicked(String tag) {
                    getHeaderView().setHeaderButtonRightPlain(null);
                    ReliveApplication.ShareMode = false;
                    onResume();                    
                }});
        }		
		// The pages are built on the first resume only; a later one (back from the comments) reloads the counts.
		if(_swipeView.getChildContainer().getChildCount() > 0){
			loadComments();
			return;
		}
		// Builds one page per asset in list order. Child 0 of each page is the image and child 1
		// is the check icon; SwipeImageLoader relies on those indexes.
		for (int i = 0; i < ReliveApplication.ListAsset.size(); i++) {
			RelativeLayout layoutImage = new RelativeLayout(this);
			layoutImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));			
			
			ImageView imageViewMedium = new ImageView(AssetActivity.this);
			imageViewMedium.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
			layoutImage.addView(imageViewMedium);

			_imageViewCheck = new ImageView(AssetActivity.this);
			_imageViewCheck.setImageDrawable(getResources().getDrawable(R.drawable.icon_check));
			_imageViewCheck.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The check icon is fixed at 30 by 30 pixels, 30 in from the top-left corner, and
            // starts invisible.
            lp.width = 30;
            lp.height = 30;
            lp.setMargins(30, 30, 0, 0);
            _imageViewCheck.setLayoutParams(lp);
			
			layoutImage.addView(_imageViewCheck);

			_swipeView.addView(layoutImage);
			// Matches the asset the caller selected by Id. Only when it sits at index 0 is
			// renderAsset called here; for other indexes this loop makes no render call.
			if(ReliveApplication.ListAsset.get(i).Id.equals(ReliveApplication.AssetIDCurrent)){						
				_assetCurrent = ReliveApplication.ListAsset.get(i);	
				setTitleCount(i);
				_swipeView.scrollToPage(i);				
				if(i == 0){
					// loading first display
					renderAsset(i, imageViewMedium, _imageViewCheck);
				}
			}			
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A child screen returning RESULTCODE_FINISH closes this viewer too.
        if(resultCode == ReliveApplication.RESULTCODE_FINISH){
                this.finish();
        }
    }	
	/**
	 * Removes an asset by placing it, as a one-item list, into the inclusion queue for
	 * _assetTrustID with null as the third argument. Errors are only logged, and onPostExecute
	 * dismisses the progress dialog and finishes the activity either way.
	 */
	public class AssetRemoveTask extends AsyncTask<Void, Void, Void>{
		private Context _context = null;
		private PhotoAsset01 _asset;
		public AssetRemoveTask(Context context, PhotoAsset01 asset){
			_context = context;
			_asset = asset;
		}
		@Override
		protected Void doInBackground(Void... voids) {
			try{
				ArrayList<PhotoAsset01> listAsset = new ArrayList<PhotoAsset01>();
				listAsset.add(_asset);
				AssetTrustBL.enqueueInclusionAssets(_context, _assetTrustID, null, listAsset);
			}
			catch(Exception ex){
				Log.d(this.getClass().getName(), "AssetRemoveTask error", ex);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void res){
			dismissProgressDialog();
			AssetActivity.this.finish();
		}
	}
	/**
	 * Converts the zero-based page to a one-based title; page 2 of a 5-asset list reads "3 of 5".
	 */
	private void setTitleCount(int pageNum) {
			this.getHeaderView().setTitle(
					String.format("%d of %d", pageNum + 1, ReliveApplication.ListAsset.size()));    
	}
	/**
	 * On each swipe, the old page's image is detached before the shared bitmap is recycled, so the
	 * view never holds a recycled bitmap. The new page's views are then fetched by child index (0
	 * image, 1 check). _assetCurrent and the global current id are updated before renderAsset,
	 * which reads _assetCurrent.
	 */
	private class SwipeImageLoader implements SwipeView.OnPageChangedListener {
        @Override
        public void onPageChanged(int oldPage, int newPage) {
        	setTitleCount(newPage);        	
            _pageNum = newPage;    		
            ImageView imageViewMedium = (ImageView) ((RelativeLayout) _swipeView.getChildContainer().getChildAt(oldPage)).getChildAt(0);
            imageViewMedium.setImageBitmap(null);
            if(_bitmap != null){
            	_bitmap.recycle();
            	_bitmap = null;
            }            
            imageViewMedium = (ImageView) ((RelativeLayout) _swipeView.getChildContainer().getChildAt(newPage)).getChildAt(0);
            ImageView imageViewCheck = (ImageView) ((RelativeLayout) _swipeView.getChildContainer().getChildAt(newPage)).getChildAt(1);
            try{
                PhotoAsset01 asset = ReliveApplication.ListAsset.get(newPage);
                _assetCurrent = asset;
                ReliveApplication.AssetIDCurrent = asset.Id;
            	renderAsset(newPage, imageViewMedium, imageViewCheck);
            }
            catch(Exception ex){
                Log.e(this.getClass().getName(), "onPageChanged error", ex);
            }
        }
    }
	/**
	 * Toggles the vote: an asset the stored detail marks as liked by me is sent VoteStatus.None,
	 * any other asset is sent Like.
	 */
	private void vote() {
		new VoteTask(this, _assetCurrent.Id, VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail) ?
                VoteStatus.None :
                VoteStatus.Like).execute();
	}
	@Override
	public void voted(ServiceResponse response) {
		// Comments are reloaded only when Status contains Success. That reload refreshes the
		// stored detail and the like count and icon. A failed call (null) reloads nothing.
		if(response != null && response.Status.contains(ResponseStatus.Success)){
			loadComments();
	    }
	}
	/**
	 * Hides the like and comment areas until results arrive. With no asset or no owner id, no load
	 * starts: the spinner is hidden and both areas stay hidden. Otherwise CommentLoadTask calls
	 * back into commentsLoaded.
	 */
	private void loadComments(){
		_layoutLike.setVisibility(View.INVISIBLE);
		_layoutComment.setVisibility(View.INVISIBLE);
		if(_assetCurrent == null || _assetCurrent.OwnerId == null){
			_progressBarComments.setVisibility(View.GONE);			
		}
		else{
			_progressBarComments.setVisibility(View.VISIBLE);
			new CommentLoadTask(this, _assetCurrent.Id).execute();			
		}
	}
	@Override
	public void commentsLoaded(CommentListResponse commentListResponse) {
		if(commentListResponse != null){
	        // A usable result is exactly one item of type ObjectCommentDetail; it becomes the
	        // global detail read by the like button and vote().
	        if(commentListResponse.Comments.size() == 1 && commentListResponse.Comments.get(0) instanceof ObjectCommentDetail){
	        	ObjectCommentDetail commentObjectDetail = (ObjectCommentDetail) commentListResponse.Comments.get(0);
	        	ReliveApplication.ObjectCommentDetail = commentObjectDetail;
	        	// The comment count and highlighted icon appear only when there is at least one
	        	// text; zero texts leave the label blank.
	        	if(commentObjectDetail.Texts.size() > 0){
	        		_lblCountComment.setText(Integer.toString(commentObjectDetail.Texts.size()));	        		
	      		    _imgComment.setImageDrawable(getResources().getDrawable(R.drawable.lgcommenton));
	        	}
	        	else{
	        		_lblCountComment.setText("");
	      		    _imgComment.setImageDrawable(getResources().getDrawable(R.drawable.lgcommenticon));
		        	
	        	}
	        	if(commentObjectDetail.Votes.size() <= 0 && !VoteBL.isLikedByMe(commentObjectDetail)){
	        		_lblCountLike.setText("");	        		
	        	}
	        	else{
	        		_lblCountLike.setText(Integer.toString(commentObjectDetail.Votes.size()));	        		
	        	}
	        	if(VoteBL.isLikedByMe(commentObjectDetail)){
	      		    _imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likeon));
	        	}
	        	else{
	      		    _imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likeicon));
	        	}
	        }
	        else{
	        	_lblCountComment.setText("");	        		
	        	_lblCountLike.setText("");
      		    _imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likeicon));
      		    // Any other result shape resets the global detail to an empty one, so the next
      		    // like tap is judged against a fresh object and not the previous asset's detail.
      		    ReliveApplication.ObjectCommentDetail = new ObjectCommentDetail();
	        }
    		_layoutLike.setVisibility(View.VISIBLE);
    		_layoutComment.setVisibility(View.VISIBLE);
            // The delete area is made visible only here, after a non-null comment response.
            _layoutDelete.setVisibility(View.VISIBLE);
    		_progressBarComments.setVisibility(View.INVISIBLE);
		}
		else{
			// A null response leaves both areas and the spinner hidden.
			_layoutLike.setVisibility(View.INVISIBLE);
			_layoutComment.setVisibility(View.INVISIBLE);
			_progressBarComments.setVisibility(View.INVISIBLE);
		}        
	}
	/**
	 * Renders _assetCurrent into the given page. The taken-by label is cleared first so the
	 * previous owner's name doesn't remain while MemberLoadTask runs.
	 */
	private void renderAsset(int pageNum, ImageView imageViewMedium, ImageView imageViewCheck){
		imageViewMedium.setClickable(true);
		_lblTakenBy.setText("");
		_lblDate.setText(DateFormat.format("MMM d, yyyy, h:mm a", AssetBL.getBestDate(_assetCurrent).getTime()));
		_layoutLike.setVisibility(View.INVISIBLE);			
		if(_assetCurrent != null && _assetCurrent.OwnerId != null){			
			// load name of member who took the picture
			new MemberLoadTask(this).execute();
		}
		loadComments();
		// The tap toggle for the metadata and header is attached to every page but the last; with
		// 5 assets, pages 0 to 3 get it and page 4 does not.
		if(pageNum < ReliveApplication.ListAsset.size() - 1){
			imageViewMedium.setOnClickListener(new View.OnClickListener() {
			        @Override
					public void onClick(View v) {
			        	if(_layoutMetadata.getVisibility() == View.VISIBLE){
			        		_layoutMetadata.setVisibility(RelativeLayout.GONE);
			        		getHeaderView().setVisibility(HeaderView.GONE);
			        	}
			        	else{
			        		_layoutMetadata.setVisibility(RelativeLayout.VISIBLE);
			        		getHeaderView().setVisibility(HeaderView.VISIBLE);
			        	}
			        }
			});
		}
		
		// set image		
		try{
			// Tries a synchronous fetch first; on an exception _bitmap keeps whatever value it
			// held before, and only a null result falls back to AssetLoadTask, which fills
			// imageViewMedium later.
			_bitmap = AssetBL.getBitmap(this, _assetCurrent.Id, false);
		}
		catch(Exception ex){
			Log.e(this.getClass().getName(), "getBitmap error", ex);
		}
		if(_bitmap != null){
			Log.d(this.getClass().getName(), "got bitmap sync");
			imageViewMedium.setImageBitmap(_bitmap);
		}
		else{
			Log.d(this.getClass().getName(), "getting bitmap async");
			new AssetLoadTask(this, ReliveApplication.getListAssetCurrent(), imageViewMedium).execute();
        }
	}
	/**
	 * Looks up the owner's name in the local database off the UI thread. _assetCurrent is read
	 * when the background step runs, so the name belongs to whichever asset is current then.
	 */
	public class MemberLoadTask extends AsyncTask<Void, Void, String>{		
		private Context _context = null;
		public MemberLoadTask(Context context){
			_context = context;
		}
		@Override
		protected String doInBackground(Void... voids) {
			String memberName = null;
			try{
				ReliveDatabaseAdapter db = ReliveDatabaseAdapter.getReadInstance(_context);
				memberName = db.memberGetName(_assetCurrent.OwnerId);				
			}
			catch(Exception ex){
				Log.e(this.getClass().getName(), "error getting member name", ex);				
			}
			return memberName;
		}
		@Override
		protected void onPostExecute(String memberName){
			// A null name, from a failed or empty lookup, leaves the label blank as renderAsset
			// set it.
			if(memberName != null){
				_lblTakenBy.setText(memberName);
			}
		}
	}
	/**
	 * Linear scan of the shared selection list comparing Ids; a null list counts as nothing
	 * selected.
	 */
	private boolean isAssetSelected(String assetID){
		if(ReliveApplication.ListAssetSelected != null){
			for(int i = 0; i < ReliveApplication.ListAssetSelected.size(); i++){
				if(ReliveApplication.ListAssetSelected.get(i).Id.equals(assetID)){
					return true;
				}
			}
		}
		return false;
	}
}
