/*
 * Lists the user's online requests in two tabs, handled and waiting, each backed by an
 * OnlineRequestAdapter given a status code. A button opens OnlineRequestWizardScreen. The
 * DEFAULT_TAB extra asks the screen to switch to the waiting tab, and onNewIntent sets it on every
 * intent delivered to an existing instance, such as the wizard's reorder-to-front intent after a
 * send. getView inflates each tab's content and caches it by tab id, so getListView can find that
 * tab's list later.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valtarix.fenrotra.adapters.OnlineRequestAdapter;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

public class OnlineRequestsTabScreen extends TabbedScreen {

    public static final String DEFAULT_TAB = "defaultTab";

    /**
     * Read from the intent before super.onCreate, so the flag is set for any tab callbacks the
     * base onCreate makes.
     */
    private boolean setWaitingTabAsDefault = false;
    /**
     * Tab content views keyed by the tab's string resource id, filled by getView.
     */
    private SparseArray<View> views;

    @Override
    public int getSecondaryTitleId() {
        return R.string.header_online_request_tab_text;
    }

    @Override
    public int getIconId() {
        return R.drawable.online_request_header_icon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        views = new SparseArray<View>();
        setWaitingTabAsDefault = getIntent().getBooleanExtra(DEFAULT_TAB, false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTabHostLayout() {
        return R.layout.request_online_tab_host;
    }

    @Override
    protected void initTabs() {
        // Tab order fixes the indexes: handled is 0 and waiting is 1, which the setCurrentTab(1)
        // call below relies on.
        addTab(R.string.handled_requests_text, this);
        addTab(R.string.waiting_requests_text, this);

        final Button createNewRequest = (Button) findViewById(R.id.online_request_button);
        createNewRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(OnlineRequestsTabScreen.this, OnlineRequestWizardScreen.class));
            }
        });

    }

    @Override
    protected int getDefaultTabId() {
        return R.string.handled_requests_text;
    }

    @Override
    protected void initScreenViewsAndListeners(int tabId) {
        // While the waiting tab is requested, setting up any other tab shows a progress dialog.
        // Once the waiting tab itself is set up, it is selected and the dialog is force-closed.
        if (setWaitingTabAsDefault && tabId != R.string.waiting_requests_text) {
            FenrotraProgressDialog.createAndDisplayDialog();
        } else if (setWaitingTabAsDefault && tabId == R.string.waiting_requests_text) {
            tabHost.setCurrentTab(1);
            FenrotraProgressDialog.closeDialogForce();
        }
    }

    @Override
    ListScreenAdapterInterface getListAdapter(int tag) {
        ListScreenAdapterInterface adapter = null;
        if (tag == R.string.handled_requests_text) {
            // The adapter's status code is "1" for handled requests and "0" for waiting ones.
            adapter = new OnlineRequestAdapter(this, "1");
        } else if (tag == R.string.waiting_requests_text) {
            adapter = new OnlineRequestAdapter(this, "0");
        }
        return adapter;
    }

    @Override
    protected boolean canChangeUser() {
        // canChangeUserFromFragment is a Boolean; when it is null, the screen allows changing the
        // user.
        return canChangeUserFromFragment != null ? canChangeUserFromFragment : true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The extra is set before the base class handles the intent.
        intent.putExtra(DEFAULT_TAB, true);
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, Back first closes an open drawer on the
        // layout-direction side. Otherwise it pops one fragment, clears the clicked items and
        // restores this screen's header title.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            if (_drawerNavigationsLayout != null && _drawerNavigationsLayout.isDrawerOpen(_isRTL ? Gravity.END : Gravity.START)) {
                _drawerNavigationsLayout.closeDrawers();
            } else {
                getFragmentManager().popBackStack();
                resetItemsClicked();
                setSecondaryTitleText(R.string.header_online_request_tab_text);
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected View getListView(int tabId) {
        // getView must already have run for this tab id; otherwise views.get returns null and this
        // throws.
        return (views.get(tabId)).findViewById(R.id.list_view);
    }

    @Override
    protected View getView(int tabId) {
        View contentView = (ViewGroup) getLayoutInflater().inflate(R.layout.tab_rounded_list_view, null);
        views.put(tabId, contentView);
        return contentView;
    }

    @Override
    protected String getTextNoResultsFound() {
        return null;
    }

    @Override
    protected String getTextNoResultsFoundByTab(int tabId) {
        // Any tab id other than the handled tab gets the waiting tab's empty-list text.
        return tabId == R.string.handled_requests_text ? getString(R.string.not_found_results_handheld_requests_text) : getString(R.string.not_found_results_waiting_requests_text);
    }
}
