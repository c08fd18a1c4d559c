/*
 * Lists the user's saved favorites, grouped by category, and opens details for a tapped favorite.
 * launch and retrieveFavorites send a favorites request with a FavoritesScreen as listener; the
 * non-clinic completion branch starts the FavoritesScreen activity. onResume rebuilds the list
 * from the favorites held by FavoritesManagementServletConnector. Tapping a clinic first fetches
 * its services: the click stores the favorite in selectedFavorite, and connectionFinished sets the
 * services and opens the details. Other favorites open directly, either as a one-item swipeable
 * list or with the item in the intent bundle.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ClinicServicesServletConnector;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.FavoritesManagementServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.Clinic;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.LoginDialog;

import java.util.List;
import java.util.Map;

public class FavoritesScreen extends ContentScreen implements ConnectionListener
{
	private LinearLayout favoritesContainer;
	/**
	 * Set by an item click and read in connectionFinished, so a clinic's services response is
	 * applied to the last tapped favorite.
	 */
	private Searchable selectedFavorite;
	
	public static void launch()
	{
		Screen.getContext().runOnUiThread(
			new Runnable() 
			{
				@Override
				public void run() 
				{
					retrieveFavorites(new FavoritesScreen(), true);
				}
			}
		);
	}

	public static void retrieveFavorites(ConnectionListener listener, boolean showProgressDialog)
	{
		StaticDataManager sdm = StaticDataManager.getInstance();
		
		// For NO_LOGIN and SHORT_LOGIN no request is sent, and the listener is never called.
		if (sdm._loginTypePerformed == LoginDialog.SHORT_LOGIN || sdm._loginTypePerformed == LoginDialog.NO_LOGIN)
		{
			return;
		}
		
		FavoritesManagementServletConnector fmsc = new FavoritesManagementServletConnector(showProgressDialog);	
		// Action code sent with the favorites request.
		fmsc.inpAction = "5";
		fmsc.addListener(listener);

		fmsc.connect();
	}
	
	@Override
	protected Screen_SaveData getSaveData()
	{
		return null;
	}
	
	@Override
	protected boolean needsStaticData() 
	{
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		super.setSecondaryTitleIcon(R.drawable.favorites_icon);
		super.setSecondaryTitleText(R.string.favorites_screen_secondary_title);
		
		setLoggedInUserDetails();
		
		// With no favorites the no-results layout is used, which has no favorites_container, so
		// favoritesContainer is null and onResume builds nothing.
		super.replaceScrollViewWithContent(FavoritesManagementServletConnector.getFavorites().size() > 0 ? R.layout.favorites_screen : getNoResultsId());
		
		favoritesContainer = (LinearLayout) findViewById(R.id.favorites_container);
		
		Utilities.setAncestorActivity(MainScreenActivity.class);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Map<String, List<Searchable>> favorites = FavoritesManagementServletConnector.getFavorites();
		
		if (favoritesContainer != null)
		{
			// Cleared first because onResume runs on every return to the screen, and rebuilding
			// would otherwise duplicate entries.
			favoritesContainer.removeAllViews();
			LayoutInflater li = getLayoutInflater();
			
			if (favorites.isEmpty())
			{
				TextView noFavoritesPrompt = (TextView)findViewById(R.id.no_results_prompt); 
				if (noFavoritesPrompt != null)
				{
					noFavoritesPrompt.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				TextView noFavoritesPrompt = (TextView)findViewById(R.id.no_results_prompt);
				if (noFavoritesPrompt != null)
				{
					noFavoritesPrompt.setVisibility(View.GONE);
				}
				for (Map.Entry<String, List<Searchable>> favorite : favorites.entrySet())
				{
					final List<Searchable> favoritesList = favorite.getValue();
					
					// Empty categories are skipped, so their header never appears and get(0) below
					// is not reached for them.
					if (!favoritesList.isEmpty())
					{
						RelativeLayout favoriteComponent = (RelativeLayout)li.inflate(R.layout.favorites_component, null);
						TextView favCompHeader = (TextView)favoriteComponent.findViewById(R.id.favorites_component_header);
						// The category header comes from the first item's titleId.
						favCompHeader.setText(favoritesList.get(0).titleId);
						Utilities.rightAlignText(favCompHeader);
						
						LinearLayout specificFavContainer = (LinearLayout)favoriteComponent.findViewById(R.id.favorites_component_items_container);
						
						boolean isFirstInList = true;
						
						for (final Searchable searchable : favoritesList)
						{
							LinearLayout favItem = (LinearLayout)li.inflate(R.layout.favorites_component_list_item, null);
							
							ImageView icon = (ImageView)favItem.findViewById(R.id.favorite_icon);
							icon.setImageResource(searchable.iconId);

							TextView favName = (TextView)favItem.findViewById(R.id.favorite_name);
							favName.setText(searchable.getDisplayName());
							Utilities.rightAlignText(favName);
							
							TextView favType = (TextView)favItem.findViewById(R.id.favorite_type);
							favType.setText(searchable.type);
							Utilities.rightAlignText(favType);
							
							TextView favAddress = (TextView)favItem.findViewById(R.id.favorite_address);
							favAddress.setText(searchable.getAddress());
							Utilities.rightAlignText(favAddress);
							
							ImageButton dialButton = (ImageButton)favItem.findViewById(R.id.dial_button);
							if (!searchable.hasPhone())
							{
								dialButton.setEnabled(false);
								// HALF_TRANSPARENT is about half opacity, which greys out the disabled
								// dial button.
								dialButton.getBackground().setAlpha(ButtonElement.HALF_TRANSPARENT);
							}
							else
							{
								dialButton.setOnClickListener(
									new View.OnClickListener()
									{
										@Override
										public void onClick(View v) 
										{
											Utilities.displayDialScreen(FavoritesScreen.this, searchable.phone);
										}
									}
								);
							}
							
							favItem.setOnClickListener(
								new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) 
									{
										selectedFavorite = searchable;
										
										// Clinics need their services loaded before the details
										// screen opens; the response arrives in
										// connectionFinished.
										if (searchable.detailsActivityClass.equals(ClinicDetailsScreen.class))
										{
											ClinicServicesServletConnector cssc = new ClinicServicesServletConnector();
											cssc.inpIndex = selectedFavorite.index;
											cssc.addListener(FavoritesScreen.this);
											cssc.connect();
										}
										else
										{
											callNextDetailsScreen(selectedFavorite);
										}
									}
								}
							);
							
							// Added before the margin change because items are inflated with no
							// parent, so they have no layout params until addView gives them
							// LinearLayout ones.
							specificFavContainer.addView(favItem);
							
							if (!isFirstInList)
							{
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)favItem.getLayoutParams();
								// Each item after the first is pulled up by one dip so it overlaps
								// the one above; the first keeps its layout margin.
								lp.setMargins(0, (int)Utilities.convertDipToPixels(getResources(), 
										-1.0f),
										0, 0);
								favItem.setLayoutParams(lp);
								favItem.requestLayout();
							}
							else
							{
								isFirstInList = false;
							}	
						}
						
						favoritesContainer.addView(favoriteComponent);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		MenuItem favorites = menu.findItem(R.id.favorites_menu_option);
		
		if (favorites!=null)
		{
			// Hides this screen's own favorites entry in the options menu.
			favorites.setVisible(false);
		}

		return true;
	}
	
	private void callNextDetailsScreen(Searchable searchable)
	{
		Intent intent = new Intent(this, searchable.detailsActivityClass);
		Bundle bundle = new Bundle();
		
		// Swipeable detail screens get a single-item ListResults instance named after this class;
		// other screens get the item in the bundle under "selected_item".
		if (SwipeableDetailsScreen.class.isAssignableFrom(searchable.detailsActivityClass))
		{
			ListResults lr = ListResults.createNewInstance(getClass().getSimpleName(), searchable);
			startSwipeableActivity(intent, lr.getInstanceId());
		}
		else
		{
			bundle.putSerializable("selected_item", searchable);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void connectionFinished(final ServletConnector connector, boolean success, final Object data) 
	{
		// Posted to the UI thread because the handler updates a view-backed entity and starts
		// activities.
		runOnUiThread(
			new Runnable() 
			{
				@Override
				public void run() 
				{
					// Proceeds only when checkStatusAndShowError returns false.
					if (!((MeuhedetServletConnector)connector).checkStatusAndShowError())
					{
						// A services response completes a clinic tap; any other response is
						// treated as a favorites reply and opens the favorites screen.
						if (connector instanceof ClinicServicesServletConnector)
						{
							((Clinic)selectedFavorite).setServices(data);
							callNextDetailsScreen(selectedFavorite);
						}
						else
						{
							Intent intent = new Intent(Screen.getContext(), FavoritesScreen.class);
							Screen.getContext().startActivity(intent);
						}
					}
				}
			}
		);
	}
	
	@Override
	protected int getNoResultsId()
	{
        return R.layout.no_found_results_favorites;
	}
	
	@Override
	protected boolean canChangeUser()
	{
		return false;
	}
}
