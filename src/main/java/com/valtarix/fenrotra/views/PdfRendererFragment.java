package com.valtarix.fenrotra.views;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Fragment to display the results of the [PdfRenderer].
 */
@TargetApi(21)
public class PdfRendererFragment extends Fragment {

    /**
     * Key string for saving the state of current page index.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

    /**
     * Name of the PDF file in the downloads directory.
     */
    private String pdfId;

    /**
     * PDF renderer to render pdf
     */
    private PdfRenderer mPdfRenderer;

    /**
     * Current page of the PDF.
     */
    private PdfRenderer.Page mCurrentPage;

    /**
     * {@link WebView} that shows the PDF pages as images
     */
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pdf_renderer_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retain view references.
        pdfId = getArguments().getString(getResources().getString(R.string.pdf_id_extras));

        mWebView = (WebView) view.findViewById(R.id.webView);
        // Open the PDF renderer and show the first PDF if the state of the fragment
        // is created. If this is an activity recreation event (e.g. rotation), the
        // first page index is extracted from the saved instance state bundle.
        int index = 0;
        // savedInstanceState is non-null only when the fragment is recreated, for example on
        // rotation. A missing key falls back to page 0.
        if (null != savedInstanceState) {
            index = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
        }

        // The order matters: showPage reads mPdfRenderer, which openRenderer sets.
        try {
            openRenderer();
            showPage(index);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDetach() {
        // Releases the renderer opened in onViewCreated.
        if (null != mPdfRenderer) {
            mPdfRenderer.close();
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mCurrentPage is set only once showPage has opened a page. Without one, no index is saved
        // and a restore falls back to 0.
        if (null != mCurrentPage) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mCurrentPage.getIndex());
        }
    }

    /**
     * Sets up a [PdfRenderer] and related resources.
     */
    private void openRenderer() throws IOException {
        // The file is pdfId inside the app's external Downloads directory.
        File file = new File(Screen.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + pdfId);
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // PdfRenderer takes over this descriptor, and closing the renderer closes it too.
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(parcelFileDescriptor);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            throw e;
        }
    }

    /**
     * Renders all pages of the PDF into the web view, if the given page index is in range.
     *
     * @param index The page index.
     */
    private void showPage(int index) {
        // The index only decides whether anything is drawn. When it is in range, every page is
        // rendered, not just that one.
        if (null == mPdfRenderer || mPdfRenderer.getPageCount() > index) {
            DisplayMetrics dM = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dM);
            // The bitmap is as wide as the screen and as tall as the view.
            int width = dM.widthPixels;
            int height = getViewHeight(dM);
            // On screens with density 2 or less, both sides grow by 200 px. For example, 720x1100
            // becomes 920x1300.
            if (getResources().getDisplayMetrics().density <= 2) {
                width += 200;
                height += 200;
            }

            StringBuilder content = new StringBuilder();
            for (int i = 0; i < mPdfRenderer.getPageCount(); i++) {
                mCurrentPage = mPdfRenderer.openPage(i);

                int conversion_value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dM);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // A null clip and null transform make the page fill the whole bitmap.
                mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);

                byte[] b = byteArrayBitmapStream.toByteArray();
                String temp = Base64.encodeToString(b, Base64.DEFAULT);
                String backgroundColor = "bgcolor=\"#808080\"";
                // XXX is a placeholder that is replaced below, either with the bgcolor attribute
                // or with nothing.
                String html = "<html><body XXX><center>";

                // Grey background unless the page center is black
                int pixel = bitmap.getPixel(width / 2, height / 2);
                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);
                int greenValue = Color.green(pixel);

                // Alpha is ignored, so any pure black center counts as black. A pixel the page
                // never paints keeps the new bitmap's all-zero value and also counts as black.
                if (redValue == 0 && blueValue == 0 && greenValue == 0) {
                    html = html.replace("XXX", "");
                } else {
                    html = html.replace("XXX", backgroundColor);
                }

                String encodedImage = "data:image/png;base64," + temp;
                if (html != null) {
                    content.append(html);
                }

                content.append("<img src='" + encodedImage + "' />");

                if (null != mCurrentPage) {
                    // PdfRenderer allows only one open page at a time, so each page must be closed
                    // before the next openPage.
                    mCurrentPage.close();
                }
            }

            content.append("</body></html>");
            // The images are inline data URIs, so the base URL only matters for relative links.
            mWebView.loadDataWithBaseURL("file:///android_asset/", content.toString(), "text/html", "utf-8", "");
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            // Wide viewport plus overview mode start the large page images zoomed out to fit the
            // screen width.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    /**
     * Get pdf view height : screen height - actionBar - status bar
     *
     * @param dM screen details
     * @return view height
     */
    private int getViewHeight(DisplayMetrics dM) {
        int height = dM.heightPixels;
        TypedValue tv = new TypedValue();
        //ActionBar
        if (getActivity().getActionBar() != null && getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            height -= actionBarHeight;
        }

        // status bar
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and then nothing is
        // subtracted.
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            height -= statusBarHeight;
        }
        return height;
    }
}
