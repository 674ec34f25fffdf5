/*
 * Shows and edits the logged-in member's profile and profile picture. onCreateView fills the form
 * from Controller.getMemberInfo. The update button checks the names, builds the gender and an
 * optional birth date, sends them with Controller.updateProfile, and then closes the screen
 * through showMessage. A new picture goes through a chain of steps: the gallery pick returns to
 * onActivityResult, beginCrop crops it into a fixed file, handleCrop shows the result, and
 * uploadPicture posts the bitmap while a progress dialog is shown. Logout calls
 * Controller.performLogout and then shows HomeFragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SMember;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.Helper;
import com.lanrivan.medco.API.RestClient;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ProfileFragment extends Fragment {
    View mRootView;

    ImageView imgAvatar;
    TextView txtUpdatePicture;
    /**
     * Holds the Uri of the last cropped image; handleCrop sets it and uploadPicture reads it.
     */
    Uri mCroppedImage;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile, container, false);

        final TextView txtEmail = mRootView.findViewById(R.id.signup_email);
        final EditText txtFirstName = mRootView.findViewById(R.id.signup_fname);
        final EditText txtLastName = mRootView.findViewById(R.id.signup_lname);
        final RadioButton radioMale = mRootView.findViewById(R.id.radioMale);
        final RadioButton radioFemale = mRootView.findViewById(R.id.radioFemale);
        final EditText txtPhoneNumber = mRootView.findViewById(R.id.signup_phone);
        TextView txtLogout = mRootView.findViewById(R.id.txtLogout);

        final EditText birthDay = mRootView.findViewById(R.id.birthDay);
        final Spinner birthMonth = mRootView.findViewById(R.id.birthMonth);

        imgAvatar = mRootView.findViewById(R.id.imgAvatar);
        txtUpdatePicture = mRootView.findViewById(R.id.txtUpdatePicture);

        txtUpdatePicture.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The pick result returns to onActivityResult with ACTIVITY_RESULT_LOAD_IMAGE as
                // the request code.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, MainActivity.ACTIVITY_RESULT_LOAD_IMAGE);
            }
        });

        SMember user = Controller.getMemberInfo();

        txtEmail.setText(user.Email);
        txtFirstName.setText(user.FirstName);
        txtLastName.setText(user.LastName);
        txtPhoneNumber.setText(user.Phone);
        // Any Gender other than "Male" checks the female button.
        if(user.Gender.equals("Male"))
            radioMale.setChecked(true);
        else
            radioFemale.setChecked(true);

        // The spinner items come from getMonth, so index 0 is the placeholder and the months start
        // at index 1.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.item_spinner, this.getMonth());
        birthMonth.setAdapter(dataAdapter);

        if(user.IsBirthdaySet) {
            // Date.getMonth is zero-based, and the +1 skips the placeholder, so a March birth date
            // (getMonth 2) selects item 3, "March".
            birthDay.setText(String.valueOf(user.BirthDate.getDate()));
            birthMonth.setSelection(user.BirthDate.getMonth()+1);
        }

        // The avatar is loaded only when Helper.urlDataExists reports that the image URL exists;
        // otherwise the layout's image stays.
        if(Helper.urlDataExists(getString(R.string.server_url) + user.ProfileImageUrl))
        {
            // random query parameter bypasses cached images
            Random rand = new Random();
            Picasso.with(this.getContext()).load(getString(R.string.server_url) +user.ProfileImageUrl + "&rt=" + rand.nextInt()).into(imgAvatar);
        }

        TextView txtUpdate = mRootView.findViewById(R.id.txtUpdate);

        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String firstName = txtFirstName.getText().toString();
                // Validation stops at the first empty name, shows a toast and focuses that field,
                // and nothing is sent.
                if(firstName.equals("")){
                    Toast.makeText(getActivity(), "First name cannot be empty." , Toast.LENGTH_LONG).show();
                    txtFirstName.requestFocus();
                    return;
                }
                String lastName = txtLastName.getText().toString();
                if(lastName.equals("")){
                    Toast.makeText(getActivity(), "Last name cannot be empty." , Toast.LENGTH_LONG).show();
                    txtLastName.requestFocus();
                    return;
                }
                // If neither radio button is checked, the gender is sent as an empty string.
                String gender = "";
                if(radioMale.isChecked())
                    gender ="Male";
                if(radioFemale.isChecked())
                    gender ="Female";

                Date birthDate = null;
                String month = (String) birthMonth.getSelectedItem();
                // The date is built only when a real month is chosen (the placeholder starts with
                // "--") and the day field is not empty; otherwise birthDate stays null.
                if (month != null && month.length() > 0 && !month.startsWith("--") && birthDay.getText() != null && birthDay.getText().length() > 0) {
                    try {
                        SimpleDateFormat monthParse = new SimpleDateFormat("MMMM");
                        // Parsing with the same "MMMM" pattern that getMonth uses turns the shown
                        // month name back into a month, and only the month field is used.
                        Date monthDate = monthParse.parse(month);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(monthDate);
                        // Date(int,int,int) adds 1900 to the year, so the year 1982 is given as 1982 - 1900.
                        // "March" with day 5 gives month 2, day 5.
                        birthDate = new Date(1982 - 1900, cal.get(Calendar.MONTH), Integer.parseInt(birthDay.getText().toString()));
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }

                // The phone number is sent exactly as typed, with no check.
                Controller.updateProfile(firstName, lastName, txtPhoneNumber.getText().toString(), gender, birthDate );

                // showMessage runs right after the call, without waiting for or checking any
                // result.
                showMessage();
            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller.performLogout();
                // After logout, the home screen replaces this one.
                MainActivity.showFragment(new HomeFragment(), getFragmentManager());
            }
        });

        return mRootView;
    }

    public void showMessage(){
        // Pops the back stack and removes this fragment; commit() only schedules the removal, so
        // getActivity() still returns the activity for the dialog below.
        getFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Update Profile");
        builder.setMessage("Profile updated successfully");
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    public ArrayList<String> getMonth(){

        // Calendar months are zero-based, so 0 to 11 covers January to December, and the list gets
        // 13 entries with the placeholder first.
        int[] months = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        ArrayList<String> monthStr = new ArrayList<String>();
        monthStr.add("-- Birth Month --");
        for( int i=0; i<months.length; i++)
        {
            Calendar cal = Calendar.getInstance();
            // The "MMMM" pattern gives the full month name in the default locale, for example
            // "January".
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            // Day 1 first, so that on the 29th to 31st a shorter month does not roll into the next.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, months[i]);

            monthStr.add(month_date.format(cal.getTime()));
        }

        return monthStr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.ACTIVITY_RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            // Crop results also return here, because Crop.start is given this fragment.
            Uri pickedImage = data.getData();
            this.beginCrop(pickedImage);
        }else if (requestCode == Crop.REQUEST_CROP) {
            this.handleCrop(resultCode, data);
        }
    }

    private void beginCrop(Uri source) {

        // Every crop writes to the same file, named "cropped", in the external storage root, and
        // the old file is deleted first.
        File croppedImageFile = new File(Environment.getExternalStorageDirectory(), "cropped");
        if(croppedImageFile.exists()) {
            croppedImageFile.delete();
        }
        Uri destination = Uri.fromFile(croppedImageFile);
        // The output is square and at most 200 by 200 pixels.
        Crop.of(source, destination).withMaxSize(200, 200).asSquare().start(getContext(), this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            mCroppedImage = Crop.getOutput(result);
            // Clearing first forces a reload, because the output URI is the same each time and
            // setImageURI with an equal URI does not reload the image.
            imgAvatar.setImageURI(null);
            imgAvatar.setImageURI(mCroppedImage);
            this.uploadPicture();
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Any other result code, such as a cancelled crop, does nothing.
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadPicture() {

        this.initializeProgressDialog();
        // The upload is attempted once. A failure is told to the user, and the dialog is closed
        // either way.
        Bitmap bitmap = BitmapFactory.decodeFile(mCroppedImage.getPath());
        try {
            RestClient.PostCommand("/User/UpdatePicture", bitmap);
        }
        catch(Exception ex){
            Toast.makeText(getActivity(), "Could not upload the picture, please try again", Toast.LENGTH_LONG).show();
        }
        this.hideProgressDialog();
    }
    private void initializeProgressDialog() {
        this.progressDialog = new ProgressDialog(this.getContext());
        // The dialog is cancelable, so pressing back cancels it and fires the cancel listener
        // below.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage("Uploading, please wait..");
        // This fires only when the user cancels the dialog, not when it is dismissed below.
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling switches to BCHomeFragment through
                // BlueCommunityActivity.showFragment.
                BlueCommunityActivity.showFragment(new BCHomeFragment(), getFragmentManager());
            }
        });
        this.progressDialog.show();
    }
    private void hideProgressDialog() {
        // Guards against being called before initializeProgressDialog has created a dialog.
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                // dismiss() releases the dialog's window and does not trigger the cancel listener.
                this.progressDialog.dismiss();
            }
        }
    }


}
