/*
 * Shows a PDF by hosting a PdfRendererFragment in pdf_container and passing the launching intent's
 * extras to it unchanged as its arguments. finish detaches the window's views before the activity
 * closes.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valtarix.fenrotra.views.PdfRendererFragment;

public class PdfViewer extends com.valtarix.fenrotra.Screen {

    public static final String FRAGMENT_PDF_RENDERER_BASIC = "pdf_renderer_basic";

    @Override
    protected Screen_SaveData getSaveData() {
        return null;
    }

    @Override
    protected boolean needsStaticData() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.valtarix.fenrotra.lib.R.layout.pdf_layout);

        PdfRendererFragment pdfRendererBasicFragment = new PdfRendererFragment();
        // getExtras returns null when the intent carries no extras, and the fragment then gets
        // null arguments.
        pdfRendererBasicFragment.setArguments(getIntent().getExtras());
        getFragmentManager()
                .beginTransaction()
                .add(com.valtarix.fenrotra.lib.R.id.pdf_container, pdfRendererBasicFragment, FRAGMENT_PDF_RENDERER_BASIC)
                .commit();
    }

    @Override
    public void finish() {
        // All child views are removed from the window's root view before the activity finishes.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }
}
