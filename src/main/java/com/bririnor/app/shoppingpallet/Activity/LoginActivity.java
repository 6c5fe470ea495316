package com.bririnor.app.shoppingpallet.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.ShopRequest;
import com.bririnor.app.shoppingpallet.extras.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {
    private EditText email, password;
    private Button btnLogin;
    private Toolbar mtoolbar;
    private TextView ToolbarTitle;
    private ImageView toolbar_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar();

        email = (EditText) findViewById(R.id.login_email);
        password = (EditText) findViewById(R.id.login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(email)) {
                    email.setError("Please Enter Email");
                    email.requestFocus();
                } else if (!Utils.emailValidator(email.getText().toString().trim())) {
                    email.setError("Email Formate Invalid");
                    email.requestFocus();
                } else if (Utils.isEmpty(password)) {
                    password.setError("Please Enter Password");
                    password.requestFocus();
                } else if (!Utils.isValidPassword(password.getText().toString().trim())) {
                    password.setError("Password Should Contain 6 Character");
                    password.requestFocus();
                } else if (Utils.isNetworkAvailable(LoginActivity.this)) {
                    login(email.getText().toString().trim(), password.getText().toString().trim());
                } else {
                    Toast.makeText(LoginActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void toolbar() {
        mtoolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mtoolbar);
        ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_title);
        ToolbarTitle.setText("Login");
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_icon = (ImageView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_icon);
        toolbar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    private void login(String mail, String pass) {
        new ShopRequest(LoginActivity.this, "login") {
            @Override
            protected void onReply(JSONObject json) throws JSONException {
                if (json.has("error")) {
                    Toast.makeText(LoginActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject info = json.getJSONObject("customer_info");
                SessionHelper.getInstance(LoginActivity.this).createLoginSession(info.toString(), info.getString("customer_id"));
                Toast.makeText(LoginActivity.this, json.getString("success"), Toast.LENGTH_SHORT).show();

                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey("checkout")) {
                    startActivity(new Intent(LoginActivity.this, ProductListActivity.class));
                } else if (bundle == null || !bundle.containsKey("favourite")) {
                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                finish();
            }
        }.execute("email", mail, "password", pass);
    }
}
