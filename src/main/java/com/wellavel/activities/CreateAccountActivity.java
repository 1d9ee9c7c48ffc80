/*
 * Sign-up screen that collects a name, email address and password. Sign-up is enabled only when
 * the email matches ReliveApplication.PatternEmail and the other two fields are non-empty.
 * IdentityCreateTask creates the account; unless the result is Duplicate, it signs in through
 * IdentityLoadTask with the same email and password. When the base class calls loginCompleted, the
 * screen returns RESULTCODE_AUTHENTICATED and closes. The sign-in button switches to
 * SignInActivity instead, carrying _skipLocalImport along.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.CreateUserResponse;
import com.wellavel.api.UserCreateResult;
import com.wellavel.task.IdentityLoadTask;

import java.util.regex.Matcher;

public class CreateAccountActivity extends SignInUpActivityBase
{

  private EditText _txtEmailAddress = null;
  private EditText _txtPassword     = null;
  private EditText _txtName         = null;

  private Button   _btnSignUp       = null;
  private Button   _btnSignIn       = null;

  private String   _token           = null;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    this.setContentView(R.layout.createaccount);
    super.onCreate(savedInstanceState);
    this.setPhonePortraitOnly();
    this._txtEmailAddress = (EditText)this.findViewById(R.id.txtEmailAddress);
    this._txtPassword = (EditText)this.findViewById(R.id.txtPassword);
    this._txtName = (EditText)this.findViewById(R.id.txtName);

    this._btnSignUp = (Button)this.findViewById(R.id.btnSignUp);
    this._btnSignIn = (Button)this.findViewById(R.id.btnSignIn);

    this.getHeaderView().setTitle("Sign Up");

    this._btnSignUp.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        CreateAccountActivity.this.showProgressDialog();
        // Field values are read on the UI thread at click time and handed to the task.
        new IdentityCreateTask(CreateAccountActivity.this.getApplicationContext(), CreateAccountActivity.this._txtName.getText().toString(), CreateAccountActivity.this._txtEmailAddress.getText().toString(),
            CreateAccountActivity.this._txtPassword.getText().toString()).execute();
      }
    });

    this._btnSignIn.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
        // Forwards the base class's _skipLocalImport flag so SignInActivity gets the same setting.
        intent.putExtra("bundlekey_skipLocalImport", _skipLocalImport);
        CreateAccountActivity.this.startActivity(intent);
        // Finishing here replaces this screen with sign-in rather than stacking it.
        CreateAccountActivity.this.finish();
      }
    });

    TextWatcher textWatcher = new TextWatcher()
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
        // Disabled first and re-enabled only when every check passes. Example: a valid email with
        // an empty name leaves it disabled. find() accepts a match anywhere in the text unless the
        // pattern itself is anchored.
        CreateAccountActivity.this._btnSignUp.setEnabled(false);
        Matcher matcher = ReliveApplication.PatternEmail.matcher(CreateAccountActivity.this._txtEmailAddress.getText().toString());
        if (matcher.find())
          if ((CreateAccountActivity.this._txtPassword.getText().toString().length() > 0) && (CreateAccountActivity.this._txtName.getText().toString().length() > 0))
            CreateAccountActivity.this._btnSignUp.setEnabled(true);
      }
    };

    // One watcher on all three fields, so an edit to any of them re-checks the whole form.
    this._txtName.addTextChangedListener(textWatcher);
    this._txtEmailAddress.addTextChangedListener(textWatcher);
    this._txtPassword.addTextChangedListener(textWatcher);
  }

  private void loadIdentity()
  {
    // Signs in with the email and password currently in the fields.
    new IdentityLoadTask(this, this._txtEmailAddress.getText().toString(), this._txtPassword.getText().toString()).execute();
  }

  @Override
  protected boolean loginCompleted()
  {
    this.dismissProgressDialog();
    // Returns result code RESULTCODE_AUTHENTICATED to the caller before closing.
    this.setResult(ReliveApplication.RESULTCODE_AUTHENTICATED);
    this.finish();
    return true;
  }

  protected class IdentityCreateTask extends AsyncTask<Void, Void, CreateUserResponse>
  {
    private Context _context      = null;
    private String  _name         = null;
    private String  _emailAddress = null;
    private String  _password     = null;

    public IdentityCreateTask(Context context, String name, String emailAddress, String password)
    {
      this._context = context;
      this._name = name;
      this._emailAddress = emailAddress;
      this._password = password;
    }

    @Override
    protected CreateUserResponse doInBackground(Void... arg0)
    {
      CreateUserResponse response = null;
      try
      {
        response = APIClient.createUser(this._context, this._name, this._emailAddress, this._password);
      }
      catch (Exception ex)
      {
        Log.e(this.getClass().getName(), "Login exception", ex);
      }
      return response;
    }

    @Override
    protected void onPostExecute(CreateUserResponse response)
    {
      // A null response means the request threw and was logged, or returned nothing.
      if (response == null)
      {
        CreateAccountActivity.this.dismissProgressDialog();
        CreateAccountActivity.this.showErrorDialog("Unable to log in... do you have a WIFI or 3G connection?");
      }
      else
      {
        // Only Duplicate is reported as an error; every other CreateResult value goes on to
        // sign-in.
        if (response.CreateResult.equals(UserCreateResult.Duplicate))
        {
          CreateAccountActivity.this.dismissProgressDialog();
          CreateAccountActivity.this.showErrorDialog("Sorry, that email address has already been used to sign up.");
        }
        else
        {
          // The progress dialog from the click stays up through sign-in; loginCompleted dismisses
          // it.
          CreateAccountActivity.this.loadIdentity();
        }
      }
    }
  }
}
