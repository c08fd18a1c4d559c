/*
 * Lets the user choose which insured member the app acts for: the logged-in user or one of the
 * relatives. Row 0 shows the user and row i shows relatives.get(i - 1), so with two relatives
 * there are three rows. A click stores the choice in
 * StaticDataManager.currentlySelectedMemberInfo, and each row shows its check mark when its id
 * matches that member's id. The last clicked position is kept in a static field, which SaveData
 * copies out and back and resetSelectedMember sets to 0.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.entities.UserInfo;

public class SelectInsuredMemberScreen extends ContentScreen
{

	/**
	 * Static, so it outlives any one screen instance; it holds the row whose check mark is cleared
	 * on the next click.
	 */
	private static int _previouslySelectedRecordIndex = 0;
	private int _numOfItemsDisplayedOnStart;

	public static void resetSelectedMember()
	{
		_previouslySelectedRecordIndex = 0;
	}

	
	@Override
	protected SelectInsuredMemberScreen_SaveData getSaveData()
	{
		return new SelectInsuredMemberScreen_SaveData();
	}

	protected static class SelectInsuredMemberScreen_SaveData extends ContentScreen_SaveData
	{
		/**
		 * Also static, so all save-data instances share one copy.
		 */
		private static int _previouslySelectedRecordIndex;

		@Override
		public void preSave(Screen activity)
		{
			super.preSave(activity);
			_previouslySelectedRecordIndex = SelectInsuredMemberScreen._previouslySelectedRecordIndex;
		}
		
		@Override
		public void postRestore(Screen activity)
		{
			super.postRestore(activity);
			
			SelectInsuredMemberScreen._previouslySelectedRecordIndex = _previouslySelectedRecordIndex;
		}
	}

	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{	
		super.onCreate(savedInstanceState);
		
		super.setSecondaryTitleText(R.string.select_insured_user_secondary_title);
		super.setSecondaryTitleIcon(R.drawable.select_member_icon);

		super.replaceScrollViewWithContentWithBorder(R.layout.rounded_list_screen, R.id.list_view);
		
		final LayoutInflater li = getLayoutInflater();
		final ListView lv = ((ListView) findViewById(R.id.list_view));
		
		final StaticDataManager sdm = StaticDataManager.getInstance();
		final UserInfo userInfo = sdm._userInfo;
		
		BaseAdapter adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				_numOfItemsDisplayedOnStart = Math.max(_numOfItemsDisplayedOnStart, position);

				int viewType = getItemViewType(position);

				
				switch (viewType)
				{
					case 0:

						if (convertView == null)
						{
							convertView = li.inflate(R.layout.select_insured_member_list_row, null);
						}

						if (position == 0)
						{
							// The logged-in user is passed where a RelativeInfo is expected, so it
							// fills row 0 with the same fields as a relative.
							setRecordData(convertView, userInfo, position);
						}
						else
						{
							setRecordData(convertView, userInfo.relatives.get(position - 1), position);
						}
						break;
					case 1: // empty row

						if (convertView == null)
						{
							convertView = li.inflate(R.layout.select_insured_member_empty_list_row, null);
						}

						break;
				}
				
				return convertView;
			}
			
			@Override
			public int getViewTypeCount()
			{
				return 2;
			}
			
			@Override
			public int getItemViewType(int position)
			{
				// Positions below relatives.size() + 1 are member rows; with two relatives,
				// positions 0 to 2 are member rows and 3 onward would be empty rows.
				return position < userInfo.relatives.size() + 1 ? 0 : 1;
			}
			
			private void setRecordData(View record, RelativeInfo infoSource, int i)
			{
				TextView name = (TextView)record.findViewById(R.id.select_insured_member_name);
				name.setText(infoSource.name);

				TextView id = (TextView)record.findViewById(R.id.select_insured_member_id);
				id.setText(infoSource.id);

				ImageView vSign = (ImageView)record.findViewById(R.id.select_insured_member_v_sign);
				StaticDataManager sdm = StaticDataManager.getInstance();
				// The check mark follows the stored selected member, so rebinding a row restores
				// the right mark; infoSource.id must not be null.
				if(infoSource.id.equals(sdm.currentlySelectedMemberInfo.id))
				{
					vSign.setVisibility(View.VISIBLE);
				}
				else
				{
					vSign.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public Object getItem(int position)
			{
				return null;
			}
			
			@Override
			public long getItemId(int position)
			{
				return 0;
			}
			
			@Override
			public int getCount()
			{
				return userInfo.relatives.size() + 1;
			}
		};

		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> av, View v, int position, long id)
			{
				// Fetches a view for the previously clicked position to hide its mark, then shows
				// the mark on the clicked row.
				RelativeLayout lastSelectedRow = (RelativeLayout)lv.getAdapter().getView(_previouslySelectedRecordIndex, null, av);
				ImageView vSign = (ImageView)lastSelectedRow.findViewById(R.id.select_insured_member_v_sign);
				vSign.setVisibility(View.INVISIBLE);
				vSign = (ImageView)v.findViewById(R.id.select_insured_member_v_sign);
				vSign.setVisibility(View.VISIBLE);
				_previouslySelectedRecordIndex = position;
				BaseAdapter adapter = (BaseAdapter)lv.getAdapter();
				// Asks the list to rebind its rows, and setRecordData then sets each mark from the
				// selected member.
				adapter.notifyDataSetChanged();
				StaticDataManager sdm = StaticDataManager.getInstance();
				// Maps the position to a member the same way getView does: 0 is the user,
				// otherwise relatives.get(position - 1).
				if(position == 0){
					sdm.currentlySelectedMemberInfo = sdm._userInfo;
				}else{
					sdm.currentlySelectedMemberInfo = sdm._userInfo.relatives.get(position - 1);
				}
				// Re-runs the header and drawer setup after the selected member changes.
				initializeHeaderDrawerNavigator();
			}
		});
		
		lv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				ViewTreeObserver obs = lv.getViewTreeObserver();
				// The listener removes itself on the first layout pass and does nothing else.
				obs.removeGlobalOnLayoutListener(this);
			}
		});
	}
	

	@Override
	protected boolean needsStaticData() { return true; }
	
	@Override
	protected boolean canChangeUser() { return false; }
}
