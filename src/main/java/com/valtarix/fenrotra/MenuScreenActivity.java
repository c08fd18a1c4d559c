/*
 * Screen that shows one menu as an always-expanded two-level list. The "menuType" intent extra
 * selects a MenuType from the application's MenuScreen, and MenuScreen answers every adapter
 * question about groups, children, titles and dividers. Tapping a child lets the item start its
 * own connector, asks for login through the application's login dialog, or hands off to
 * MenuScreen.afterSuccessfulLogin, depending on connectivity and whether login is required.
 * onResume rebuilds the list when the static refreshListOnReturn flag is set, expands every group,
 * and passes the ListResults count seen at creation back to ListResults. The chosen MenuType
 * survives state save and restore through MenuScreenActivity_SaveData.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.MenuType;
import com.valtarix.fenrotra.entities.SubMenuType;
import com.valtarix.fenrotra.fragments.StatusDialog;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class MenuScreenActivity extends Screen implements OnChildClickListener, OnGroupClickListener, StatusDialog.onDismissDialog {
	private BaseExpandableListAdapter _adapter;
	private MenuType _menuType;
	/**
	 * Static and overwritten with each child row as getChildView draws it, so it holds the last
	 * rendered item rather than the last tapped one.
	 */
	private static SubMenuType clickedMenuItem;
	public static final String SUB_MENU_EXTRA = "subMenu";
	public static final String	MENU_PARENT_ID_EXTRA = "menu_parent_id_extra";
	public static final String	MENU_CHILD_ID_EXTRA = "menu_child_id_extra";
	public MenuScreen	menuScreen;
	/**
	 * Static flag that onResume reads and clears; while it is set, the next resume reloads the
	 * MenuType and builds a new adapter.
	 */
	public static boolean refreshListOnReturn;
	/**
	 * ListResults instance count at onCreate, which onResume uses to decide between clearAll and
	 * clearInstances.
	 */
	private int  _numberOfListResultsOnCreate;
	/**
	 * Menu key from the intent, kept so that onResume can look the MenuType up again.
	 */
	private String menu;
	
	@Override
	protected MenuScreenActivity_SaveData getSaveData() {
		return new MenuScreenActivity_SaveData();
	}

	/**
	 * Carries _menuType across state save and restore: preSave copies it from the activity and
	 * postRestore writes it back after Screen's own handling.
	 */
	protected static class MenuScreenActivity_SaveData extends Screen_SaveData {
		private static final long serialVersionUID = -6560280664974734429L;
		MenuType _menuType;
		
		@Override
		public void preSave(Screen activity){
			super.preSave(activity);
			this._menuType = ((MenuScreenActivity)(activity))._menuType;
		}

		@Override
		public void postRestore(Screen activity) {
			super.postRestore(activity);
			((MenuScreenActivity)(activity))._menuType = this._menuType;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// MenuScreen comes from a public application field, so it must be set before this activity
		// starts; the title, the adapter and the click handling all call it.
		menuScreen = ((FenrotraApplication)getApplication())._menuScreen;
		// useDrawerNavigationFeature chooses between the drawer layout and the doctors layout.
		setContentView(useDrawerNavigationFeature ? R.layout.menu_screen : R.layout.doctors_menu_screen);
		initializeDrawerNavigator();
		initMenuType();

		// A menu without an artificial header gets the group divider under its title.
		if (!_menuType.hasArtificialHeader()) {
			ImageView headerDivider = (ImageView)findViewById(R.id.menu_header_divider);
			headerDivider.setBackgroundResource(R.drawable.menu_group_divider);
		}

		initMenuTitle();
		initSubMenus();
		_numberOfListResultsOnCreate = ListResults.getNumberOfInstances();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The rebuild uses the saved menu key. A new adapter replaces the old one because the
		// adapter ignores data-set observers and cannot be notified.
		if(refreshListOnReturn) {
			_menuType = menuScreen.getMenuTypeList(menu);
			initSubMenus();
			refreshListOnReturn = false;
		}
		
		// Expand groups.
		ExpandableListView elv = (ExpandableListView)findViewById(R.id.menu_list);
		// Groups are expanded on every resume and onGroupClick consumes taps, so the user cannot
		// collapse the list.
		for (int i = 0; i < _adapter.getGroupCount(); i++) {
			elv.expandGroup(i);
		}
		
		// Zero means no ListResults existed when this menu was created, so all are cleared;
		// otherwise the creation count is passed on.
		if (_numberOfListResultsOnCreate == 0) {
			ListResults.clearAll();
		} else {
			ListResults.clearInstances(_numberOfListResultsOnCreate);
		}

		initializeHeaderDrawerNavigator();
	}
	
	private void initSubMenus() {
		ExpandableListView menuList = (ExpandableListView)findViewById(R.id.menu_list);
		// Anonymous adapter that reads everything from menuScreen and _menuType at call time. Its
		// observer methods are empty, so the list never hears about data changes and a refresh
		// needs a new adapter. Its item and id lookups return null or 0.
		_adapter = new BaseExpandableListAdapter() {
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}

			@Override
			public long getCombinedGroupId(long groupId) {
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public void onGroupCollapsed(int groupPosition) {
			}

			@Override
			public void onGroupExpanded(int groupPosition) {
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
									 boolean isLastChild, View convertView, ViewGroup parent) {
				ViewGroup row = createSubMenuLayout(R.layout.menu_row, convertView, R.id.menu_row_root);

				ImageView divider = (ImageView)row.findViewById(R.id.menu_row_divider);
				// The group divider shows under the last child of each group except the last
				// group. Other rows clear it with 0 because rows are recycled and may still carry
				// an old divider.
				if (menuScreen.isLastChild(_menuType, groupPosition, childPosition) &&
					!menuScreen.isLastGroup(_menuType, groupPosition)) {
					divider.setBackgroundResource(R.drawable.menu_group_divider);
				} else {
					divider.setBackgroundResource(0);
				}

				// Set  menu row container element in screen.
				RelativeLayout menuRowContainer = (RelativeLayout)row.findViewById(R.id.menu_row_text_container);
				SubMenuType child = menuScreen.getChild(_menuType, groupPosition, childPosition);
				clickedMenuItem = child;

				// Set the text of the menu item.
				TextView tv = (TextView)row.findViewById(R.id.menu_row_text);
				setText(child, tv);
				
				// Set the text of the menu item.(extra text in smaller font)
				tv = (TextView)row.findViewById(R.id.menu_row_secondary_text);
				setSecondaryText(child, tv);

				// Set the icon of the menu item.
				ImageView iv = (ImageView)row.findViewById(R.id.menu_row_icon);
				RelativeLayout.LayoutParams  rlp;
				int iconId = child.getIconId();
				// -1 means no icon. The transparent icon also gives the text container new layout
				// params with margins of 0, 20, 25 and 20 pixels for left, top, right and bottom.
				if (iconId != -1) {
					FenrotraApplication.setBackgroundDrawable(iv,getResources().getDrawable(iconId));
					if(iconId == R.drawable.menu_screen_transparent_icon){
						rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						rlp.alignWithParent = true;
						rlp.setMargins(0, 20, 25, 20);
						menuRowContainer.setLayoutParams(rlp);
					}
				}
				return row;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return menuScreen.getGroupChildrenCount(_menuType, groupPosition);
			}

			@Override
			public int getGroupCount() {
				return menuScreen.getGroupCount(_menuType);
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
									 View convertView, ViewGroup parent) {
				ViewGroup row = createSubMenuLayout(R.layout.menu_header, convertView, R.id.menu_header_root);

				SubMenuType group = menuScreen.getGroup(_menuType, groupPosition);
				// Real headers show their text and background. An artificial header hides its
				// first child, loses its background and has its divider height set to 0.
				if (!group.isArtificialHeader()) {
					TextView headerText = (TextView) row.findViewById(R.id.menu_header_text);
					setText(group, headerText);

					row.getChildAt(0).setBackgroundResource(R.drawable.menu_header_background);
				} else {
					// Hide header.
					row.getChildAt(0).setVisibility(View.GONE);
					FenrotraApplication.setBackgroundDrawable(row, null);

					// Collapse the header divider.
					ImageView iv = (ImageView) row.findViewById(R.id.menu_header_divider);
					iv.getLayoutParams().height = 0;
				}

				return row;
			}

			private void setText(SubMenuType subMenuType, TextView tv) {
				// Get the text resource.
				int textId = subMenuType.getTextId();
		
				// Get the actual text.
				String	text = getString(textId);
		
				// Set the text.
				tv.setText(text);

				Utilities.rightAlignText(tv);
			}

			private void setSecondaryText(SubMenuType subMenuType, TextView tv) {
				// Get the text resource.
				int textId = subMenuType.getSecondaryTextId();
		
				// -1 means no secondary text and hides the view. Otherwise the text is shown,
				// right-aligned when the preference swaps language direction.
				if(textId != -1){
					// Get the actual text.
					String	text = getString(textId);
					tv.setText(text);
					if(PreferencesAccessor.getInstance().getSwapLanguageDirection()){
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					}
					tv.setVisibility(View.VISIBLE);
				}
				else{
		
					tv.setVisibility(View.GONE);
				}
			}
			

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		};
		// Set the adapter.
		menuList.setAdapter(_adapter);
		
		// Set listener for list items click.
		menuList.setOnChildClickListener(this);
		menuList.setOnGroupClickListener(this);
	}

	private void initMenuTitle() {
		ImageView titleImageView = (ImageView)findViewById(R.id.menu_title);
		int titleImageResId = menuScreen.getTitleImageId(_menuType);
		titleImageView.setImageResource(titleImageResId);
	}

	private void initMenuType() {
		menu = (String)getIntent().getExtras().get("menuType");
		_menuType = menuScreen.getMenuTypeList(menu);
		if (_menuType == null) {
			//TODO: Error handling.
		}
	}
	
	/**
	 * Reuses convertView only when it contains rootId, because group and child rows come from
	 * different layouts and a recycled view may be of the other kind. Otherwise it recurses once
	 * with null to inflate a fresh row.
	 */
	private ViewGroup createSubMenuLayout(int layoutId, View convertView, int rootId) {
		ViewGroup row = null;
		if(convertView == null) {
			// This is the first time this view is shown, inflate it.
			LayoutInflater li = getLayoutInflater();
			row = (ViewGroup)li.inflate(layoutId, null);
		} else {
			// This view has been initiated before, we can reuse it to save time.
			row = (ViewGroup)convertView;
			if (row.findViewById(rootId) == null) {
				row = createSubMenuLayout(layoutId, null, rootId);
			}
		}
		
		return row;
	}

	/**
	 * Synchronized on the activity so that taps are handled one at a time.
	 */
	@Override
	public synchronized boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		SubMenuType subMenu = menuScreen.getChild(_menuType, groupPosition, childPosition);
		String screenIdentifier = subMenu.getScreenIdentifier();
		countUserNavigateCalls(screenIdentifier);
		Class<?> nextActivityClass = subMenu.getNextActivityClass();
		StaticDataManager sdm = StaticDataManager.getInstance();
		Map<String, SubMenuType> map = new HashMap<String, SubMenuType>();
		map.put(SUB_MENU_EXTRA, subMenu);
		// With connectivity established, the item may handle the tap itself through
		// directlyInvokeConnector. If that returns false, a login-required item opens the full
		// login dialog with menuScreen as listener and the sub menu in the map, and any other item
		// goes straight to afterSuccessfulLogin.
		if (sdm.connectivityEstablished == true) {
			if (subMenu.directlyInvokeConnector(MenuScreenActivity.this) == false) {
				if (subMenu.isLoginRequired() == true) {
					FenrotraApplication application = (FenrotraApplication)getApplication();
					application.createLoginDialog(MenuScreenActivity.this, LoginDialog.FULL_LOGIN_WITHOUT_FOOTER, nextActivityClass, map, menuScreen);
				} else {
					map.put(SUB_MENU_EXTRA, subMenu);
					menuScreen.afterSuccessfulLogin(MenuScreenActivity.this, true, nextActivityClass, map);
				}
			}
		
		} else if (subMenu.isLoginRequired() == true && !StaticDataManager.getInstance().isConnected){
			MessageDialog.createMessageDialog(MenuScreenActivity.this,getString(R.string.error_connection_unavailable), -1, new int[0]);
		} else {
			Intent intent = new Intent(this, nextActivityClass);
			startActivity(intent);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	/**
	 * A StatusDialog dismissal needs no action here.
	 */
	@Override
	public void dismiss(boolean success) {
	}
	/**
	 * Returns clickedMenuItem, which is set while rows are rendered, as noted on that field.
	 */
	public static SubMenuType getSubMenuClicked(){
		return clickedMenuItem;
	}

	@Override
	protected boolean canChangeUser() {
		return true;
	}

	@Override
	protected boolean startBasicActivity() {
		return true;
	}

}
