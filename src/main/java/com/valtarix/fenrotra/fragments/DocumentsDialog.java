/*
 * Dialog listing the documents passed in its arguments. Rows are striped light and dark blue.
 * Tapping a row builds a server URL from the session's wsid, the selected member's id type and
 * number and the document's id, then opens it as a PDF; the row is ignored for a second
 * afterwards. A close button dismisses the dialog.
 */
package com.valtarix.fenrotra.fragments;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.Document;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;

import java.util.ArrayList;

public class DocumentsDialog extends DialogFragment {


    /**
     * Argument key. The caller must put an ArrayList<Document> here, because onCreateView casts
     * the serialized value to that type.
     */
    public static final String DOCUMENTS_BUNDLE_MAP = "documentData";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.documents_dialog_layout, container, false);

        Window window = getDialog().getWindow();

        // The window is set up the same way as in BaseDialogFragment: transparent, no title, and
        // the activity behind dimmed to 0.4.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getAttributes().dimAmount = .4f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.documents_recycler_view);
        ButtonElement cancelButton = (ButtonElement) view.findViewById(R.id.close_button);

        // The layout root's background must be a GradientDrawable; it is given the opaque dark
        // blue here.
        GradientDrawable bgShape = (GradientDrawable) view.getBackground();
        bgShape.setColor(getResources().getColor(R.color.document_dialog_dark_blue_color));

        // A fixed size lets RecyclerView skip measuring itself again when the adapter contents
        // change.
        recycleView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleView.setLayoutManager(mLayoutManager);
        ArrayList<Document> data = (ArrayList<Document>) getArguments().getSerializable(DOCUMENTS_BUNDLE_MAP);

        // The adapter keeps a reference to this same list, so the row count is whatever the
        // argument held when the dialog opened.
        recycleView.setAdapter(new DocumentsRecycleViewAdapter(data));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DocumentsDialog.this.dismiss();
            }
        });

        return view;
    }

    /**
     * This is an inner, non-static class so that rows can call the dialog's getResources() and
     * getActivity().
     */
    private class DocumentsRecycleViewAdapter extends RecyclerView.Adapter<DocumentsRecycleViewAdapter.DocumentsViewHolder> {

        ArrayList<Document> documents;

        public DocumentsRecycleViewAdapter(ArrayList<Document> data) {

            this.documents = data;
        }

        @Override
        public DocumentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.document_row_layout, viewGroup, false);
            DocumentsViewHolder viewHolder = new DocumentsViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final DocumentsViewHolder holder, final int position) {

            holder.documentUrl.setText(documents.get(position).documentName);

            // Even positions (0, 2, 4…) get light blue and odd positions get dark blue, which
            // stripes the rows.
            if (position % 2 == 0)
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.document_dialog_light_blue_color));
            else
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.document_dialog_dark_blue_color));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tapped row stops responding until the delayed runnable below runs, so a
                    // second tap within 1000 ms does not request the PDF again.
                    holder.itemView.setClickable(false);
                    StaticDataManager sdm = StaticDataManager.getInstance();
                    // The URL is SERVER_URL followed by
                    // PdfVisit?wsid=…&idType=…&idNumber=…&uniqueId=…, using the currently selected
                    // member, not the logged-in user.
                    String url = ServletConnector.SERVER_URL+"PdfVisit"+"?wsid="+ sdm._wsid + "&idType=" + sdm.currentlySelectedMemberInfo.idType + "&idNumber=" + sdm.currentlySelectedMemberInfo.id + "&uniqueId=" + documents.get(position).documentID;
                    Utilities.callPdfFileFromServer(getActivity(), url,
                            "סיכום ביקור");

                    // The Handler is created on the thread handling the click, so the row is made
                    // clickable again on that same thread after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.itemView.setClickable(true);
                        }
                    }, 1000);
                }
            });
        }

        @Override
        public int getItemCount() {

            return documents.size();
        }

        public class DocumentsViewHolder extends RecyclerView.ViewHolder {

            TextView documentUrl;
            ImageView image;

            public DocumentsViewHolder(View view) {
                super(view);

                documentUrl = (TextView) view.findViewById(R.id.document_url);
                image = (ImageView) view.findViewById(R.id.document_image);
            }
        }
    }
}
