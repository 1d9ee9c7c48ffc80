package com.wellavel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellavel.R;
import com.wellavel.widgets.HeaderView;

/**
 * Lets the user either invite people to the event or pick pictures to share. Both paths forward
 * the event id, and the name: under "bundlekey_albumName" to the invite, under
 * "bundlekey_assettrustname" to the picture selection, which reads that key.
 */
public class EventShareActivity extends ActivityBase {

	private String _assetTrustID = null;
	private String _assetTrustName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_share);
		
		HeaderView headerView = getHeaderView();
		headerView.setTitle("Share Event");

        // Requires extras carrying the event id and name. Without any extras, bundle is null here.
        Bundle bundle = getIntent().getExtras();
        _assetTrustID = bundle.getString("bundlekey_assettrustid");
        _assetTrustName = bundle.getString("bundlekey_assettrustname");

		final Button btnInvite = (Button)findViewById(R.id.btnInvite);
		final Button btnSelect = (Button)findViewById(R.id.btnSelect);
		
		btnInvite.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Bundle bundle = new Bundle();	
				bundle.putString("bundlekey_albumName", _assetTrustName);
				bundle.putString("bundlekey_assettrustid", _assetTrustID);
				Intent intent = new Intent(getApplicationContext(), EventInviteActivity.class);
                intent.putExtras(bundle);
				startActivity(intent);

				// Closing here means Back from the next screen skips this one.
				finish();
		    }
		});
		
		btnSelect.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Bundle bundle = new Bundle();	
				bundle.putString("bundlekey_assettrustname", _assetTrustName);
				bundle.putString("bundlekey_assettrustid", _assetTrustID);
				Intent intent = new Intent(getApplicationContext(), SharePicturesActivity.class);
                intent.putExtras(bundle);
				startActivity(intent);

				finish();
		    }
		});
	}
}
