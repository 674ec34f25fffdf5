/*
 * Lists the groups a member can join and handles joining one when its image is tapped.
 * onCreateView shows the progress indicator and requests the groups, with this fragment as the
 * callback. callback hides the indicator, drops default groups and binds the rest into item_group
 * rows. Each row's image carries its SGroup as a tag. The click handler picks one of four dialogs
 * based on the member's current group and the selected group's AutoJoin and AutoDonate flags.
 * Confirmed joins call Controller.joinGroup and close this screen by popping the back stack and
 * removing the fragment.
 */
package com.lanrivan.medco;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivan.medco.API.Classes.SGroup;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.Adapters.GenericAdaptor;
import com.lanrivan.medco.Adapters.IAdaptorDataBinder;
import com.lanrivan.medco.Controls.WebImageView;

import java.util.ArrayList;

public class GroupsJoinFragment extends Fragment  implements ICallBack<ArrayList<SGroup>> {

    ListView lstView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groupsjoin, container,
                false);

        lstView = view.findViewById(R.id.lstView);

        ((MainActivity)getActivity()).showProgress(true);
        // Passing this makes callback below the receiver of the group list.
        Controller.getGroups(this);

        return view;
    }

    @Override
    public void callback(ArrayList<SGroup> result) {
        // A reply that arrives after the user left the screen finds no activity and is dropped.
        if (getActivity() == null)
            return;

        ((MainActivity)getActivity()).showProgress(false);

        // Default groups are never offered, so a member whose current group is the default one can
        // never match the already-member check below.
        ArrayList<SGroup> options = new ArrayList<SGroup>();

        for (SGroup group : result) {
            if (group.IsDefault) {
                continue;
            }
            options.add(group);
        }

        GenericAdaptor<SGroup> adaptor = new GenericAdaptor<SGroup>(getContext(), options, R.layout.item_group, new IAdaptorDataBinder<SGroup>() {
            @Override
            public void bindData(View row, final SGroup obj) {

                WebImageView imgGroup = row.findViewById(R.id.imgGroup);
                // The click handler reads the group back from this tag rather than from obj.
                imgGroup.setTag(obj);
                imgGroup.loadImageFromUrl(obj.PhotoUrl);

                TextView txtName = row.findViewById(R.id.txtName);
                TextView txtBenefits = row.findViewById(R.id.txtBenefits);
                TextView txtAutodonate = row.findViewById(R.id.txtAutodonate);

                // Description is used as the group's display name.
                txtName.setText(obj.Description);
                txtBenefits.setText(obj.Benefits);

                // Both branches set both visibility and text, so a row's notice depends only on
                // its own group. With AutoDonate true, the notice names the group's NGOName.
                if(obj.AutoDonate == false) {
                    txtAutodonate.setVisibility(View.GONE);
                    txtAutodonate.setText("");
                } else {
                    txtAutodonate.setVisibility(View.VISIBLE);
                    txtAutodonate.setText("Your MEDCO points will be donated to " + obj.NGOName);
                }

                imgGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This stays true when the member has no group or only the default one. It
                        // only changes the confirmation wording: when false, the prompt also asks
                        // the member to leave the current group.
                        boolean joiningNewGroup = true;
                        if (Controller.getMemberInfo().Group != null && !Controller.getMemberInfo().Group.IsDefault) {
                            joiningNewGroup = false;
                        }

                        // The selected group is the SGroup set as the tag in bindData, which is
                        // the same object as this row's obj.
                        final SGroup selected = (SGroup) v.getTag();
                        // Ids are compared with equals, so the selected group's GroupId must be
                        // non-null. A match shows an information dialog and joins nothing.
                        if (Controller.getMemberInfo().Group != null && selected.GroupId.equals(Controller.getMemberInfo().Group.GroupId)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                    .setTitle("Join Group")
                                    .setMessage("You are already member of this group.")
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setPositiveButton(R.string.ok, null);

                            builder.show();

                        } else if (selected.AutoJoin == true && selected.AutoDonate == true) {
                            // This is reached only when AutoJoin and AutoDonate are both true, and
                            // the prompt warns that points go to the group's NGO. This test must
                            // stay ahead of the plain AutoJoin branch, or that warning would never
                            // show.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                    .setTitle("Join Group")
                                    .setMessage((joiningNewGroup ? "By joining this group, your points will be automatically transferred to " + selected.NGOName + ". Are you sure you want to join this group?" : "By joining this group, your points will be automatically transferred to " + selected.NGOName + ". Are you sure you want to leave your current group and join this group?"))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The local member info switches to the new group
                                            // before joinGroup is sent and without waiting for a
                                            // reply, so other screens see the new group at once.
                                            // Auto-join groups are joined with an empty code.
                                            Controller.getMemberInfo().Group = selected;
                                            Controller.joinGroup(selected.GroupId, "");

                                            getFragmentManager().popBackStack();
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .remove(GroupsJoinFragment.this)
                                                    .commit();
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null);

                            builder.show();

                        } else if (selected.AutoJoin == true) {

                            // AutoJoin without AutoDonate uses the same join and close steps as
                            // above, with a plain confirmation.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                    .setTitle("Join Group")
                                    .setMessage((joiningNewGroup ? "Are you sure you want to join this group?" : "Are you sure you want to leave your current group and join this group?"))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Controller.getMemberInfo().Group = selected;
                                            Controller.joinGroup(selected.GroupId, "");

                                            getFragmentManager().popBackStack();
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .remove(GroupsJoinFragment.this)
                                                    .commit();
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null);

                            builder.show();

                        } else {
                            // Groups without AutoJoin need a code: the dialog shows the group's
                            // RequiredDocumentsText and a text field.
                            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                            alert.setTitle("Join Group");
                            alert.setMessage(selected.RequiredDocumentsText);

                            final EditText input = new EditText(getContext());
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            alert.setView(input);

                            alert.setPositiveButton("Join", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    final String code = input.getText().toString();
                                    // Unlike the auto-join paths, the member's local group is left
                                    // unchanged here, which matches the message that the request
                                    // still has to be approved. The typed text is sent as it is,
                                    // even when empty.
                                    Controller.joinGroup(selected.GroupId, code);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle("Join Group");
                                    builder.setMessage("Your request is under process. Once approved, you will receive a notification.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The screen closes only when this second dialog is
                                            // confirmed.
                                            getFragmentManager().popBackStack();
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .remove(GroupsJoinFragment.this)
                                                    .commit();
                                        }
                                    });
                                    builder.show();

                                }
                            });

                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel closes the dialog without sending anything and leaves
                                    // the list open.
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        }

                    }
                });

            }
        });

        // Each reply builds a new adapter over the filtered list, which replaces any previous one.
        lstView.setAdapter(adaptor);
    }
}
