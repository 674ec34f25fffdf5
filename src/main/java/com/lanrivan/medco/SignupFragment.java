/*
 * Collects the sign-up form, stops with a toast at the first empty required field, and otherwise
 * hands every value to Controller.signup. The answer comes back in checkSignup. If Controller now
 * reports a logged-in user, the fragment takes itself off the stack and passes the username to
 * loginCallBack. Otherwise the server's message is shown in a dialog and the form stays filled for
 * another try. rootview is set in onCreateView and read by every later step, so these methods work
 * only once the view exists.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SUserCreationInfo;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;

/**
 * Creates an account. A sign-up that ends logged in removes this fragment and passes the username
 * to loginCallBack, as LoginFragment does.
 */
public class SignupFragment extends Fragment {

    /**
     * May stay null; checkSignup then just closes the fragment without telling anyone.
     */
    private ICallBack<String> loginCallBack;
    private View rootview;

    public void setLoginCallBack(ICallBack<String> loginCallBack){
        this.loginCallBack = loginCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_signup, container, false);

        rootview.findViewById(R.id.txtSignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        return rootview;
    }

    private void signup(){
        // Checked in form order; focus goes to the first empty field. Phone and gender may be blank.
        String firstName = requiredText(R.id.signup_fname, "First name cannot be empty.");
        if (firstName == null)
            return;
        String lastName = requiredText(R.id.signup_lname, "Last name cannot be empty.");
        if (lastName == null)
            return;
        String email = requiredText(R.id.signup_email, "Email cannot be empty.");
        if (email == null)
            return;
        String pass = requiredText(R.id.signup_password, "Password cannot be empty.");
        if (pass == null)
            return;
        String phone = ((EditText)rootview.findViewById(R.id.signup_phone)).getText().toString();

        // Stays "" when neither radio button is checked; if both were ever checked, the later test
        // would make it Female.
        String gender = "";
        if (((RadioButton)rootview.findViewById(R.id.radioMale)).isChecked())
            gender = "Male";
        if (((RadioButton)rootview.findViewById(R.id.radioFemale)).isChecked())
            gender = "Female";

        Controller.signup(firstName, lastName, email, pass, phone, gender, new ICallBack<SUserCreationInfo>() {
            @Override
            public void callback(SUserCreationInfo info) {
                checkSignup(info);
            }
        });
    }

    /**
     * Returns the field's text, or null after a toast when it is empty.
     */
    private String requiredText(int fieldId, String message){
        EditText field = rootview.findViewById(fieldId);
        String text = field.getText().toString();
        // Only a truly empty string is refused; a field holding just spaces passes.
        if (text.equals("")) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            field.requestFocus();
            return null;
        }
        return text;
    }

    private void checkSignup(SUserCreationInfo info){
        // Success is judged by login state, not by any field of info; on failure info.Message
        // carries the server's reason, such as the taken-email text the tests expect.
        if(!Controller.isLoggedIn())
        {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle("Sign up");
            b.setMessage(info.Message);
            b.setPositiveButton(R.string.ok , null);
            b.show();
        }
        else {
            // Both the pop and the removal are queued before loginCallBack runs, and both need the
            // fragment to still be attached to its activity.
            getFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().beginTransaction().remove(SignupFragment.this).commit();
            if (loginCallBack != null)
                loginCallBack.callback(Controller.getUsername());
        }
    }
}
