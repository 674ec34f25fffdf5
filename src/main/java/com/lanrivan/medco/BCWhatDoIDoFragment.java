/*
 * Shows a horizontally scrolling grid of category images fetched from the server, plus one extra
 * local choice at the end, and opens the next step when one is tapped. The "view_mode" argument
 * picks the titles, the extra item's image and name, and the next screen: Register opens
 * BCFillInFragment, Choose opens BCLocateRegionFragment and Locate opens BCLocateStation. The
 * fragment is its own callback for the category request, and the grid is built only when that list
 * arrives. The chosen category id and name are added to this fragment's own arguments bundle,
 * which is passed on to the next screen.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrivan.medco.API.Classes.SBCCategory;
import com.lanrivan.medco.API.Classes.eViewMode;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.Helper;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Controls.ExtendedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BCWhatDoIDoFragment extends Fragment implements ICallBack<ArrayList<SBCCategory>> {

    ExtendedTextView tvSubTitle, tvTitle;
    LinearLayout llContainer;
    ImageView rightArrow , leftArrow;
    HorizontalScrollView horizontalScrollView;

    /**
     * Default when there are no arguments. Only Register, Choose and Locate get titles and a next
     * screen.
     */
    eViewMode mViewMode =   eViewMode.Register;

    public BCWhatDoIDoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bc_what_do_i_do, container, false);

        tvSubTitle = rootView.findViewById(R.id.BCWhatDoIDo_subtitle);
        tvTitle = rootView.findViewById(R.id.BCWhatDoIDo_title);
        llContainer =rootView.findViewById(R.id.BCWhatDoIDo_llContainer);
        rightArrow = rootView.findViewById(R.id.imgRightArrow);
        leftArrow = rootView.findViewById(R.id.imgLeftArrow);
        horizontalScrollView = rootView.findViewById(R.id.BCWhatDoIDo_HScrollView);

        Bundle bundle = this.getArguments();
        if (bundle != null)
            mViewMode = eViewMode.valueOf(bundle.getString("view_mode"));



        if (mViewMode == eViewMode.Register) {
            tvTitle.setText(getString(R.string.BCWhatDoIDo_title_at7ifna));
            tvSubTitle.setText(getString(R.string.BCWhatDoIDo_subtitle_at7ifna));
        }
        else if (mViewMode == eViewMode.Choose || mViewMode == eViewMode.Locate)
        {
            tvTitle.setText(getString(R.string.BCWhatDoIDo_title_li_bdkon_fi));
            tvSubTitle.setText(getString(R.string.BCWhatDoIDo_subtitle_li_bdkon_fi));
        }

        // Each arrow tap scrolls by half the screen width, for example 540 px on a display 1080 px
        // wide.
        final int scrollValue = getScreenWidth() / 2;
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalScrollView.smoothScrollBy(scrollValue,0);
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalScrollView.smoothScrollBy(-scrollValue,0);

            }
        });

        // The grid stays empty until callback runs with the list.
        Controller.bcGetCategories(this);

        return rootView;
    }

    @Override
    public void callback(final ArrayList<SBCCategory> categories) {

        // An empty list is treated like a failed request, so the extra item is not shown either.
        if (categories == null || categories.size() == 0) {
            Toast.makeText(getContext(), "Could not retrieve data", Toast.LENGTH_SHORT).show();

        } else {
            // one extra item at the end for the "other" choice
            int numItems = categories.size() +  1;
            // This first layout is replaced at i == 0 before anything is added to it.
            LinearLayout column = new LinearLayout(getContext());
            // Items fill columns from top to bottom, four per column, and the columns line up from
            // left to right inside the scroll view.
            int itemsPerColumn = 4;
            for (int i = 0; i < numItems; i++) {

                // Starts a new vertical column at items 0, 4, 8 and so on.
                if (i % itemsPerColumn == 0) {
                    column = new LinearLayout(getContext());
                    column.setOrientation(LinearLayout.VERTICAL);
                    column.setGravity(Gravity.CENTER_HORIZONTAL);
                }

                ImageView imgItem = new ImageView(getContext());
                imgItem.setAdjustViewBounds(true);
                imgItem.setScaleType(ImageView.ScaleType.FIT_XY);
                imgItem.setPadding(25,25,25,25);
                // The index one past the category list is the extra choice, drawn from a local
                // image chosen by mode. Server categories give PhotoUrl as a path that is appended
                // to the server_url setting.
                if (i==categories.size()) {
                    // The extra item's image depends on the mode: Register uses bc_chi_tene, and
                    // every other mode uses bc_kel_shi.
                    int idImage = mViewMode == eViewMode.Register ? R.drawable.bc_chi_tene :
                            R.drawable.bc_kel_shi;
                    Picasso.with(getContext()).load(idImage).into(imgItem);
                }

                else
                    Picasso.with(getContext()).load(getString(R.string.server_url) +
                            categories.get(i).PhotoUrl).into(imgItem);


                // Final copy of the loop index, so the click listener can use it.
                final int index = i;
                imgItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String categoryId = "";
                        String categoryName = "";
                        if (index==categories.size()) {
                            // The extra item sends this fixed id in place of a server category id.
                            categoryId = "00000000-0000-0000-0000-000000000000";
                            // Picks the extra item's name by mode. The branches below set it again
                            // for their own mode, to the same string.
                            categoryName = mViewMode == eViewMode.Register ? getString(R.string.BCWhatDoIDo_chi_tene) :
                                    getString(R.string.BCWhatDoIDo_kel_shi);

                        } else {
                            categoryId = categories.get(index).CategoryId;
                            categoryName = categories.get(index).Name;
                        }
                        // Stays null if the mode is not one of the three handled below.
                        Fragment nextFragment = null;
                        if (mViewMode == eViewMode.Register) {
                            nextFragment = new BCFillInFragment();
                            if (index==categories.size())
                                categoryName = getString(R.string.BCWhatDoIDo_chi_tene);
                        }
                        else if (mViewMode == eViewMode.Choose) {
                            nextFragment = new BCLocateRegionFragment();
                            if (index == categories.size())
                                categoryName = getString(R.string.BCWhatDoIDo_kel_shi);
                        }
                        else if (mViewMode == eViewMode.Locate)
                        {
                            nextFragment = new BCLocateStation();
                            if (index == categories.size())
                                categoryName = getString(R.string.BCWhatDoIDo_kel_shi);
                        }
                        showNextFragment(nextFragment, categoryId, categoryName);
                    }
                });
                // Each image is 75 dp tall, converted to pixels for this screen, and its width
                // follows the image.
                column.addView(imgItem, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(Helper.dipToPixels(getContext(), 75))));
                // A column is attached once it holds four items (i % 4 == 3) or at the last item.
                // For example, 6 categories make 7 items: the first column (items 0 to 3) is added
                // at i = 3, and the second (items 4 to 6) at i = 6.
                if (i%itemsPerColumn == 3 || (i==(numItems-1))) {
                    llContainer.addView(column,
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    private void showNextFragment(Fragment fragment, String categoryId, String categoryName) {
        // Reuses the bundle this fragment was given, so the next screen also receives "view_mode"
        // and any other keys passed in here.
        Bundle  bundle = this.getArguments();
        bundle.putString("category_id", categoryId);
        bundle.putString("category_name", categoryName);
        fragment.setArguments(bundle);
        BlueCommunityActivity.showFragment(fragment, getFragmentManager());
    }

    private int getScreenWidth(){
        // The cast requires the fragment's context to be an Activity.
        Point size = new Point();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        // Width of the default display, in pixels.
        return  size.x ;
    }
}
