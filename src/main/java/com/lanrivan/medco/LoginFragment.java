/*
 * Runs the sign-in screen: email and password login, Facebook login, password reset and a path to
 * sign-up. Both login paths hand their request to Controller and then call checkLogin, which asks
 * Controller.isLoggedIn and ignores the Boolean passed back. On success the fragment removes
 * itself and passes the username to the callback set through setLoginCallBack, if one was set.
 * Facebook results only reach the SDK when the host forwards activity results to onFragmentResult.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;

import java.util.ArrayList;

public class LoginFragment extends Fragment {

    /**
     * Created in onCreateView, so onFragmentResult must not be called before the view exists.
     */
    private CallbackManager callbackManager;
    private ICallBack<String> loginCallBack;
    private View rootview;

    /**
     * Optional. When it stays null, a successful login just closes this screen. The same callback
     * is handed on to the sign-up screen.
     */
    public void setLoginCallBack(ICallBack<String> loginCallBack){
        this.loginCallBack = loginCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_login, container, false);

        rootview.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText txtEmail = rootview.findViewById(R.id.txtEmail);
                String email= txtEmail.getText().toString();
                if (email.equals("")) {
                    Toast.makeText(getActivity(), "Email cannot be empty.", Toast.LENGTH_LONG).show();
                    txtEmail.requestFocus();
                    return;
                }

                EditText txtPass = rootview.findViewById(R.id.txtPass);
                String pass= txtPass.getText().toString();
                if (pass.equals("")) {
                    Toast.makeText(getActivity(), "Password cannot be empty.", Toast.LENGTH_LONG).show();
                    txtPass.requestFocus();
                    return;
                }

                // The Boolean from the login call goes unread, and checkLogin decides from
                // Controller's stored state.
                Controller.tryPerformLogin(email , pass , new ICallBack<Boolean>() {
                    @Override
                    public void callback(Boolean object) {
                        checkLogin();
                    }
                });
            }
        });

        rootview.findViewById(R.id.btnSignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignUp();
            }
        });

        rootview.findViewById(R.id.btnForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });


        // Create Facebook Callback Manager
        callbackManager = CallbackManager.Factory.create();

        // Login FB button
        LoginButton loginButton = rootview.findViewById(R.id.lblFBLogin);
        // Read permissions requested from Facebook for the login: the email address and the
        // birthday.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("user_birthday");

        // login button settings.
        loginButton.setReadPermissions(permissions);

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                    AccessToken accessToken = loginResult.getAccessToken();
                    try {
                        // The token object is already held, so its string can still be sent after
                        // the SDK session ends. Any error from logging out is ignored.
                        LoginManager.getInstance().logOut();
                    }catch (Exception ex){}
                    Controller.tryPerformLogin(accessToken.getToken(), new ICallBack<Boolean>() {
                        @Override
                        public void callback(Boolean object) {
                            checkLogin();
                        }
                    });

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getContext() , "Error in facebook login" , Toast.LENGTH_LONG).show();
            }
        });

        return rootview;
    }

    /**
     * Forwards activity results to the Facebook callback manager, which then invokes the
     * registered onSuccess, onCancel or onError. The host has to call this method for Facebook
     * login to finish.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A failed login shows an Invalid Credentials dialog and keeps this screen open.
     */
    private void checkLogin(){

        if(!Controller.isLoggedIn())
        {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle("Login");
            b.setMessage("Invalid Credentials");
            b.setPositiveButton(R.string.ok , null);
            b.show();
        }
        else {
            // On success the back stack is popped and this fragment is removed before the callback
            // runs, so the callback sees the login screen already gone.
            getFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().beginTransaction().remove(LoginFragment.this).commit();
            if (loginCallBack != null)
                loginCallBack.callback(Controller.getUsername());
        }

    }

    /**
     * Checks the email field the same way as login, with an empty value blocked with a toast, then
     * asks Controller to send a reset. The server reply is shown as is in a dialog.
     */
    private void forgetPassword(){

        EditText txtEmail = rootview.findViewById(R.id.txtEmail);
        String email= txtEmail.getText().toString();
        if (email.equals("")) {
            Toast.makeText(getActivity(), "Email cannot be empty.", Toast.LENGTH_LONG).show();
            txtEmail.requestFocus();
            return;
        }

        ICallBack<SResponseMessage> callback = new ICallBack<SResponseMessage>() {
            @Override
            public void callback(SResponseMessage object) {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("Forget Password");
                b.setMessage(object.Message);
                b.setPositiveButton(R.string.ok , null);
                b.show();
            }
        };

        Controller.forgetPassword(email , callback);
    }

    /**
     * Pops this screen off the back stack and opens sign-up in its place. The login callback is
     * passed along so a sign-up that ends in a login reaches the same receiver.
     */
    private void openSignUp(){
        getFragmentManager().popBackStack();

        SignupFragment signupFragment = new SignupFragment();
        signupFragment.setLoginCallBack(loginCallBack);
        MainActivity.showFragment(signupFragment, getFragmentManager());
    }

}
