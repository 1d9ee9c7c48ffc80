/*
 * Shows a portrait-only prompt asking the user to join the event held in
 * ReliveApplication.AssetTrustCurrent. The user can sign in, join or decline. Sign-in and join
 * both start child screens with request code 0, so returns are told apart only by result code, and
 * an authenticated result leads to the home screen. Each resume also sends an already signed-in
 * user straight to the home screen.
 */
package com.wellavel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;

public class WelcomeNearbyActivity extends ActivityBase
{
	//--------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_nearby);

		setPhonePortraitOnly();

		TextView lblEventDescription = (TextView)findViewById(R.id.lblEventDescription);
		// AssetTrustCurrent must be set before this screen opens; its Name and OwnerName fill the
		// two placeholders in that order.
		lblEventDescription.setText(String.format("Would you like to join %s by %s?", ReliveApplication.AssetTrustCurrent.Name, ReliveApplication.AssetTrustCurrent.OwnerName));

		// Controls
		Button btnSignIn = (Button)findViewById(R.id.btnSignIn);
		Button btnJoinEvent = (Button)findViewById(R.id.btnJoinEvent);
		Button btnNoThanks = (Button)findViewById(R.id.btnNoThanks);

		// Events
		btnSignIn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivityForResult(new Intent(getApplicationContext(), SignInActivity.class), 0);
			}
		});

		btnJoinEvent.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), EventJoinConfirmActivity.class);
				Bundle bundle = new Bundle();
				// The event is serialized with APIClient's shared Gson instance, so a JSON string,
				// not the object itself, travels in the intent.
				String json = APIClient.getGson().toJson(ReliveApplication.AssetTrustCurrent, AssetTrust.class);
				// The dates' \/Date(...)\/, which Gson writes as \\/, are collapsed back to \/;
				// a backslash in a text stays escaped.
				json = json.replace("\\\\/", "\\/");
				bundle.putString("bundlekey_assetTrust", json);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		btnNoThanks.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so pressing Back on the welcome screen does not
				// come back here.
				finish();
			}
		});

		checkForCrashes();
    }


    public void onResume()
	{
		// Delegate to base class
		super.onResume();

		// A non-null UserID means a session already exists, so this screen is skipped; the update
		// check runs only when the user stays.
		if (ReliveApplication.UserID != null)
		{
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else
		{
			checkForUpdates();
		}
	}


	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		// Any other result code, including a cancel from either child screen, leaves this screen
		// open.
		switch (resultCode)
		{
			case ReliveApplication.RESULTCODE_AUTHENTICATED:
				// Go to the home screen
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}
}
