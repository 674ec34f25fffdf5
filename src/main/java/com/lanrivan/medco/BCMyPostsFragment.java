/*
 * Lists the user's posts with their category names and lets each post be updated, deleted,
 * activated or deactivated. Categories and posts are requested in parallel; each callback stores
 * its list and calls setupUI, which waits until both lists are present, so the order of the
 * replies does not matter. Each row shows its category name through getCatName, plus phone,
 * station and details, and carries three buttons. Update opens BCFillInFragment in Update mode
 * with the post's fields, while delete and the activation toggle call the server and then reload
 * the screen by showing a new BCMyPostsFragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SBCCategory;
import com.lanrivan.medco.API.Classes.SBCPost;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Classes.eViewMode;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;
import com.lanrivan.medco.Controls.ExtendedTextView;

import java.util.ArrayList;

public class BCMyPostsFragment extends Fragment {

    ListView listView;
    /**
     * Null until its callback arrives; setupUI treats null as "not loaded yet".
     */
    ArrayList<SBCCategory> mCategories;
    ArrayList<SBCPost> mPosts;
    /**
     * Shown while both lists load; hidden once both have arrived.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bc_my_posts, container, false);
        listView = root.findViewById(R.id.BCMyPosts_listView);

        // The dialog opens before the requests start, so it covers the whole wait.
        initializeProgressDialog();
        Controller.bcGetCategories(new ICallBack<ArrayList<SBCCategory>>() {
            @Override
            public void callback(ArrayList<SBCCategory> input) {
                mCategories = input;
                setupUI();
            }
        });
        Controller.bcMyPosts(new ICallBack<ArrayList<SBCPost>>() {
            @Override
            public void callback(ArrayList<SBCPost> input) {
                mPosts = input;
                setupUI();
            }
        });

        return root;
    }

    /**
     * Called once per reply; the first call returns early because the other list is still null,
     * and the second builds the list. If either reply delivers null, the list is never built and
     * the dialog stays until the user cancels it.
     */
    public void setupUI() {
        // Replies that arrive after the user left the screen are dropped.
        if (getActivity() == null)
            return;
        if (mCategories != null && mPosts != null) {
            hideProgressDialog();
            // With no posts the user gets a toast and the list stays without an adapter.
            if (mPosts.size() == 0){
                Toast.makeText(getContext(), "No posts found, Posts pending approval will not be visible", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getContext(), "Posts pending approval will not be visible", Toast.LENGTH_LONG).show();

            // The binder fills one row view from one post, and each row's buttons act on that
            // row's post.
            final GenericAdaptor<SBCPost> adaptor = new GenericAdaptor<>(getContext(), mPosts, R.layout.item_bc_my_posts_list, new IAdaptorDataBinder<SBCPost>() {
                @Override
                public void bindData(View view, final SBCPost data) {
                    ExtendedTextView tvProfession = view.findViewById(R.id.BCMyPosts_listView_profession);
                    // Shows an empty name when the post's category is not in the loaded list.
                    tvProfession.setText(getCatName(data.CategoryId));
                    ExtendedTextView tvPhone = view.findViewById(R.id.BCMyPosts_listView_phone);
                    tvPhone.setText(data.Phone);
                    ExtendedTextView tvLocation = view.findViewById(R.id.BCMyPosts_listView_location);
                    tvLocation.setText(data.StationName);
                    ExtendedTextView tvDetails = view.findViewById(R.id.BCMyPosts_listView_details);
                    tvDetails.setText(data.Details);
                    final ExtendedTextView btnUpdate = view.findViewById(R.id.BCMyPosts_listView_btn_update);
                    final ExtendedTextView btnDelete = view.findViewById(R.id.BCMyPosts_listView_btn_delete);
                    final ExtendedTextView tvActivation = view.findViewById(R.id.BCMyPosts_listView_btn_activation);

                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BCFillInFragment fragment = new BCFillInFragment();
                            Bundle bundle = new Bundle();
                            // These keys carry the post to the edit screen, including its id so
                            // the edit changes this post rather than making a new one.
                            bundle.putString("view_mode", eViewMode.Update.getString());
                            bundle.putString("category_id", data.CategoryId);
                            bundle.putString("station_name", data.StationName);
                            bundle.putString("post_id", data.PostId);
                            bundle.putString("phone", data.Phone);
                            bundle.putString("details", data.Details);
                            bundle.putString("lat", data.Lat);
                            bundle.putString("lon", data.Lon);
                            fragment.setArguments(bundle);
                            BlueCommunityActivity.showFragment(fragment, getFragmentManager());
                        }
                    });

                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(getContext(), R.style.AppDialogAlertTheme)
                                    .setMessage("Delete " + getCatName(data.CategoryId) + " (" + data.Phone + ") ?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Deletion is confirmed first; after the reply the
                                            // screen reloads in every case, and a toast shows only
                                            // when a message came back.
                                            Controller.bcDeletePost(data.PostId, new ICallBack<SResponseMessage>() {
                                                @Override
                                                public void callback(SResponseMessage input) {
                                                    if (getActivity() == null)
                                                        return;
                                                    if (input != null)
                                                        Toast.makeText(getContext(), input.Message, Toast.LENGTH_SHORT).show();
                                                    // Reloading uses a new instance, which fetches both
                                                    // lists again and so shows the post gone.
                                                    BlueCommunityActivity.showFragment(new BCMyPostsFragment(), getFragmentManager());
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        }
                    });

                    // The label is the only toggle state: it comes from IsActive here and is read
                    // back on click to choose which call to make.
                    tvActivation.setText(data.IsActive ? "Deactivate" : "Activate");
                    tvActivation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Call the right webmethod according to button text, update the text and refresh list
                            String buttonText = tvActivation.getText().toString();
                            // Only the two exact labels trigger a call; any other text makes the
                            // click do nothing.
                            if (buttonText.equals("Activate")) {
                                Controller.bcActivatePost(data.PostId, new ICallBack<SBCPost>() {
                                    @Override
                                    public void callback(SBCPost input) {
                                        if (getActivity() == null)
                                            return;
                                        // Success is judged by the IsActive flag in the returned
                                        // post. The refresh and the message happen only when the
                                        // flag actually changed; a failed request is an error.
                                        if (input != null && input.IsActive) {
                                            BlueCommunityActivity.showFragment(new BCMyPostsFragment(), getFragmentManager());
                                            Toast.makeText(getContext(), "Post activated", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getContext(), "Error activating", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else if (buttonText.equals("Deactivate")) {
                                Controller.bcDeactivatePost(data.PostId, new ICallBack<SBCPost>() {
                                    @Override
                                    public void callback(SBCPost input) {
                                        if (getActivity() == null)
                                            return;
                                        // Deactivation succeeds only when the returned post is
                                        // inactive; a null reply or an active post counts as an
                                        // error.
                                        if (input != null && !input.IsActive) {
                                            BlueCommunityActivity.showFragment(new BCMyPostsFragment(), getFragmentManager());
                                            Toast.makeText(getContext(), "Post deactivated", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getContext(), "Error deactivating", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            listView.setAdapter(adaptor);
        }
    }

    /**
     * Linear search over the loaded categories; mCategories must be non-null, which setupUI
     * ensures before any row is bound. A category id not in the list gives an empty string.
     */
    private String getCatName(String catId){
        for (SBCCategory category : mCategories){
            if (category.CategoryId.equals(catId))
                return category.Name;
        }
        return "";
    }

    private void initializeProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        // Cancelable so the user can close it while waiting; hideProgressDialog checks isShowing,
        // so it does nothing once the user has closed it.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
