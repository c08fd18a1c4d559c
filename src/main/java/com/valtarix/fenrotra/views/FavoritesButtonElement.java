/*
 * Add/remove favorites button bound to one Searchable. The constructor defers setup to the first
 * global layout, and only if setAssociatedService was called by then does it initialize the
 * visuals and install the click handler. A click either sends an add or remove request, chosen by
 * isAFavorite, or opens a login dialog. Login success and server replies come back through
 * afterSuccessfulLogin and connectionFinished, which update the cached favorites, isAFavorite and
 * the background.
 */
package com.valtarix.fenrotra.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valtarix.fenrotra.FavoritesScreen;
import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.MevutachimApplication;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.FavoritesManagementServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;

import java.util.Map;

public class FavoritesButtonElement extends ButtonElement implements LoginDialogInterface, ConnectionListener{
	private FavouritesLoginPerformedInterface _favouritesLoginPerformedInterface;	
	private Searchable associatedService;
	/**
	 * Whether the service is currently in favorites; it stays false until setTextWhenLoggedIn
	 * reads the cache or a toggle succeeds, and it picks which request the next click sends.
	 */
	private boolean isAFavorite;
	
	/**
	 * Lets the host screen react after a login started from this button succeeds.
	 */
	public interface FavouritesLoginPerformedInterface{
		public void performedLogin();
	}
	
	public FavoritesButtonElement(final Context context, final AttributeSet attrs) {
		super(context, attrs, true);
		final ViewTreeObserver vto = this.getViewTreeObserver();	        	   
	     vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	            	// The listener is removed below even when no service is set, so a service set
	            	// after the first layout never gets initialized or a click handler.
	            	if(associatedService != null){
						initialize(context, attrs);
						final StaticDataManager sdm = StaticDataManager.getInstance();
							FavoritesButtonElement.super.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// login types 1 and 0 have no favorites access and require logging in first
									if(sdm._loginTypePerformed != LoginDialog.SHORT_LOGIN && sdm._loginTypePerformed != LoginDialog.NO_LOGIN){									
										FavoritesManagementServletConnector fmsc = new FavoritesManagementServletConnector(true);
										fmsc.inpAction = isAFavorite?FavoritesManagementServletConnector.ACTION_REMOVE_FAVORITE:FavoritesManagementServletConnector.ACTION_ADD_FAVORITE;
										fmsc.inpIndex = associatedService.index; 
										fmsc.inpServiceType = associatedService.serviceType;
										fmsc.addListener(FavoritesButtonElement.this);
										fmsc.connect();
									}else{
				        				// The login dialog gets this button as its callback, so a
				        				// successful login lands in afterSuccessfulLogin.
				        				Activity act = Screen.getContext();
				        				((MevutachimApplication)act.getApplication()).createLoginDialog(act,LoginDialog.FULL_LOGIN_WITHOUT_FOOTER, act.getClass(), null, FavoritesButtonElement.this, true);
				        			}									
								}
							});
	            	}
	         	   FavoritesButtonElement.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            }
	        });
	}
	
	public void setFavouritesLoginPerformedInterface(FavouritesLoginPerformedInterface _favouritesLoginPerformedInterface) {
		this._favouritesLoginPerformedInterface = _favouritesLoginPerformedInterface;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.favorites_button_element;
	}
	
	public void setAssociatedService(Searchable associatedService){
		this.associatedService = associatedService;
	}
	
	/**
	 * The attributes are ignored: the icons and prompts are fixed, with the remove icon and prompt
	 * serving as the alternatives.
	 */
	@Override
	protected void obtainAttributes(Context context, AttributeSet attrs) {
		super.buttonDesc = R.string.add_favorites_button_prompt;
		super.alternativeButtonDesc = R.string.remove_favorites_button_prompt;
		super._resourceId = R.drawable.add_favorites_button_selector;
		super.alternativeResourceId = R.drawable.remove_favorites_button_selector;
		super.isDescBelowIcon = true;
		
	}
	
	/**
	 * Disabling dims the current background by alpha, and enabling reloads the background from
	 * _resourceId, which drops that dimming; the lower text takes _buttonTextView's colors at full
	 * alpha or its own at 100 of 255.
	 */
	@Override
	public void setEnabled(Context ctx, boolean en) {
		_button.setEnabled(en);
		if(en){
			FenrotraApplication.setBackgroundDrawable(_button ,ctx.getResources().getDrawable(_resourceId));
			_belowButtonTextView.setTextColor(_buttonTextView.getTextColors().withAlpha(255));
		}else{
			_button.getBackground().setAlpha(HALF_TRANSPARENT);  
			_belowButtonTextView.setTextColor(_belowButtonTextView.getTextColors().withAlpha(100));
		}
	}
	
	private void setTextWhenLoggedIn(){
		isAFavorite = FavoritesManagementServletConnector.isInFavorites(associatedService);
		super.changeBackground(isAFavorite);
	}

	@Override
	public boolean afterSuccessfulLogin(Context context, boolean closeStackAtBeginning, Class<?> nextActivityToStart, Map<String, ?> nextActivityExtras) {
		// Fetching favorites with this as listener ends in connectionFinished with the retrieve
		// action, which sets isAFavorite and the background from the refreshed cache.
		FavoritesScreen.retrieveFavorites(this, true);
		if(_favouritesLoginPerformedInterface != null)
			_favouritesLoginPerformedInterface.performedLogin();
		return false;
	}

	@Override
	public void connectionFinished(final ServletConnector connector, boolean success,Object extraData) {
		// UI updates from the reply are posted to the current Screen's UI thread.
		Screen.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FavoritesManagementServletConnector fmsc = (FavoritesManagementServletConnector)connector;
				// A true result from checkStatusAndShowError leaves the cache, isAFavorite and the
				// background unchanged.
				if(!fmsc.checkStatusAndShowError()){				
					// The retrieve action only re-reads the favourites cache instead of toggling.
					if(FavoritesManagementServletConnector.ACTION_RETRIEVE_FAVORITES.equals(fmsc.inpAction)){
						setTextWhenLoggedIn();
					}else{
						if(FavoritesManagementServletConnector.ACTION_ADD_FAVORITE.equals(fmsc.inpAction))
							fmsc.addToFavorites(associatedService);
						else if(FavoritesManagementServletConnector.ACTION_REMOVE_FAVORITE.equals(fmsc.inpAction))
							fmsc.removeFromFavorites(associatedService);
						// The flag is flipped rather than re-read, so it relies on the reply
						// matching the action sent; e.g. a successful add turns false into true
						// and switches the background to the favorite state.
						isAFavorite = !isAFavorite;
						FavoritesButtonElement.super.changeBackground(isAFavorite);
					}				
				}
			}
		});		
	}
	
	/**
	 * Runs from the first-layout callback rather than the constructor, and uses setInitialText so
	 * the label reflects the login and favorites state.
	 */
	@Override
	protected void initialize(Context context, AttributeSet attrs) {
		super.setTextualDescription();
		super.setButtonBackground(context);
    	super.setBottomMargin();
    	setInitialText();
    	super.setBlindText();
	}
	
	/**
	 * Logged-in users get the state from cached favorites, or a fetch whose reply sets it later;
	 * login types SHORT_LOGIN and NO_LOGIN get the unsigned prompt text.
	 */
	public void setInitialText(){		
		StaticDataManager sdm = StaticDataManager.getInstance();
		if(sdm._loginTypePerformed != LoginDialog.SHORT_LOGIN && sdm._loginTypePerformed != LoginDialog.NO_LOGIN){
			if(FavoritesManagementServletConnector.isFavoritesDataAvailable()){
				setTextWhenLoggedIn();
			}else{
				FavoritesScreen.retrieveFavorites(this, true);
			}
		}else{
			super.setText(R.string.unsigned_favorites_button_prompt);
		}
	}
}
