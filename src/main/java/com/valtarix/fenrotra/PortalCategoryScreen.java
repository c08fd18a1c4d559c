/*
 * Shows one portal category as a header styled by the category number and an expandable list whose
 * groups are subjects and whose children are that subject's articles. onCreate reads the category
 * number and subject list from the intent extras, picks the header text, colour and images in a
 * switch, turns the top padding from dp into pixels, and sizes the header font by its text length.
 * The adapter and both click listeners read _subjectsList. Tapping an article, or a subject with
 * exactly one article, starts PortalArticleScreen with the article's page address and title. The
 * save-data class copies the category, the subject list and the last clicked group out of the
 * screen and back.
 */
package com.valtarix.fenrotra;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.entities.PortalArticle;
import com.valtarix.fenrotra.entities.PortalSubject;
import com.valtarix.fenrotra.utilities.Utilities;

import java.util.ArrayList;

/**
 * 
 * Portal category main screen.
 * 
 */
public class PortalCategoryScreen extends Screen 
{	
	/**
	 * Category numbers matched in onCreate's switch against the "categoryInt" extra;
	 * PORTAL_CATEGORY_LIFECIRCLES has no case there, so it, like any unmatched value, leaves the
	 * layout's header and images unchanged with zero top padding.
	 */
	public static final int PORTAL_CATEGORY_LIFECIRCLES = 19;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_BABIES = 10;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_CHILDREN = 11;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_YOUTH = 12;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_YOUNGSTERS = 13;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_PREGNANCY = 14;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_PARENTS = 15;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_WOMEN = 16;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_MIDDLEAGE = 17;
	public static final int PORTAL_CATEGORY_LIFECIRCLES_GOLDENAGE = 18;
	public static final int PORTAL_CATEGORY_SPORT = 20;
	public static final int PORTAL_CATEGORY_SOLDIERS = 21;
	public static final int PORTAL_CATEGORY_ALTERNATIVE = 22;
	public static final int PORTAL_CATEGORY_MAGAZINE = 23;
	public static final int PORTAL_CATEGORY_SOUL = 24;

	/**
	 * Header length limits: more than 90 characters gets the long font size, more than 60 the
	 * middle one, and anything else the short one.
	 */
	private static final int PORTAL_CATEGORY_LONG_HEADER_LENGTH = 90;
	private static final int PORTAL_CATEGORY_MIDDLE_HEADER_LENGTH = 60;

	/**
	 * Sizes passed to TextView.setTextSize, which reads them as scaled pixels.
	 */
	private static final int PORTAL_CATEGORY_SHORT_HEADER_FONT_SIZE = 16;
	private static final int PORTAL_CATEGORY_MIDDLE_HEADER_FONT_SIZE = 14;
	private static final int PORTAL_CATEGORY_LONG_HEADER_FONT_SIZE = 12;
	
	/**
	 * Extra keys: the subject list is stored as a Serializable under "category" and the category
	 * number as an int under "categoryInt".
	 */
	public static final String CATEGORY_PARAMETER_NAME = "category";
	public static final String CATEGORY_TYPE_PARAMETER_NAME = "categoryInt";
	private int _category;
	/**
	 * Subjects in list order; the list's group positions index straight into it, and child
	 * positions index into each subject's articles.
	 */
	private ArrayList<PortalSubject> _subjectsList;
	
	// This variable is used to keep track of the last clicked position of the list.
	private int lastClickedPosition;


    @Override
    protected PortalCategoryScreen_SaveData getSaveData() 
    {
		return new PortalCategoryScreen_SaveData(); 
	}
    
    @SuppressWarnings("unchecked")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.portal_category);

        
        initializeDrawerNavigator();
        
        // Top padding of the background image in dp, set per category below; it stays 0 when no
        // case matches.
        float paddingTop = 0f;
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	// Without extras both fields keep their current values; getInt returns 0 for a missing
        	// key, and 0 matches no case.
        	_category =  (extras).getInt(CATEGORY_TYPE_PARAMETER_NAME);  
        	_subjectsList = (ArrayList<PortalSubject>) (extras).getSerializable(CATEGORY_PARAMETER_NAME);
        }
        
        ImageView pic = (ImageView) findViewById(R.id.portal_category_pic);
        ImageView bgImage = (ImageView) findViewById(R.id.portal_category_bg);
        ImageView titleImage = (ImageView) findViewById(R.id.portal_category_title);
        TextView headerTextView = (TextView) findViewById(R.id.portal_category_header);
        
        Utilities.rightAlignText(headerTextView);
        
        // White is the default; the sport, soldiers, alternative and soul cases replace it with
        // their own colour.
        headerTextView.setTextColor(Color.WHITE);
        
		switch (_category)
		{
			case PORTAL_CATEGORY_LIFECIRCLES_BABIES:
			{
				headerTextView.setText(R.string.portal_category_header_babies);
	        	titleImage.setImageResource(R.drawable.portal_life_baby_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);
	        	paddingTop = 8f;
	        	break;
			}
			case PORTAL_CATEGORY_LIFECIRCLES_CHILDREN:
			{
				headerTextView.setText(R.string.portal_category_header_children);
	        	titleImage.setImageResource(R.drawable.portal_life_child_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);	        	
	        	paddingTop = 8f;
	        	break;
			}	
			case PORTAL_CATEGORY_LIFECIRCLES_YOUTH:
			{
				headerTextView.setText(R.string.portal_category_header_youth);
	        	titleImage.setImageResource(R.drawable.portal_life_youth_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);	        	
	        	paddingTop = 8f;
	        	break;
			}
			case PORTAL_CATEGORY_LIFECIRCLES_YOUNGSTERS:
			{
				headerTextView.setText(R.string.portal_category_header_youngsters);
	        	titleImage.setImageResource(R.drawable.portal_life_youngsters_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);	        	
	        	paddingTop = 8f;
	        	break;
			}	
			case PORTAL_CATEGORY_LIFECIRCLES_PREGNANCY:
			{
				headerTextView.setText(R.string.portal_category_header_pregnancy);
	        	titleImage.setImageResource(R.drawable.portal_life_pregnancy_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);
	        	paddingTop = 8f;
				break;
			} 
			case PORTAL_CATEGORY_LIFECIRCLES_PARENTS:
			{
				headerTextView.setText(R.string.portal_category_header_parents);
	        	titleImage.setImageResource(R.drawable.portal_life_parents_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);
	        	paddingTop = 8f;
	        	break;
			}
			case PORTAL_CATEGORY_LIFECIRCLES_WOMEN:
			{
				headerTextView.setText(R.string.portal_category_header_women);
	        	titleImage.setImageResource(R.drawable.portal_life_woman_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);
	        	paddingTop = 8f;
				break;
			} 
			
			case PORTAL_CATEGORY_LIFECIRCLES_MIDDLEAGE:
			{
				headerTextView.setText(R.string.portal_category_header_middleage);
	        	titleImage.setImageResource(R.drawable.portal_life_middleage_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);	 
	        	paddingTop = 8f;
				break;
			} 
			
			case PORTAL_CATEGORY_LIFECIRCLES_GOLDENAGE:
			{
				headerTextView.setText(R.string.portal_category_header_goldenage);
	        	titleImage.setImageResource(R.drawable.portal_life_goldenage_title);
	        	pic.setImageResource(R.drawable.portal_life_pic);
	        	bgImage.setImageResource(R.drawable.portal_life_bg);	   
				paddingTop = 8f;
	        	break;
			} 
			
			case PORTAL_CATEGORY_SPORT:
			{
	        	pic.setImageResource(R.drawable.portal_sport_pic);
	        	headerTextView.setTextColor(getResources().getColor(R.color.portal_sports_header_text_color));
	        	bgImage.setImageResource(R.drawable.portal_sport_bg);
	        	titleImage.setImageResource(R.drawable.portal_sport_title);
	        	headerTextView.setText(R.string.portal_category_header_sport);
	        	paddingTop = 13f;
	        	break;
			}
			
			case PORTAL_CATEGORY_SOLDIERS:
			{
				pic.setImageResource(R.drawable.portal_soldiers_pic);
				headerTextView.setTextColor(getResources().getColor(R.color.portal_soldiers_header_text_color));
	        	bgImage.setImageResource(R.drawable.portal_soldiers_bg);
	        	titleImage.setImageResource(R.drawable.portal_soldiers_title);
	        	headerTextView.setText(R.string.portal_category_header_soldiers);
	        	paddingTop = 13f;
	        	break;
			}
				
			case PORTAL_CATEGORY_ALTERNATIVE:
			{
				 pic.setImageResource(R.drawable.portal_alternative_pic);
				 headerTextView.setText(R.string.portal_category_header_alternative);
				 headerTextView.setTextColor(getResources().getColor(R.color.portal_alternative_header_text_color));
				 bgImage.setImageResource(R.drawable.portal_alternative_bg);
				 titleImage.setImageResource(R.drawable.portal_alternative_title);
				 paddingTop = 12.5f;
				 break;
			}
			
			case PORTAL_CATEGORY_MAGAZINE:
			{
				pic.setImageResource(R.drawable.portal_magazine_pic);
				// The magazine header is emptied, so its length is 0 and it gets the short font
				// size below.
				headerTextView.setText("");
				bgImage.setImageResource(R.drawable.portal_magazine_bg);
				titleImage.setImageResource(R.drawable.portal_magazine_title);
				paddingTop = 19f;
				break;
			}
			
			case PORTAL_CATEGORY_SOUL:
			{
				pic.setImageResource(R.drawable.portal_soul_pic);
				headerTextView.setText(R.string.portal_category_header_soul);
				headerTextView.setTextColor(getResources().getColor(R.color.portal_soul_header_text_color));
				bgImage.setImageResource(R.drawable.portal_soul_bg);
				titleImage.setImageResource(R.drawable.portal_soul_title);
	        	paddingTop = 13f;
	        	break;
			}
		}
        // Converts dp to pixels, adding 0.5 so the int cast rounds to the nearest value: 8 dp at
        // density 2.0 gives 16.5, so 16 px, and 12.5 dp at density 1.5 gives 19.25, so 19 px.
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (paddingTop*scale + 0.5f);
        
        bgImage.setPadding(0, dpAsPixels, 0, 0);
        // Measured after the switch so it uses the text the category set; a 75-character header is
        // over 60 but not over 90, so it gets size 14.
        int textLength = headerTextView.getText().length();
		if(textLength > PORTAL_CATEGORY_LONG_HEADER_LENGTH)
		{
			headerTextView.setTextSize(PORTAL_CATEGORY_LONG_HEADER_FONT_SIZE);
		}
		else if(textLength > PORTAL_CATEGORY_MIDDLE_HEADER_LENGTH)
		{
			headerTextView.setTextSize(PORTAL_CATEGORY_MIDDLE_HEADER_FONT_SIZE);
		}
		else
		{
			headerTextView.setTextSize(PORTAL_CATEGORY_SHORT_HEADER_FONT_SIZE);
		}
		
		// Final because the group click listener below uses it to scroll and to expand or collapse
		// groups.
		final ExpandableListView categoryListView = (ExpandableListView) findViewById(R.id.portal_categoryList);
		
		// setOverScrollMode exists from API 9, which is why @TargetApi(GINGERBREAD) is placed on this
		// method.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			categoryListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			categoryListView.setOverscrollFooter(null);
		}
		
		PortalExpandableListAdapter listAdapter = new PortalExpandableListAdapter();
		
		categoryListView.setAdapter(listAdapter);
		// Removes the default expand arrow; the adapter shows an open group through its background
		// and text colour instead.
		categoryListView.setGroupIndicator(null);
		categoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id)
			{
				// A subject with exactly one article opens that article directly instead of
				// expanding.
				if(_subjectsList.get(groupPosition).articles.size() == 1)
				{
					PortalArticle article = _subjectsList.get(groupPosition).articles.get(0);
					openArticleScreen(article);
				}
				else
				{
					// Scrolls the tapped subject to the top of the list before its expansion
					// changes.
					categoryListView.setSelectionFromTop(groupPosition, 0);
					
					// Read before the collapse below, because that collapse also closes this group
					// when it was the last one opened; reading afterwards would make a second tap
					// reopen it instead of closing it.
					Boolean shouldExpand = !categoryListView.isGroupExpanded(groupPosition);
					// Closes the previously opened group so that at most one stays expanded;
					// lastClickedPosition starts at 0, so the first such tap collapses group 0,
					// which does nothing if that group is closed.
					categoryListView.collapseGroup(lastClickedPosition);
					
					if(shouldExpand)
					{
						categoryListView.expandGroup(groupPosition);
					}
						
					lastClickedPosition = groupPosition;
				}
				// Returning true marks the click as handled, so the list view does not apply its
				// own expand or collapse on top of the toggle above.
				return true;
			}
						
		});
		
		categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{		
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
			{
				PortalArticle article = _subjectsList.get(groupPosition).articles.get(childPosition);
				
				openArticleScreen(article);
				
				return false;
			}
		});
	}
    
    @Override
	public void onResume()
	{		
    	super.onResume();
    	initializeHeaderDrawerNavigator();
	}
    
    public void openArticleScreen(PortalArticle article)
    {
    	Intent intent = new Intent(PortalCategoryScreen.this, PortalArticleScreen.class);
		
		// The page address is the server URL with the article id as the id query value; it goes in
		// the "urlPath" extra, and the title goes in the "title" extra that PortalArticleScreen
		// reads.
		String url = MeuhedetServletConnector.SERVER_URL + "PortalHTMLArticle?id=" + article.id;
		
		intent.putExtra("urlPath", url);
		intent.putExtra("title", article.title);
		startActivity(intent);
    }
    
    @Override
    protected boolean needsStaticData() 
    { 
    	return true; 
    }
    
    @Override
	protected boolean canChangeUser() {	return true; }    
    
    /**
     * Reads groups and children straight from _subjectsList by position; both kinds of row use the
     * same item layout and view holder.
     */
    public final class PortalExpandableListAdapter extends BaseExpandableListAdapter
	{
		
		/**
		 * Taken from the activity when the adapter is created, which onCreate does after
		 * setContentView.
		 */
		private final LayoutInflater _li = getLayoutInflater();   	
		
		private PortalCategoryScreenViewHolder createViewHolder(View v, int itemType) 
		{
			PortalCategoryScreenViewHolder pcsvh = new PortalCategoryScreenViewHolder();
			pcsvh._tv = (TextView)v.findViewById(R.id.portal_category_screen_list_item_text);
			// Keeps the layout's original text colours so that a recycled row can go back to them
			// after being shown white as an expanded group.
			pcsvh._defaultTextColors = pcsvh._tv.getTextColors();
			
			return pcsvh;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			return _subjectsList.get(groupPosition).articles.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			// Ids are just positions: a child's id is its index within the group, and a group's id
			// below is its group position.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			return _subjectsList.get(groupPosition).articles.size();
		}
		
		private View getViewHolder(View v)
		{
			// Only a new row is inflated and given a holder tag; a recycled convertView is
			// returned as it is and keeps its tag.
			if (v == null)
	        {
				v = _li.inflate(R.layout.portal_category_screen_list_item, null);
				PortalCategoryScreenViewHolder pcsvh = createViewHolder(v, 0);
	            v.setTag(pcsvh);
	        }
			return v;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent)
		{
			View viewHolder = getViewHolder(convertView);
			
			
			PortalCategoryScreenViewHolder pcsvh = (PortalCategoryScreenViewHolder)viewHolder.getTag();

			// Row text is the article's toString value.
			pcsvh._tv.setText(getChild(groupPosition, childPosition).toString());

			// The background is set on every bind because a recycled row may come from a group row
			// that carries a subject background.
			FenrotraApplication.setBackgroundDrawable(viewHolder, getResources().getDrawable(R.drawable.portal_article_cell_bg));

			
			return viewHolder;
		}

		@Override
		public Object getGroup(int groupPosition) 
		{
			return _subjectsList.get(groupPosition);
		}

		@Override
		public int getGroupCount() 
		{
			return _subjectsList.size();
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}
		

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) 
		{
			View viewHolder = getViewHolder(convertView);
			
			PortalCategoryScreenViewHolder pcsvh = (PortalCategoryScreenViewHolder)viewHolder.getTag();
			pcsvh._tv.setText(getGroup(groupPosition).toString());
			
			// Expanded groups get the highlighted background and white text; collapsed ones go
			// back to the normal background and the saved colours, so both branches reset whatever
			// a recycled row carries.
			if(isExpanded)
			{
				FenrotraApplication.setBackgroundDrawable(viewHolder, getResources().getDrawable(R.drawable.portal_subject_cell_h));
				pcsvh._tv.setTextColor(Color.WHITE);
			}
			else
			{
				FenrotraApplication.setBackgroundDrawable(viewHolder, getResources().getDrawable(R.drawable.portal_subject_cell_bg));
				pcsvh._tv.setTextColor(pcsvh._defaultTextColors);
			}
			
			// The row's selected state always matches whether its group is open.
			viewHolder.setSelected(isExpanded);
	        		    		    		    
			return viewHolder;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}
		
		private class PortalCategoryScreenViewHolder 
		{
			private TextView _tv;
			private ColorStateList _defaultTextColors;
		}    	
	}
    
    /**
     * Keeps the category, the subject list and the last clicked group across a save and restore:
     * preSave copies them from the screen after the base class saves its own data, and postRestore
     * writes them back after the base restore.
     */
    protected static class PortalCategoryScreen_SaveData extends Screen_SaveData
    {		    	
    	private int _category;
    	private ArrayList<PortalSubject> _subjectsList;
    	private int lastClickedPosition;
    	
		@Override
    	public void preSave(Screen activity)
    	{
    		super.preSave(activity);
    		// Casts to PortalCategoryScreen, so this save object works only with that screen.
    		_category = ((PortalCategoryScreen)activity)._category;
    		_subjectsList = ((PortalCategoryScreen)activity)._subjectsList; 
    		lastClickedPosition = ((PortalCategoryScreen)activity).lastClickedPosition;
    	}
		
		@Override
		public void postRestore(Screen activity)
		{
			super.postRestore(activity);
			((PortalCategoryScreen)activity)._category = _category;
			((PortalCategoryScreen)activity)._subjectsList = _subjectsList;
			((PortalCategoryScreen)activity).lastClickedPosition = lastClickedPosition;
		}
    }
}
