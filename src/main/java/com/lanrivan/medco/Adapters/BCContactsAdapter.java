/*
 * List adapter that shows posts as contact rows with name, phone, details, station, star rating,
 * rating count and avatar, and optionally each post's category name. Tapping a row opens a menu to
 * call, rate or report the post. Those actions go through Controller, and replies come back as
 * toasts. After a rating gets any reply, and after a call is placed, the adapter swaps in a new
 * fragment through BlueCommunityActivity.showFragment, which needs the context to be a
 * FragmentActivity.
 */
package com.lanrivan.medco.Adapters;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SBCCategory;
import com.lanrivan.medco.API.Classes.SBCPost;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.BCContactsFragment;
import com.lanrivan.medco.BCMa7loulehFragment;
import com.lanrivan.medco.BlueCommunityActivity;
import com.lanrivan.medco.Controls.ExtendedTextView;
import com.lanrivan.medco.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class BCContactsAdapter extends BaseAdapter {

    /**
     * The lists are stored as passed in, not copied, so changes to them appear the next time rows
     * are bound.
     */
    ArrayList<SBCPost> mData;
    ArrayList<SBCCategory> mCategories;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * When true, each bound row shows its category line.
     */
    boolean mAddProfessionToList;
    /**
     * Fragment whose argument Bundle is reused when the contacts list is rebuilt after a rating.
     */
    Fragment mFragment;
    /**
     * One random value per adapter, shared by every avatar URL it builds.
     */
    int mRandomNumber;

    public BCContactsAdapter(Context context,Fragment fragment, ArrayList<SBCPost> items, ArrayList<SBCCategory> categories, boolean addProfessionToList) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mData = items;
        this.mCategories= categories;
        this.mAddProfessionToList= addProfessionToList;
        mInflater = LayoutInflater.from(mContext);
        mRandomNumber = new Random().nextInt();
    }

    @Override
    public int getCount() {
        return this.mData.size();

    }

    @Override
    public Object getItem(int location) {
        return this.mData.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the hash of the category id, so posts in the same category report the
        // same id.
        return mData.get(position).CategoryId.hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Child views are looked up only when a row is first inflated and cached in a ViewHolder
        // tag. Recycled rows reuse that holder.
        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.item_bc_contacts_list, parent, false);
            holder = new ViewHolder();
            holder.MemberName = convertView.findViewById(R.id.BCContacts_listView_name);
            holder.Phone = convertView.findViewById(R.id.BCContacts_listView_phone);
            holder.Details = convertView.findViewById(R.id.BCContacts_listView_details);
            holder.Station = convertView.findViewById(R.id.BCContacts_listView_station);
            holder.Profession = convertView.findViewById(R.id.BCContacts_listView_profession);
            holder.professionContainer = convertView.findViewById(R.id.BCContacts_listView_profession_container);
            holder.Image= convertView.findViewById(R.id.BCContacts_listView_image);
            holder.Rating= convertView.findViewById(R.id.BCContacts_listView_rating);
            holder.RatingCount = convertView.findViewById(R.id.BCContacts_listView_ratingCount);

            convertView.setTag(holder);


        } else
            holder = (ViewHolder) convertView.getTag();

        holder.MemberName.setText(mData.get(position).MemberName);
        holder.Phone.setText(mData.get(position).Phone);
        holder.Details.setText(mData.get(position).Details);
        holder.Station.setText(mData.get(position).StationName);
        holder.Rating.setRating(mData.get(position).Rating);

        // Recolors this row's stars; see ApplyRatingStarColor for the layer order.
        ApplyRatingStarColor(holder.Rating.getProgressDrawable());
        // Pluralizes unless the text is exactly "1": "1" gives "(1 rating)", "5" gives "(5
        // ratings)" and "0" gives "(0 ratings)".
        String ratingCount= "(" + mData.get(position).RatingCount+" rating" + (mData.get(position).RatingCount.equals("1")?"":"s") + ")";
        holder.RatingCount.setText(ratingCount);
        // the random suffix keeps cached avatars from being reused across adapter instances
        Picasso.with(mContext)
                .load(mContext.getString(R.string.server_url) + mData.get(position).MemberImageUrl + "&rt="+ mRandomNumber)
                .placeholder(R.drawable.bc_yellow_avatar)
                .error(R.drawable.bc_yellow_avatar)
                .into(holder.Image);

        // Only when the flag is set is the category line made visible and filled with the name
        // from getCategoryName.
        if (mAddProfessionToList){
            holder.professionContainer.setVisibility(View.VISIBLE);
            holder.Profession.setText(getCategoryName(mData.get(position).CategoryId));
        }

        // A new listener is attached on each bind, so a recycled row acts on its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// Indexes 0 to 3 match the switch below. Picking Cancel, index 3, matches no case, and the list
// dialog just closes.
String items[] ={"Call","Rate","Report","Cancel"};

                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext,R.style.AppDialogAlertTheme);
                // The title joins the member name and the category name with a dash. An unmatched
                // category leaves the part after the dash empty.
                dialog.setTitle(mData.get(position).MemberName + " - " + getCategoryName(mData.get(position).CategoryId));
                dialog.setCancelable(true);
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: // Call
                                callContact(mData.get(position).Phone);
                                break;
                            case 1: // Rate
                                ratePost(mData.get(position).PostId, mData.get(position).MemberName);

                                break;
                            case 2: // Report
                                reportPost(mData.get(position).PostId, mData.get(position).MemberName);

                                break;
                        }
                    }
                });
                dialog.show();





            }
        });


        return convertView;
    }

    /**
     * Shows a dialog holding a rating bar. On Rate, the chosen stars are cast to int, so 3.5
     * becomes 3, and sent with the post id. A non-null reply rebuilds the list and toasts its
     * message; a null reply shows nothing.
     */
    private void ratePost(final String postId, String recipient){
        View v = mInflater.inflate(
                R.layout.dialog_bc_ratingbar, null, false);
        final RatingBar bar = v.findViewById(R.id.dialog_ratingbar);
        AlertDialog.Builder rate = new AlertDialog.Builder(mContext,R.style.AppDialogAlertTheme);
        rate.setTitle("Rate " + recipient);
        rate.setCancelable(true);
        rate.setView(v);
        // Tints the dialog's bar the same way as the list rows.
        ApplyRatingStarColor(bar.getProgressDrawable());
        rate.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Controller.bcRatePost(postId, (int)bar.getRating(), new ICallBack<SResponseMessage>() {
                    @Override
                    public void callback(SResponseMessage msg) {

                        if (msg !=null){
                            // The list is reloaded by replacing the fragment, not by calling
                            // notifyDataSetChanged on this adapter.
                            updateListView();
                            Toast.makeText(mContext,msg.Message,Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        rate.setNegativeButton("Cancel", null);
        rate.show();
    }

    /**
     * Builds a new BCContactsFragment with the same argument Bundle as mFragment and shows it, so
     * the rebuilt list gets the same inputs. The cast requires mContext to be a FragmentActivity.
     */
    private void updateListView(){
        Bundle b= mFragment.getArguments();
        BCContactsFragment contactsFragment= new BCContactsFragment();
        contactsFragment.setArguments(b);
        BlueCommunityActivity.showFragment(contactsFragment,((FragmentActivity)mContext).getSupportFragmentManager());

    }

    /**
     * Expects a LayerDrawable with at least three layers, as the standard rating bar uses. Layer
     * 2, the filled stars, turns yellow, and layers 0 and 1, the background and secondary stars,
     * turn translucent grey. From API 21 it tints through DrawableCompat. Older versions use an
     * SRC_IN color filter, which keeps each layer's shape and replaces its color.
     */
    private void ApplyRatingStarColor(Drawable stars){
        LayerDrawable layers = (LayerDrawable)stars;
        Drawable drawable2 = layers.getDrawable(2);
        Drawable drawable1 = layers.getDrawable(1);
        Drawable drawable0 = layers.getDrawable(0);
        int yellow = ContextCompat.getColor(mContext, R.color.yellowLogo);
        int transparentGrey = ContextCompat.getColor(mContext, R.color.transparentGrey);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable2,yellow);
            DrawableCompat.setTint(drawable1,transparentGrey);
            DrawableCompat.setTint(drawable0,transparentGrey);
        } else {
            drawable2.setColorFilter(yellow, PorterDuff.Mode.SRC_IN);
            drawable1.setColorFilter(transparentGrey, PorterDuff.Mode.SRC_IN);
            drawable0.setColorFilter(transparentGrey, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Returns the name of the first category whose id equals categoryId. An id that matches
     * nothing gives an empty string.
     */
    private String getCategoryName(String categoryId){

        if ("00000000-0000-0000-0000-000000000000".equals(categoryId))
            return MyApplication.getAppContext().getString(R.string.BCWhatDoIDo_chi_tene);

        for (SBCCategory item: mCategories) {
            if (item.CategoryId.equals(categoryId)){
                return item.Name;
            }
        }
        return "";
    }

    /**
     * Asks for confirmation, then reports the post with an empty second argument. A non-null reply
     * is toasted; a null one shows nothing.
     */
    private void reportPost(final String postId, String recipient){

        AlertDialog.Builder rate = new AlertDialog.Builder(mContext,R.style.AppDialogAlertTheme);
        rate.setTitle("Are you sure you want to report post by " + recipient + "?");
        rate.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Controller.bcReportPost(postId,"", new ICallBack<SResponseMessage>() {
                    @Override
                    public void callback(SResponseMessage msg) {
                        if (msg !=null){
                            Toast.makeText(mContext, msg.Message,Toast.LENGTH_LONG).show();
                        }

                    }
                });

            }
        });

        rate.setNegativeButton("Cancel", null);
        rate.show();
    }

    /**
     * Calls Controller.bcPostCalled first, then dials at once through ACTION_CALL, which Android
     * permits only when the app holds the call-phone permission. After starting the call it swaps
     * in a BCMa7loulehFragment.
     */
    private void callContact(String number){
        Controller.bcPostCalled();
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        mContext.startActivity(intent);

        BCMa7loulehFragment ma7loulehFragment= new BCMa7loulehFragment();

        BlueCommunityActivity.showFragment(ma7loulehFragment,((FragmentActivity)mContext).getSupportFragmentManager());

    }
    /**
     * Holds one row's child views so getView looks them up only once per inflated row.
     */
    private static class ViewHolder {
        ExtendedTextView MemberName;
        ExtendedTextView Phone;
        ExtendedTextView Details;
        ExtendedTextView Station;
        ExtendedTextView Profession;
        ImageView Image;
        LinearLayout stationContainer;
        LinearLayout professionContainer;
        RatingBar Rating;
        ExtendedTextView RatingCount;
    }
}
