/*
 * Sign-up choice screen offering account creation, Facebook login or a switch to sign-in, each
 * passing on the skip-local-import flag. Both child screens are started for a result. When a child
 * returns RESULTCODE_AUTHENTICATED, this screen hands that code to its own caller and closes. A
 * Facebook login completed here goes through the base class to loginCompleted, which closes with
 * the same code.
 */
package com.wellavel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellavel.R;
import com.wellavel.ReliveApplication;

public class SignUpActivity extends SignInUpActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.signup);

		super.onCreate(savedInstanceState);

		this.setPhonePortraitOnly();

		this.getHeaderView().setTitle("Sign Up");

		Button btnCreateAccount = (Button) this.findViewById(R.id.btnCreateAccount);
		Button btnFacebook = (Button) this.findViewById(R.id.btnFacebook);
		Button btnSignIn = (Button) this.findViewById(R.id.btnSignIn);

		btnCreateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this.getApplicationContext(),CreateAccountActivity.class);
				intent.putExtra("bundlekey_skipLocalImport" , _skipLocalImport);

				// Started for a result, unlike the sign-up button on SignInActivity, so an
				// authenticated result can also close this screen.
				SignUpActivity.this.startActivityForResult(intent,0);
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUpActivity.this.facebookAuthorize();
			}
		});
		
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//
				// Go to the sign in page
				//
				Intent intent = new Intent(SignUpActivity.this.getApplicationContext(),SignInActivity.class);
				intent.putExtra("bundlekey_skipLocalImport" , _skipLocalImport);

				// SignInActivity's loginCompleted sets RESULTCODE_AUTHENTICATED, which
				// onActivityResult below passes on.
				SignUpActivity.this.startActivityForResult(intent, 0);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// RESULTCODE_AUTHENTICATED means a login finished in a child screen, so it is passed up and this screen
		// closes. Other codes go to the base class, which handles RESULTCODE_FINISH and Facebook.
		if(resultCode==ReliveApplication.RESULTCODE_AUTHENTICATED){
        	setResult(ReliveApplication.RESULTCODE_AUTHENTICATED); finish();
		}
		else {

			super.onActivityResult(requestCode, resultCode, data);
			
		}

	}

	@Override
	protected boolean loginCompleted() {
		
		this.dismissProgressDialog();

		setResult(ReliveApplication.RESULTCODE_AUTHENTICATED); finish();
		
		return true;
	}
}
