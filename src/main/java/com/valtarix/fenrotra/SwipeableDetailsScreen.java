/*
 * Shows the items of one shared ListResults instance as swipeable pages in a ViewPager, with view
 * position and array index mirrored so that view 0 holds the last loaded item. When the user is on
 * view 0 and more chunks remain, a touch listener is attached, and a rightward drag then opens a
 * progress dialog and asks ListResults for more data. The finish callback rebuilds the adapter on
 * the UI thread and jumps to the first new item. The page fragment that becomes visible closes the
 * dialog. The _fetchingData and _addingAdapter flags stop page-state handling from re-attaching
 * the listener during a fetch or an adapter swap.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public abstract class SwipeableDetailsScreen extends ContentScreen 
{
	/**
	 * List size recorded just before a fetch starts; the finish callback uses it to find the first
	 * newly added item.
	 */
	private int _oldSize;
	/**
	 * True from the start of a fetch until the adapter has been rebuilt; while it is set,
	 * page-scroll state changes are ignored.
	 */
	private boolean _fetchingData;
	/**
	 * True while an adapter is being installed, so an idle event fired meanwhile does not attach
	 * the touch listener.
	 */
	private boolean _addingAdapter;
	protected int _listResultsInstanceId;
	protected SwipeableFragmentAdapter _adapter;
	private ViewPager _pager;
	private static final String TAG = "SwipeableDetailsScreen";
	/**
	 * Set once a fetch finishes and not cleared in this class, so from then on each idle state
	 * requests a layout of the pager.
	 */
	private boolean _closeProgressDialog = false;

	final View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		private String direction;
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// The listener removes itself on the first move that has history samples, so one
				// gesture starts at most one fetch. It is put back when the pager goes idle on view 0.
				if (event.getHistorySize() == 0)
				{
					return false;
				}
				v.setOnTouchListener(null);
				float newX = event.getX();  
			    float newY = event.getY();
				if (event.getHistorySize() > 0)
				{
	                // Newest historical sample, so the delta covers only the movement since that
	                // sample.
	                int historyItem = Math.max(event.getHistorySize() - 1, 0);
	            	float deltaX = event.getHistoricalX(historyItem) - newX;
	            	float deltaY = event.getHistoricalY(historyItem) - newY;

	            	// The larger axis decides the direction. Example: historical (100, 50) and
	            	// current (130, 60) give deltaX -30 and deltaY -10, so the direction is right,
	            	// toward larger x.
	            	if (Math.abs(deltaX) > Math.abs(deltaY))
	            	{
	            		if (deltaX < 0)
	            		{
	            			direction = "right";
	            		}
	            		else
	            		{
	            			direction = "left";
	            		}
	            	}
	            	else
	            	{
	            		if (deltaY < 0)
	            		{
	            			direction = "down";
	            		}
	            		else
	            		{
	            			direction = "up";
	            		}
	            	}
				}
				// Events without history return above, so direction comes from this event.
				if (direction != null && direction.equals("right"))
				{
					// A rightward drag on view 0 pulls past the last loaded item, so a fetch
					// starts; SwipeableFragment.setUserVisibleHint closes the dialog once a page
					// becomes visible.
					FenrotraProgressDialog.createAndDisplayDialog();
					_oldSize = ListResults.getInstance(_listResultsInstanceId)._resultsList.size();
					_fetchingData = true;
					// cfl is added here for each fetch and removed only in onDestroy.
					ListResults.getInstance(_listResultsInstanceId).addConnectionFinishedListener(cfl).getMoreData();
				}
			}
			return false;
		}
	};
	final ListResults.ConnectionFinishedListener cfl = new ListResults.ConnectionFinishedListener()
	{
		@Override
		public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int itemsAdded, boolean isLastChunk)
		{
			// The pager and adapter must be changed on the UI thread, so the work is posted there.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					_addingAdapter = true;
					// Clearing the adapter first drops the existing pages before an adapter sized
					// to the grown list is installed.
					_pager.setAdapter(null);
					_pager.setAdapter(getPagerAdapter(_pager));
					_closeProgressDialog = true;
					// Targets the view of array index oldSize, the first added item. Example: old
					// size 10 and new size 15 give view 15 - 10 - 1 = 4, which maps back to index
					// 10. If nothing was added, min gives 10 and the target is -1, which ViewPager
					// clamps to 0.
					_pager.setCurrentItem(convertArrayPositionToViewPosition(Math.min(_oldSize, ListResults.getInstance(_listResultsInstanceId)._resultsList.size())), true);
					_addingAdapter = false;
					_fetchingData = false;
				}
			});
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Id of the shared ListResults instance, or -1 if the extra is absent; getExtras() must
		// not be null.
		_listResultsInstanceId = getIntent().getExtras().getInt("results_instance_id", -1);
		_results = ListResults.getInstance(_listResultsInstanceId);
		super.setSecondaryTitleText(getSecondaryTitleId());
		super.setSecondaryTitleIcon(getIconId());
		ViewGroup stb = (ViewGroup) getLayoutInflater().inflate(R.layout.swipeable_titles_bottom, null);
		_addingAdapter = true;
		_pager = ((ViewPager) stb.findViewById(R.id.pager));
		_adapter = getPagerAdapter(_pager);
		_pager.setAdapter(_adapter);
		// The fetch listener is attached only when the selected item is the last loaded one and
		// more chunks exist. Example: 5 items with position 4 selected gives 5 - 4 - 1 = 0.
		if (_results._resultsList.size()- _results.getSelectedItemPosition() - 1 == 0 && !_results.getIsLastChunk())
		{
			_pager.setOnTouchListener(touchListener);
		}
		_pager.setCurrentItem(convertArrayPositionToViewPosition(_results.getSelectedItemPosition()));
		_addingAdapter = false;
		super.replaceScrollViewWithFragmentContent(stb, isFragmentScrollable(), 0, 0, 0, 0, -1, -1);
	}
	protected boolean isFragmentScrollable()
	{
		return true;
	}
	@Override
	protected boolean needsStaticData()
	{
		return true;
	}
	@Override
	protected void clearListResults()
	{
	}
	public abstract int getSecondaryTitleId();
	public abstract int getIconId();
	protected abstract SwipeableFragmentAdapter getPagerAdapter(ViewPager pager);
	/**
	 * Mirror mapping, which is its own inverse: with size n, array index i is view n - i - 1, so
	 * the last loaded item is view 0. It reads the current size, so its results change after a
	 * fetch.
	 */
	private int convertArrayPositionToViewPosition(int arrayPosition)
	{
		return ListResults.getInstance(_listResultsInstanceId)._resultsList.size() - arrayPosition - 1;
	}
	protected int convertViewPositionToArrayPosition(int viewPosition)
	{
		return ListResults.getInstance(_listResultsInstanceId)._resultsList.size() - viewPosition - 1;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		if(Utilities._returningToMainScreenActivity)
		{
			finish();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Detaches the fetch callback when the screen is destroyed; a NullPointerException
			// from the lookup or the removal is ignored.
			ListResults.getInstance(_listResultsInstanceId).removeConnectionFinishedListener(cfl);
		}
		catch (NullPointerException npe){}
	}
	/**
	 * Builds one fragment per loaded item in mirrored order. It is also the pager's page-change
	 * listener, which decides when the fetch touch listener is attached, and it tracks live
	 * fragments by view position.
	 */
	protected abstract class SwipeableFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter, ViewPager.OnPageChangeListener
	{
		private final ViewPager _pager;
		final HashMap<Integer, Fragment> _registeredFragments = new HashMap<Integer, Fragment>();
		public SwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager)
		{
			super(fragmentManager);
			_pager = pager;
			// Because of this line, each new adapter replaces any earlier page-change listener on
			// the pager.
			_pager.setOnPageChangeListener(this);
		}
		@Override
		public Fragment getItem(int position)
		{
			// getFragment must return a new instance, since arguments can only be set on a
			// fragment that is not yet active.
			SwipeableFragment fragment = getFragment();
			Bundle bundle = new Bundle();
			// The page number passed is the array index, not the view position.
			bundle.putSerializable("params", new SwipeableFragmentParameters(getArrayItemAtPosition(position), arrayIndex(position))); 
			fragment.setArguments(bundle);
			return fragment;
		}
		private int arrayIndex(int position)
		{
			return ListResults.getInstance(_listResultsInstanceId)._resultsList.size() - position - 1;
		}
		protected Serializable getArrayItemAtPosition(int position)
		{
			int arrayIndex = arrayIndex(position);
			return ListResults.getInstance(_listResultsInstanceId)._resultsList.get(arrayIndex);
		}
		@Override
		public int getCount() 
		{
			return ListResults.getInstance(_listResultsInstanceId)._resultsList.size();
		}
		public abstract SwipeableFragment getFragment();
		@Override
		public int getIconResId(int index)
		{
			return 0;
		}
		@Override
		public void onPageScrollStateChanged(int state)
		{
			// During a fetch the idle handling is skipped entirely, so the listener is not
			// attached and no item change is reported.
			if (!_fetchingData)
			{
				switch (state)
				{
					case ViewPager.SCROLL_STATE_IDLE:
					{
						if (_closeProgressDialog)
						{
							_pager.requestLayout();
						}
						int position = _pager.getCurrentItem();
						// The listener is attached only on view 0, with more chunks left and
						// outside an adapter swap; elsewhere it is removed so drags start no
						// fetch.
						if (position == 0 && !ListResults.getInstance(_listResultsInstanceId).getIsLastChunk() && !_addingAdapter)
						{
							_pager.setOnTouchListener(touchListener);
						}
						else
						{
							_pager.setOnTouchListener(null);
						}
						// Reports the settled page to the ListResults listeners as an array index.
						_results.notifyCurrentItemChangedListeners(convertViewPositionToArrayPosition(position));
						break;
					}
					case ViewPager.SCROLL_STATE_DRAGGING:
					{
						break;
					}
					case ViewPager.SCROLL_STATE_SETTLING:
						break;
				}
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels)
		{
		}
		@Override
		public void onPageSelected(int position)
		{
		}
		@Override
		public Parcelable saveState()
		{
	        // Returning null means FragmentStatePagerAdapter keeps no page state to restore.
	        return null;
	    }
		public CharSequence getName(int position)
		{
			return null;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Keyed by view position until destroyItem, so getRegisteredFragment returns null for
			// pages that are not currently instantiated.
			_registeredFragments.put(position, fragment);
			return fragment;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			_registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}
		public Fragment getRegisteredFragment(int position)
		{
			return _registeredFragments.get(position);
		}
		public Iterator<Fragment> getFragmentListIterator()
		{
			return _registeredFragments.values().iterator();
		}
	}
	/**
	 * Stored in the fragment arguments under "params", so both fields must be Serializable.
	 */
	protected static class SwipeableFragmentParameters implements Serializable
	{
		final Serializable _selectedItem;
		final int _pageNum;
		public SwipeableFragmentParameters(Serializable selectedItem, int pageNum)
		{
			_selectedItem = selectedItem;
			_pageNum = pageNum;
		}
	}
	protected abstract static class SwipeableFragment extends Fragment
	{
		public int _pageNum;
		public Serializable _selectedItem;
		public SwipeableFragment(){}
		@Override
		public void onResume()
		{
			super.onResume();
			// Pages depend on the static data; when it is not initialised, the application is
			// restarted instead of the page being shown.
			if (!StaticDataManager.isInitialised())
			{
				FenrotraApplication ma = FenrotraApplication.getInstance();
				ma.restartApplication();
			}
		}
		@Override
		public void onAttach(Activity activity)
		{
			super.onAttach(activity);
			// Reads the parameters set by getItem; a fragment created without these arguments
			// fails here.
			final SwipeableFragmentParameters parameters = (SwipeableFragmentParameters)getArguments().getSerializable("params");
			_selectedItem = parameters._selectedItem;
			_pageNum = parameters._pageNum;
		}
		boolean _exists = false;
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
		{
			ViewGroup root = (ViewGroup)inflater.inflate(getRootLayoutId(), container, false);
			// The hosting activity must be both a Screen and a ContentScreen; the border and
			// margins apply to content_container.
			if (shouldAddBorderToRootView())
			{
				((Screen)getActivity()).setBorder(root.findViewById(R.id.content_container));
				((ContentScreen)getActivity()).setMargins(root.findViewById(R.id.content_container));
			}
			// A null item leaves the page inflated but invisible instead of filled.
			if (_selectedItem != null)
			{
				fillView(inflater, root);
			}
			else
			{
				root.setVisibility(View.INVISIBLE);
			}
			return root;
		}
		protected boolean shouldAddBorderToRootView()
		{
			return true;
		}
		protected int getRootLayoutId()
		{
			return getLayoutId();
		}
		@Override
		public void onSaveInstanceState (Bundle outState)
		{
			super.onSaveInstanceState(outState);
		}
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser)
		{
			super.setUserVisibleHint(isVisibleToUser);
			// Becoming visible closes the progress dialog, including one opened for a fetch.
			if (isVisibleToUser)
			{
				FenrotraProgressDialog.closeDialog();
			}
		}
		/**
		 * These helpers require the hosting activity to be a Screen.
		 */
		protected boolean isContactsAccessPermitted(boolean requestIfNot)
		{
			return ((Screen)getActivity()).isContactsAccessPermitted(requestIfNot);
		}
		protected boolean isLocationAccessPermitted(boolean requestIfNot)
		{
			return ((Screen)getActivity()).isLocationAccessPermitted(requestIfNot);
		}
		protected boolean isExternalStorageAccessPermitted(boolean requestIfNot)
		{
			return ((Screen)getActivity()).isExternalStorageAccessPermitted(requestIfNot);
		}
		protected abstract int getLayoutId();
		protected abstract void fillView(LayoutInflater inflater, View parentView);
	}
	protected static class SwipeableDetailsScreen_SaveData extends ContentScreen_SaveData
	{
		
	}
	@Override
	protected SwipeableDetailsScreen_SaveData getSaveData()
	{
		return new SwipeableDetailsScreen_SaveData();
	}
}
