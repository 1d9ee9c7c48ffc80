/*
 * Email-and-password sign-in screen built on SignInUpActivityBase, which supplies the Facebook
 * flow, the identity callback and the skip-local-import flag. After any edit to either field, the
 * sign-in button is enabled only when the email matches ReliveApplication.PatternEmail and the
 * password is non-empty. Pressing it shows a progress dialog and starts an IdentityLoadTask with
 * both fields. The task reports back through the callback that the base class implements as
 * identityLoaded. On success that callback calls loginCompleted here, which returns
 * RESULTCODE_AUTHENTICATED and closes the screen. Sign Up replaces this screen with
 * CreateAccountActivity.
 */
package com.wellavel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.task.IdentityLoadTask;

import java.util.regex.Matcher;

public class SignInActivity extends SignInUpActivityBase {

	private EditText _txtEmailAddress = null;
	private EditText _txtPassword = null;
	private Button _btnSignIn = null;
	private Button _btnFacebook = null;
	private Button _btnResetPassword = null;
	private Button _btnSignUp = null;

	@Override
	public void onCreate(Bundle bundle) {

		this.setContentView(R.layout.signin);

		super.onCreate(bundle);

		this.setPhonePortraitOnly();

		_txtEmailAddress = (EditText) this.findViewById(R.id.txtEmailAddress);
		_txtPassword = (EditText) this.findViewById(R.id.txtPassword);
		_btnSignIn = (Button) this.findViewById(R.id.btnSignIn);
		_btnFacebook = (Button) this.findViewById(R.id.btnFacebook);
		_btnResetPassword = (Button) this.findViewById(R.id.btnResetPassword);
		_btnSignUp = (Button) this.findViewById(R.id.btnSignUp);

		this.getHeaderView().setTitle("Sign In");

		
		_btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//
				// Kick off the identity load asynchronously
				//
				SignInActivity.this.showProgressDialog();
				SignInActivity.this.loadIdentity();
			}
		});
		_btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//
				// Kick off the facebook authorize asynchronously
				//
				SignInActivity.this.facebookAuthorize();
			}
		});
		_btnResetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the reset page in whatever app handles ACTION_VIEW for this address; this
				// screen stays open underneath.
				SignInActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photoshare.example/Account/ResetLink/")));
			}
		});
		
		_btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//
				// Go to the sign up page
				//
				Intent intent = new Intent(SignInActivity.this.getApplicationContext(),CreateAccountActivity.class);
				// Passes on the flag this screen was given. It is true when the intent had no
				// extras, and false when there were extras but no such key.
				intent.putExtra("bundlekey_skipLocalImport" , _skipLocalImport);

				SignInActivity.this.startActivity(intent);
				// This screen closes rather than waiting for a result, since the account screen is
				// started with startActivity.
				SignInActivity.this.finish();
			}
		});

		TextWatcher textWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//
				// ignore 
				//	
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//
				// enable or disable the data buttons
				//
				
				_btnSignIn.setEnabled(false);

				Matcher matcher = ReliveApplication.PatternEmail.matcher(_txtEmailAddress.getText().toString());
				// find accepts a match anywhere inside the text, so the whole address has to match
				// only if PatternEmail is anchored.
				if(matcher.find()) {
					if(_txtPassword.getText().toString().length() > 0)
						_btnSignIn.setEnabled(true);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				//
				// ignore 
				//	
			}
			
		};

		_txtEmailAddress.addTextChangedListener(textWatcher);
		_txtPassword.addTextChangedListener(textWatcher);
		
	}

	private void loadIdentity()
	{
		// Reads both fields as they are at the moment of the click.
		IdentityLoadTask identityLoadTask = new IdentityLoadTask(this, _txtEmailAddress.getText().toString(), _txtPassword.getText().toString());
		identityLoadTask.execute();
	}

	@Override
	protected boolean loginCompleted() {
		
		// Closes the dialog shown either by the sign-in click or by the base class's Facebook
		// onComplete.
		this.dismissProgressDialog();
		
		// RESULTCODE_AUTHENTICATED tells the calling screen to close too. Returning true stops the base class from
		// calling finish a second time.
		setResult(ReliveApplication.RESULTCODE_AUTHENTICATED); finish();
		
		return true;
	}


}
