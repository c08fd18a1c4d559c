/*
 * Feeds the navigation drawer's ListView with one row per SubMenuType and handles taps on it. The
 * constructor registers an item click listener on the given ListView. When the current activity is
 * already the target, the listener closes the drawer. Otherwise it opens the target through the
 * application, going through a login dialog when the item requires login.
 */
package com.valtarix.fenrotra.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.entities.SubMenuType;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.LoginDialog;

import java.util.ArrayList;

public class DrawerNavigateAdapter extends ArrayAdapter<ViewGroup> {
	final ArrayList<SubMenuType> navigationsList;

	 public DrawerNavigateAdapter(final Context context, final ArrayList<SubMenuType> DrawerNavigationList , final ListView lv, final DrawerLayout drawerLayout) {
		 super(context, 0);
		 this.navigationsList = DrawerNavigationList;
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,
									 int position, long id) {

				 lv.setItemChecked(position, false); // always unchecking regardless of what was checked

				 SubMenuType nav = navigationsList.get(position);
				 // Compares the class of the context passed in with the item's target activity
				 // class.
				 if (context.getClass().equals(nav.getNextActivityClass())) {
					 drawerLayout.closeDrawers();
				 }
				 else {
					 FenrotraApplication appInstance = FenrotraApplication.getInstance();

					 // When the target activity is already on the stack, the menu screen is
					 // flagged for removal before navigating.
					 if (appInstance.activityExistAtStack(nav.getNextActivityClass().getSimpleName()))
						 appInstance._menuScreen.needToRemoveMenuScreen = true;

					 if (nav.isLoginRequired()) {
						 // Express-login items get the dialog with footer and other login items
						 // the one without; the menu screen is passed in along with the target
						 // class.
						 appInstance.createLoginDialog((Activity)context, nav.isExpressLoginRequired() ? LoginDialog.FULL_LOGIN_WITH_FOOTER : LoginDialog.FULL_LOGIN_WITHOUT_FOOTER,
								 nav.getNextActivityClass(), null, (((FenrotraApplication)(((Activity)context).getApplication()))._menuScreen));
					 }
					 else {
						 ((FenrotraApplication)(((Activity)context).getApplication()))._menuScreen.afterSuccessfulLogin(
								 context, true, nav.getNextActivityClass(), null);
					 }
				 }
			 }
		 });
    }

	@Override
    public int getCount() {
	    // Rows come from navigationsList, not from ArrayAdapter's own storage, which stays empty.
	    return navigationsList.size();
    }

	@Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is ignored, which the ViewHolder
		// lint suppression covers.
		View v = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.drawer_activity_list_item, parent, false);
    	ImageView imageLayout = (ImageView) v.findViewById(R.id.drawer_activity_icon);
		TextView textLayout =  (TextView) v.findViewById(R.id.drawer_activity_name);

		int icon = navigationsList.get(position).getIconId();
		FenrotraApplication.setBackgroundDrawable(imageLayout,ContextCompat.getDrawable(getContext(), icon));

		int name = navigationsList.get(position).getTextId();
		textLayout.setText(name);

		// The row view itself takes no clicks or focus, leaving taps to the ListView and its item
		// listener.
		v.setClickable(false);
		v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        v.setEnabled(false);
    	return v;
    }
}
