/*
 * Shows a portal article in the HTML displayer, hides the logo and home icon in the action bar,
 * and sets the window title from the "title" extra that PortalCategoryScreen.openArticleScreen
 * puts in.
 */
package com.valtarix.fenrotra;

import android.app.ActionBar;
import android.os.Bundle;

public class PortalArticleScreen extends HTMLDisplayer
{
	@Override
    protected PortalArticleScreen_SaveData getSaveData() 
    {
		return new PortalArticleScreen_SaveData(); 
	}
	
	@Override
    public void onCreate(Bundle icicle)
	{
	    super.onCreate(icicle);
			 
	    ActionBar ab = getActionBar();
	    if(ab != null)
	    {
	    	ab.setDisplayUseLogoEnabled(false);
	    	ab.setDisplayShowHomeEnabled(false);
	    }
	    
	    String title = (String) getIntent().getExtras().get("title");
	    if(title != null)
	    	setTitle(title);		
	}	
	
    protected class PortalArticleScreen_SaveData extends HTMLDisplayer_SaveData
    {		    	
    	protected PortalArticleScreen_SaveData()
    	{
    	}
    }
}
