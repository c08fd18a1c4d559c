package com.valtarix.fenrotra;

import android.widget.ListView;

import com.valtarix.fenrotra.adapters.PrescriptionsListScreenAdapter;
import com.valtarix.fenrotra.connectivity.PrescriptionsListServletConnector;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The member's prescriptions (menu "PrescriptionsList"), grouped under sticky headers by
 * prescription. A row opens the purchases of that medicine.
 */
public class PrescriptionsListScreen extends ListScreenNew {

	@Override
	public int getSecondaryTitleId() {
		return R.string.menu_inner_text_medication_5;
	}

	@Override
	public int getIconId() {
		return R.drawable.prescriptions_icon;
	}

	/**
	 * Holds a StickyListHeadersListView with the id list_view, as the sticky tabs of
	 * AllVisitsScreen do.
	 */
	@Override
	protected int getContentLayout() {
		return R.layout.tab_rounded_expandable_sticky_list_view;
	}

	/**
	 * The adapter is handed the list wrapped inside the StickyListHeadersListView.
	 */
	@Override
	protected ListView getListView() {
		return getStickyListView();
	}

	@Override
	protected ListScreenAdapterInterface getListAdapter() {
		return new PrescriptionsListScreenAdapter(this, PrescriptionsListServletConnector.PRESCRIPTIONS_ALL);
	}

	/**
	 * Runs on the UI thread after the fetch, so the adapter has already attached itself and its
	 * click listener to the wrapped list; as in AllVisitsScreen, the sticky list then gets the
	 * adapter itself so the headers are drawn.
	 */
	@Override
	protected void initScreenViewAndListenersFromServer() {
		if (_dataRetrieved) {
			StickyListHeadersListView lv = (StickyListHeadersListView) _contentView.findViewById(R.id.list_view);
			lv.setAdapter((StickyListHeadersAdapter) _listAdapter);
		}
	}

	@Override
	protected boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}
}
