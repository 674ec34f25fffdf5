/*
 * Shows the posts found for a category, a location and free-text criteria, under a header with the
 * category name, the location and, when one category is chosen, that category's photo.
 * onCreateView reads these filters from the arguments, opens a progress dialog and starts two
 * independent requests: one for categories and one for the post search. Each reply stores its list
 * and calls setupUI, which does nothing until both lists are present, then fills the list and
 * closes the dialog. Cancelling the dialog, or opening the fragment without arguments, asks
 * BlueCommunityActivity to show the home fragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SBCCategory;
import com.lanrivan.medco.API.Classes.SBCPost;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.BCContactsAdapter;
import com.lanrivan.medco.Controls.ExtendedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class BCContactsFragment extends Fragment {
    ListView listView;
    ImageView imgAvatar;
    ExtendedTextView etvProfession,etvAddress;

    /**
     * Filters taken from the fragment arguments. A missing key leaves the empty string, and that
     * value is passed unchanged to the search request.
     */
    String mCategoryId = "", mCategoryName = "", mLocation = "", mCriteria = "";

    /**
     * Set in setupUI when the name is empty or the id equals the all-zero id string, and then
     * handed to the adapter.
     */
    boolean mAddProfessionToList = false;

    /**
     * Both lists stay null until their own request answers. setupUI reads null as "not arrived
     * yet", so the two replies may come in either order.
     */
    ArrayList<SBCPost> mSearchData;
    ArrayList<SBCCategory> mCategoryData;

    int mRandomNumber;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bc_contacts, container, false);
        listView = rootView.findViewById(R.id.BCContacts_listView);
        imgAvatar = rootView.findViewById(R.id.BCContacts_imgAvatar);
        etvProfession = rootView.findViewById(R.id.BCContacts_etvProfession);
        etvAddress = rootView.findViewById(R.id.BCContacts_etvAddress);

        Random generator = new Random();
        mRandomNumber = generator.nextInt();

        Bundle bundle = getArguments();
        // With no arguments a toast appears and home is requested, but the method goes on: the
        // header shows the empty defaults and both requests still start with empty filters.
        if(bundle == null)
        {
            Toast.makeText(getContext(), "Error opening list", Toast.LENGTH_SHORT).show();
            BlueCommunityActivity.showFragment(new BCHomeFragment(), getFragmentManager());
        }
        else
        {
            mCategoryId = bundle.containsKey("category_id") ? bundle.getString("category_id") : "";
            mCategoryName = bundle.containsKey("category_name") ? bundle.getString("category_name") : "";
            mLocation = bundle.containsKey("location") ? bundle.getString("location") : "";
            mCriteria = bundle.containsKey("criteria") ? bundle.getString("criteria") : "";
        }

        this.etvProfession.setText(mCategoryName);
        this.etvAddress.setText(mLocation);

        // Shown before the two requests start. It is cancelable, and cancelling it by back press
        // or outside tap goes back to the home fragment.
        initializeProgressDialog();

        // The two calls do not wait for each other. Whichever answers second makes the setupUI
        // call that gets past all three guards and builds the list.
        Controller.bcGetCategories(new ICallBack<ArrayList<SBCCategory>>() {
            @Override
            public void callback(ArrayList<SBCCategory> data) {
                mCategoryData = data;
                setupUI();
            }
        });

        Controller.bcSearchPosts(mCategoryId, mLocation, mCriteria,  new ICallBack<ArrayList<SBCPost>>() {
            @Override
            public void callback(ArrayList<SBCPost> data) {
                mSearchData = data;
                setupUI();
            }
        });

        return rootView;
    }

    public void setupUI(){
        // Replies that arrive after the user left the screen are dropped.
        if(getActivity() == null)
            return;

        if(mSearchData == null)
            return;

        if(mCategoryData == null)
            return;

        // In the first case no photo is loaded. Otherwise the category's photo path is appended to
        // server_url, so a path of "/img/x.png" gives server_url + "/img/x.png", and an id with no
        // match gives just server_url.
        if("".equals(mCategoryName) || "00000000-0000-0000-0000-000000000000".equals(mCategoryId))
            mAddProfessionToList = true;
        else
        {
            Picasso.with(getContext()).load(getString(R.string.server_url) + getCategoryPhotoUrl(mCategoryId)).into(imgAvatar);
        }

        // An empty result sets no adapter and only shows a toast. The dialog is closed in both
        // cases.
        if(mSearchData.size() == 0)
        {
            Toast.makeText(getContext(), "No results found", Toast.LENGTH_SHORT).show();
        }
        else
        {
            BCContactsAdapter adapter = new BCContactsAdapter(getContext(), BCContactsFragment.this, mSearchData, mCategoryData, mAddProfessionToList);
            listView.setAdapter(adapter);
        }

        hideProgressDialog();

    }




    /**
     * Linear search over the fetched categories. It needs mCategoryData to be non-null, which
     * setupUI checks before calling it. The first match wins, and no match returns the empty
     * string.
     */
    private String getCategoryPhotoUrl(String categoryId)
    {
        for(SBCCategory cat : mCategoryData)
        {
            if(cat.CategoryId.equals(categoryId))
                return cat.PhotoUrl;
        }

        return "";
    }


    /**
     * Rebuilt on each initializeProgressDialog call. hideProgressDialog only dismisses the
     * instance stored here last.
     */
    private ProgressDialog progressDialog;
    private void initializeProgressDialog(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                BlueCommunityActivity.showFragment(new BCHomeFragment(), getFragmentManager());
            }
        });

        progressDialog.show();
    }

    /**
     * Dismissing does not fire the cancel listener that navigates home, so a normal finish stays
     * on this screen.
     */
    private void hideProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
