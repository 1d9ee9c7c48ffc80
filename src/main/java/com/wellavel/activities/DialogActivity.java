package com.wellavel.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellavel.R;

/**
 * Pop-up for a push message that arrives while the app is in front: it shows the "MESSAGE"
 * extra, and the button closes it.
 */
public class DialogActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog);

		TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
		lblMessage.setText(getIntent().getStringExtra("MESSAGE"));

		Button btnThanks = (Button)findViewById(R.id.btnThanks);
		btnThanks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
