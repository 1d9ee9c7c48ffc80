/*
 * Shows one photo asset's comments and likes, and lets the user post a comment, delete one, or
 * toggle a like. onCreate finds the asset named by the intent extra in
 * ReliveApplication.ListAsset. It then loads the thumbnail, wires the list, the input and the like
 * icon, and places a map marker. The shared state is ReliveApplication.ObjectCommentDetail: the
 * adapter, VoteBL checks and setHeart read it, and each reload replaces it and notifies the
 * adapter. Posting runs CommentSaveTask, then CommentLoadTask, then refreshComments. Deleting runs
 * the same way through CommentDeleteTask. Voting runs VoteTask, then voted, then CommentLoadTask.
 */
package com.wellavel.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.CommentListResponse;
import com.wellavel.api.ObjectCommentDetail;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.ResponseStatus;
import com.wellavel.api.ServiceResponse;
import com.wellavel.api.TextComment;
import com.wellavel.api.VoteStatus;
import com.wellavel.businessLogic.VoteBL;
import com.wellavel.listeners.GestureListener;
import com.wellavel.task.CommentLoadTask;
import com.wellavel.task.ThumbnailLoadTask;
import com.wellavel.task.VoteTask;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends MapActivityBase implements VoteTask.IVoteCallback, CommentLoadTask.ICommentLoadCallback
{
  /**
   * Id of the asset shown, read from the "bundlekey_assetid" extra; sent with every add, remove,
   * vote and reload request.
   */
  private String               _assetID             = null;
  /**
   * Entry of ReliveApplication.ListAsset whose Id equals _assetID, found in onCreate; supplies the
   * thumbnail, the map coordinates and the id for votes.
   */
  private PhotoAsset01         _asset               = null;

  private CommentsAdapter      _commentsAdapter     = null;
  private GestureDetector      _gestureDetector     = null;
  private TouchListener        _onTouchListener     = null;
  /**
   * When true, rows after the header list voter names instead of comments; row 0 toggles it, and
   * getCount forces it back to false when there are no votes.
   */
  private boolean              _likeMode            = false;
  /**
   * Written by the adapter when it draws the summary row: false when the total like count is zero,
   * true otherwise.
   */
  private boolean              _likeClickable       = false;

  private ImageView            _imgThumb            = null;
  private ImageView            _imgHeart            = null;
  private MapView              _mapView             = null;
  private ListView             _listView            = null;
  private EditText             _txtComment          = null;
  private Button               _btnPost             = null;
  private ImageView            _imgLike             = null;

  /**
   * Delete button of the comment row last touched, remembered by TouchListener, which shows it on
   * a detected gesture and hides it on other touches.
   */
  private Button               _btnDelete           = null;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.comment);
    this.getHeaderView().setTitle("Comments");

    this._imgThumb = (ImageView)this.findViewById(R.id.imgThumb);
    this._imgHeart = (ImageView)this.findViewById(R.id.imgHeart);
    this._mapView = (MapView)this.findViewById(R.id.mapView);
    this._listView = (ListView)this.findViewById(R.id.listView);
    this._txtComment = (EditText)this.findViewById(R.id.txtComment);
    this._btnPost = (Button)this.findViewById(R.id.btnPost);
    this._imgLike = (ImageView)this.findViewById(R.id.imgLike);

    Bundle extras = getIntent().getExtras();
    // getExtras() must return a bundle for this to work; the asset id is the only extra read here.
    this._assetID = extras.getString("bundlekey_assetid");

    // Linear search; the first asset with a matching Id wins and later duplicates are ignored.
    for (PhotoAsset01 asset : ReliveApplication.ListAsset)
    {
      if (asset.Id.equals(this._assetID))
      {
        this._asset = asset;
        break;
      }
    }

    // Loads the thumbnail into _imgThumb in the background.
    new ThumbnailLoadTask(this, this._asset, this._imgThumb).execute();

    this._commentsAdapter = new CommentsAdapter(this);
    this._listView.setAdapter(this._commentsAdapter);

    // The like icon picks the overlay heart from the like state before the toggle, calls vote(),
    // then plays a fade-in whose end starts a fade-out on _imgHeart.
    this._imgLike.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(CommentActivity.this.getApplicationContext(), R.anim.fadein);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(CommentActivity.this.getApplicationContext(), R.anim.fadeout);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationStart(Animation animation)
          {
          }
          public void onAnimationEnd(Animation animation)
          {
            // A fresh fade-out is built here and chained after the fade-in finishes, so the heart
            // fades in and then out.
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(CommentActivity.this.getApplicationContext(), R.anim.fadeout);
            CommentActivity.this._imgHeart.setAnimation(fadeOutAnimation);
            CommentActivity.this._imgHeart.startAnimation(fadeOutAnimation);
          }
          @Override
          public void onAnimationRepeat(Animation animation)
          {
          } 
        });    
        
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationStart(Animation animation)
          {
          }
          public void onAnimationEnd(Animation animation)
          {
          }
          @Override
          public void onAnimationRepeat(Animation animation)
          {
          } 
        });        
        
        
        // Checked before vote() flips the state. If currently liked (so this click unlikes), the
        // overlay shows unlikemarker; otherwise it shows likemarker, so the overlay shows the new
        // state.
        if (VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail))
          CommentActivity.this._imgHeart.setImageDrawable(CommentActivity.this.getResources().getDrawable(R.drawable.unlikemarker));
        else
          CommentActivity.this._imgHeart.setImageDrawable(CommentActivity.this.getResources().getDrawable(R.drawable.likemarker));

        CommentActivity.this.vote();

        // ViewGroup still draws a child that has an animation attached even when it is not
        // VISIBLE. So the heart shows during the fade and stays hidden once it ends.
        CommentActivity.this._imgHeart.setAnimation(fadeInAnimation);
        CommentActivity.this._imgHeart.setVisibility(View.VISIBLE);
        CommentActivity.this._imgHeart.startAnimation(fadeInAnimation);
        CommentActivity.this._imgHeart.setVisibility(View.INVISIBLE);
      }
    });
    
    // Sets the like icon from whatever ObjectCommentDetail holds when the screen opens.
    this.setHeart();

    this._txtComment.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void afterTextChanged(Editable arg0)
      {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // Post is enabled for any non-empty text; whitespace alone counts as text.
        CommentActivity.this._btnPost.setEnabled(CommentActivity.this._txtComment.getText().length() != 0);
      }
    });

    // setText fires the watcher even for empty text, so the post button starts disabled.
    this._txtComment.setText("");
    this._btnPost.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        //hide the keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_btnPost.getWindowToken(),0);

        // This dialog is dismissed by refreshComments after the reload, or by CommentSaveTask on
        // failure.
        CommentActivity.this.showProgressDialog();
        // The task reads the comment text from _txtComment when it runs rather than taking it
        // here.
        new CommentSaveTask(CommentActivity.this.getApplicationContext()).execute();
      }
    });

    // One TouchListener and GestureDetector serve the list and every comment row (see getView), so
    // the remembered delete button is shared across rows.
    this._gestureDetector = new GestureDetector(this, new GestureListener());
    this._onTouchListener = new TouchListener();
    this._listView.setOnTouchListener(this._onTouchListener);

    this._listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Position 0 is the like summary row; tapping it switches between the comment list and the
        // voter list.
        if (position == 0)
        {
          CommentActivity.this._likeMode = !CommentActivity.this._likeMode;
          CommentActivity.this._commentsAdapter.notifyDataSetChanged();
        }
      }
    });

    // Both coordinates must be non-zero, so a point with latitude or longitude exactly 0.0 gets no
    // marker and no map move.
    if( (this._asset.TakenLatitude != 0.0d)
     && (this._asset.TakenLongitude != 0.0d))
    {
      MapOverlay mapOverlay = new MapOverlay(getResources().getDrawable(R.drawable.finished));
      // GeoPoint takes integer microdegrees, e.g. latitude 48.8566 becomes 48856600; the cast
      // truncates any further digits.
      GeoPoint point = new GeoPoint((int) (this._asset.TakenLatitude * 1E6), (int) (this._asset.TakenLongitude * 1E6));
      mapOverlay.addOverlay(new OverlayItem(point,"",""));
      List mapOverlays = this._mapView.getOverlays();
      mapOverlays.add(mapOverlay);
      
      this._mapView.getController().animateTo(point);
      // Fixed zoom level 9 after centering on the marker.
      this._mapView.getController().setZoom(9);
    }
  }

  private void vote()
  {
    // Sends a toggle: None when the user already likes the asset, Like otherwise.
    new VoteTask(this, this._asset.Id, VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail)? VoteStatus.None : VoteStatus.Like).execute();

    // The local vote is set to the same value as the request, before the server answers, so
    // setHeart shows the new state at once. The reload in voted later replaces it with the
    // server's data.
    ReliveApplication.ObjectCommentDetail.MyVote = VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail)? VoteStatus.None : VoteStatus.Like;
    
    this.setHeart();
  }

  @Override
  public void voted(ServiceResponse response)
  {
    // Reloads regardless of what the vote response says; this activity is passed in as the load
    // callback.
    new CommentLoadTask(this, this._assetID).execute();
  }

  @Override
  public void commentsLoaded(CommentListResponse response)
  {
    this.refreshComments(response);
  }

  /**
   * The response should hold exactly one ObjectCommentDetail. Any other content resets to an empty
   * detail. A null response leaves the state as it was. In every case the progress dialog is
   * dismissed.
   */
  public void refreshComments(CommentListResponse response)
  {
    if (response != null)
    {
      // Exactly one item of type ObjectCommentDetail is accepted. An empty list, two items, or one
      // item of another type all fall to the empty-detail branch.
      if ((response.Comments.size() == 1) && (response.Comments.get(0) instanceof ObjectCommentDetail))
      {
        ObjectCommentDetail objectCommentDetail = (ObjectCommentDetail)response.Comments.get(0);
        ReliveApplication.ObjectCommentDetail = objectCommentDetail;
        // The adapter reads the global detail directly, so notifying it is enough to redraw the
        // rows and counts.
        this._commentsAdapter.notifyDataSetChanged();
      }
      else
      {
        ReliveApplication.ObjectCommentDetail = new ObjectCommentDetail();
        this._commentsAdapter.notifyDataSetChanged();
      }
    }

    this.dismissProgressDialog();
  }

  /**
   * Marker overlay for the map. Each addOverlay call stores the item and calls populate(), which
   * makes ItemizedOverlay read size() and createItem().
   */
  public class MapOverlay extends ItemizedOverlay<OverlayItem>
  {
    private ArrayList<OverlayItem> _overlays = new ArrayList<OverlayItem>(); 
    
    public MapOverlay(Drawable defaultMarker)
    {
      // boundCenterBottom anchors the marker image so its bottom centre sits on the geo point.
      super(boundCenterBottom(defaultMarker));
    }
    
    public void addOverlay(OverlayItem overlay)
    {
       _overlays.add(overlay);
       this.populate();
    }

    @Override
    protected OverlayItem createItem(int i)
    {
      return _overlays.get(i);
    }

    public int size()
    {
      return _overlays.size();
    }
  }
  /**
   * Posts the current input text. On success it reloads the comments and clears the input. On
   * failure it keeps the input, closes the dialog and says so.
   */
  public class CommentSaveTask extends AsyncTask<Void, Void, ServiceResponse> implements CommentLoadTask.ICommentLoadCallback
  {
    private Context _context = null;

    public CommentSaveTask(Context context)
    {
      this._context = context;
    }

    @Override
    protected ServiceResponse doInBackground(Void... params)
    {
      ServiceResponse response = null;
      try
      {
        // Sends whatever text the input field holds when the task runs.
        response = APIClient.commentAdd(this._context, CommentActivity.this._assetID, CommentActivity.this._txtComment.getText().toString());
      }
      catch (Exception ex)
      {
        Log.e(this.getClass().getName(), "CommentSaveTask error", ex);
      }
      return response;
    }

    @Override
    protected void onPostExecute(ServiceResponse response)
    {
      // Success needs both a non-null response (no exception) and a Status that contains Success.
      if ((response != null) && response.Status.contains(ResponseStatus.Success))
      {
        // Reloads with this task as the callback, so commentsLoaded below clears the input before
        // the list refreshes.
        new CommentLoadTask(CommentActivity.this.getApplicationContext(), this, CommentActivity.this._assetID).execute();
      }
      else
      {
        CommentActivity.this.dismissProgressDialog();
        CommentActivity.this.showErrorDialog("Unable to post your comment.");
      }
    }

    @Override
    public void commentsLoaded(CommentListResponse response)
    {
      // Input is cleared only after a successful post and reload. The watcher then disables the
      // post button.
      CommentActivity.this._txtComment.setText("");
      CommentActivity.this.refreshComments(response);
    }
  }
  /**
   * Removes a comment and reloads the list. The comment is identified by the string passed in,
   * which getView takes from the row's displayed comment text. On failure it only dismisses the
   * dialog and shows no error.
   */
  public class CommentDeleteTask extends AsyncTask<Void, Void, ServiceResponse> implements CommentLoadTask.ICommentLoadCallback
  {
    private Context _context = null;
    private String  _comment = null;

    public CommentDeleteTask(Context context, String comment)
    {
      this._context = context;
      this._comment = comment;
    }

    @Override
    protected ServiceResponse doInBackground(Void... params)
    {
      ServiceResponse response = null;
      try
      {
        // The removal request carries the asset id and the comment text, not an index or separate
        // id.
        response = APIClient.commentRemove(this._context, CommentActivity.this._assetID, this._comment);
      }
      catch (Exception ex)
      {
        Log.e(this.getClass().getName(), "CommentSaveTask error", ex);

      }
      return response;
    }

    @Override
    protected void onPostExecute(ServiceResponse response)
    {
      if ((response != null) && response.Status.contains(ResponseStatus.Success))
      {
        // This task is the load callback, and its commentsLoaded repeats refreshComments'
        // handling.
        new CommentLoadTask(CommentActivity.this.getApplicationContext(), this, CommentActivity.this._assetID).execute();
      }
      else
      {
        CommentActivity.this.dismissProgressDialog();
      }
    }

    @Override
    public void commentsLoaded(CommentListResponse response)
    {
      // Same handling as refreshComments.
      if (response != null)
      {
        if ((response.Comments.size() == 1) && (response.Comments.get(0) instanceof ObjectCommentDetail))
        {
          ObjectCommentDetail objectCommentDetail = (ObjectCommentDetail)response.Comments.get(0);
          ReliveApplication.ObjectCommentDetail = objectCommentDetail;
          CommentActivity.this._commentsAdapter.notifyDataSetChanged();
        }
        else
        {
          ReliveApplication.ObjectCommentDetail = new ObjectCommentDetail();
          CommentActivity.this._commentsAdapter.notifyDataSetChanged();
        }
      }
      CommentActivity.this.dismissProgressDialog();
    }
  }
  /**
   * Not backed by the ArrayAdapter's own items. getCount and getView read
   * ReliveApplication.ObjectCommentDetail directly, with row 0 always the like summary.
   */
  private class CommentsAdapter extends ArrayAdapter<TextComment>
  {
    public CommentsAdapter(Context context)
    {
      super(context, 0);
    }

    public int getCount()
    {
      // Voter mode needs _likeMode and a non-empty Votes list, or it falls back and clears
      // _likeMode. Example: 3 texts give 4 rows, null Texts give 1 row, and voter mode with 2
      // votes gives 3 rows.
      if (!CommentActivity.this._likeMode || (ReliveApplication.ObjectCommentDetail.Votes == null) || (ReliveApplication.ObjectCommentDetail.Votes.size() == 0))
      {
        CommentActivity.this._likeMode = false;
        return (ReliveApplication.ObjectCommentDetail.Texts == null) ? 1 : (ReliveApplication.ObjectCommentDetail.Texts.size() + 1);
      }
      return (ReliveApplication.ObjectCommentDetail.Votes.size() + 1);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = null;

      // A new row view is inflated on every call, and convertView is not reused.
      LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (position == 0)
      {
        view = layoutInflater.inflate(R.layout.listitem_like_summary, null);
        TextView txtLike = (TextView)view.findViewById(R.id.lblLike);

        if (VoteBL.getTotalLikeCount(ReliveApplication.ObjectCommentDetail) == 0)
        {
          CommentActivity.this._likeClickable = false;
          txtLike.setText("Be the first to like this.");
        }
        else
        {
          // Branches on other people's likes and the user's own like. Example: liked by me with 1
          // other gives "You and 1 other person likes this."; not liked by me with a total of 3
          // gives "3 people like this."
          if (VoteBL.getOtherLikeCount(ReliveApplication.ObjectCommentDetail) > 0)
          {
            if (VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail))
            {
              CommentActivity.this._likeClickable = true;
              txtLike.setText(String.format("You and %d other %s likes this.", VoteBL.getOtherLikeCount(ReliveApplication.ObjectCommentDetail), (VoteBL.getOtherLikeCount(ReliveApplication.ObjectCommentDetail) == 1) ? "person" : "people"));
            }
            else
            {
              CommentActivity.this._likeClickable = true;
              // Singular and plural are chosen from the total. A total of 1 gives "1 person likes
              // this." and any other total gives "N people like this."
              txtLike.setText(String.format("%d %s like%s this.", VoteBL.getTotalLikeCount(ReliveApplication.ObjectCommentDetail), (VoteBL.getTotalLikeCount(ReliveApplication.ObjectCommentDetail) == 1) ? "person" : "people", (VoteBL.getTotalLikeCount(ReliveApplication.ObjectCommentDetail) == 1) ? "s" : ""));
            }
          }
          else
          {
            // No other likes but a non-zero total: if the like is the user's own, the row reads
            // "You like this."
            if (VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail))
            {
              CommentActivity.this._likeClickable = true;
              txtLike.setText("You like this.");
            }
            else
            {
              CommentActivity.this._likeClickable = true;
              txtLike.setText(String.format("%d %s like%s this.", VoteBL.getTotalLikeCount(ReliveApplication.ObjectCommentDetail), (VoteBL.getTotalLikeCount(ReliveApplication.ObjectCommentDetail) == 1) ? "person" : "people", (VoteBL.getTotalLikeCount(ReliveApplication.ObjectCommentDetail) == 1) ? "s" : ""));
            }
          }
        }
      }
      else
      {
        if (CommentActivity.this._likeMode)
        {
          view = layoutInflater.inflate(R.layout.listitem_like, null);
          TextView txtLike = (TextView)view.findViewById(R.id.lblLike);
          // Row index minus one maps past the header, e.g. row 1 is Votes[0].
          txtLike.setText(ReliveApplication.ObjectCommentDetail.Votes.get(position - 1).FullName);
        }
        else
        {
          view = layoutInflater.inflate(R.layout.listitem_comment, null);
          // Each comment row gets the shared touch listener so a gesture on it can reveal its
          // delete button.
          view.setOnTouchListener(CommentActivity.this._onTouchListener);
          final TextComment textComment = ReliveApplication.ObjectCommentDetail.Texts.get(position - 1);

          TextView lblName = (TextView)view.findViewById(R.id.lblName);
          final TextView lblComment = (TextView)view.findViewById(R.id.lblComment);
          TextView lblDate = (TextView)view.findViewById(R.id.lblDate);

          final Button btnDelete = (Button)view.findViewById(R.id.btnDelete);

          lblName.setText(textComment.FullName);
          lblComment.setText(textComment.Text);
          // Formats as abbreviated month, day, four-digit year, then 12-hour time with AM/PM.
          lblDate.setText(DateFormat.format("MMM d, yyyy, h:mm a", textComment.Created));

          btnDelete.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              CommentActivity.this.showProgressDialog();
              // The row's displayed comment text is what identifies the comment to delete.
              new CommentDeleteTask(CommentActivity.this.getApplicationContext(), lblComment.getText().toString()).execute();
            }
          });
        }
      }
      return view;
    }
  }

  /**
   * Sets the bar icon to likemarker when liked and unlikemarker when not; the overlay heart in
   * onCreate uses the opposite choice because it is set before the toggle.
   */
  private void setHeart()
  {
    if (VoteBL.isLikedByMe(ReliveApplication.ObjectCommentDetail))
      this._imgLike.setImageDrawable(this.getResources().getDrawable(R.drawable.likemarker));
    else
      this._imgLike.setImageDrawable(this.getResources().getDrawable(R.drawable.unlikemarker));
  }
  protected class TouchListener implements View.OnTouchListener
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      // When the detector reports a handled gesture, the remembered delete button is shown and the
      // event is consumed. Any other event hides it and returns false, so list item clicks still
      // work.
      if (CommentActivity.this._gestureDetector.onTouchEvent(event))
      {
        Log.d(this.getClass().getName(), "*****************left swipe " + v.getClass().getName());

        if (CommentActivity.this._btnDelete != null)
          CommentActivity.this._btnDelete.setVisibility(View.VISIBLE);

        return true;
      }
      else
      {
        if (CommentActivity.this._btnDelete != null)
          CommentActivity.this._btnDelete.setVisibility(View.GONE);

        if (v instanceof RelativeLayout)
        {
          // A touch that is not a gesture on a RelativeLayout remembers that view's btnDelete. A
          // later gesture on that row then reveals the right button.
          CommentActivity.this._btnDelete = (Button)v.findViewById(R.id.btnDelete);
        }
        Log.d(this.getClass().getName(), "*****************other " + v.getClass().getName());
      }
      return false;
    }
  }
}
