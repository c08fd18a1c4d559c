/*
 * Shows one obligation form per page of a ViewPager. Each page fragment takes the selected
 * ObligationForm from _selectedItem and puts its fields and summed participation amount into a
 * header view. The form's treatments are listed under that header. When the form is printable, a
 * button opens it as a PDF from the server. The screen sets its title and icon itself in onCreate
 * and redraws its pages when storage permission is newly granted.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.math.BigDecimal;

import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.ObligationForm;
import com.valtarix.fenrotra.entities.Treatment;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.TextViewElement;

public class ObligationFormSwipeableDetailsScreen extends SwipeableDetailsScreen
{

	@Override
	protected ObligationFormSwipeableDetailsScreen_SaveData getSaveData()
	{
		return new ObligationFormSwipeableDetailsScreen_SaveData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setSecondaryTitleText(getSecondaryTitleId());
		// The icon is set directly here rather than through getIconId.
		super.setSecondaryTitleIcon(R.drawable.obligation_icon);
		super.setUserDetails();
	}

	@Override
	protected boolean needsStaticData()
	{
		return true;
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.obligation_form_details_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return 0;
	}

	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager)
	{
		return new ObligationFormSwipeableFragmentAdapter(getFragmentManager(), pager);
	}

	@Override
	protected void externalStoragePermissionGranted(int permissionStatus)
	{
		super.externalStoragePermissionGranted(permissionStatus);
		// Only a newly granted permission redraws the pages. Other statuses are handled only by
		// the base class.
		switch (permissionStatus)
		{
			case Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
				_adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	protected class ObligationFormSwipeableFragmentAdapter extends SwipeableFragmentAdapter
	{

		public ObligationFormSwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager)
		{
			super(fragmentManager, pager);
		}

		@Override
		public SwipeableFragment getFragment()
		{
			return new ObligationFormSwipeableFragment();
		}
		
	}
	
	public static class ObligationFormSwipeableFragment extends SwipeableFragment
	{

		private ObligationForm _selectedObligationForm;
		/**
		 * Set in fillView and read by the treatments adapter's getCount.
		 */
		private int _numberOfTreatments;
		
		private ButtonElement _attachmentButton;
		
		@Override
		public void onResume()
		{
			super.onResume();
			// Relies on fillView having assigned _attachmentButton; the button is re-enabled each
			// time the page comes back to the foreground.
			_attachmentButton.setEnabled(true);
		}
		
		private void setData(View view)
		{
			//Set treatment
			((TextViewElement) view.findViewById(R.id.obligation_form_details_therapy)).setText(_selectedObligationForm.obligationDesc);
			//Set status
			((TextViewElement) view.findViewById(R.id.obligation_form_details_status)).setText(_selectedObligationForm.statusDesc);
			//Set date
			((TextViewElement) view.findViewById(R.id.obligation_form_details_date)).setText(_selectedObligationForm.date);
			//Set service description
			((TextViewElement) view.findViewById(R.id.obligation_form_details_service_desc)).setText(_selectedObligationForm.serviceDesc);
			//Set participation sum
			BigDecimal participationTotal = BigDecimal.ZERO;
			// Each amount is added as BigDecimal.valueOf of the double, so the sum avoids binary
			// rounding drift: 0.1 plus 0.2 totals 0.3 here, where double addition gives
			// 0.30000000000000004. An empty treatments list gives 0.
			for (Treatment treatment : _selectedObligationForm.treatments)
			{
				participationTotal = participationTotal.add(BigDecimal.valueOf(treatment.treatmentParticipationSum));
			}
			// Turned back into a double for display, so Double.toString shows at least one decimal
			// place: a total of 30 prints as "30.0".
			double participationSum = participationTotal.doubleValue();
			((TextViewElement) view.findViewById(R.id.obligation_form_details_participation_sum)).setText(Utilities.concatHebrewOrderChar((Double.toString(participationSum) + " " + getActivity().getString(R.string.obligation_form_details_shekels_prompt))));
			//Set ID
			((TextViewElement) view.findViewById(R.id.obligation_form_details_id)).setText(_selectedObligationForm.displayId);
		}
		
		@Override
		protected int getLayoutId()
		{
			return R.layout.obligation_form_details;
		}

		@Override
		protected void fillView(final LayoutInflater inflater, View view)
		{
			// _selectedItem must be an ObligationForm whose treatments list is not null.
			_selectedObligationForm = (ObligationForm) _selectedItem;
			_numberOfTreatments = _selectedObligationForm.treatments.size();
			
			//Set header data
			View header = (RelativeLayout) inflater.inflate(R.layout.obligation_form_details_header, null);
			// The header reuses setData so it shows the same fields as the page, but its own visit
			// count and attachment button are hidden, since the page has its own button.
			setData(header);
			header.findViewById(R.id.obligation_form_details_num_of_visits).setVisibility(View.GONE);
			header.findViewById(R.id.obligation_form_attachment_button).setVisibility(View.GONE);
			// A clickable header consumes its own touches, so taps on it are not handled as list
			// item clicks.
			header.setClickable(true);
			header.setFocusable(true);
			
			_attachmentButton = (ButtonElement) view.findViewById(R.id.obligation_form_attachment_button);
			
			//Prepare the treatments list
			ListView treatmentsList = (ListView) view.findViewById(R.id.obligation_form_details_treatments_list);
			// The header is added before setAdapter, which older ListView versions require.
			treatmentsList.addHeaderView(header);
			treatmentsList.setAdapter(new BaseAdapter()
			{
				private ObligationFormDetailsViewHolder createViewHolder(View contentView, int type)
				{
					ObligationFormDetailsViewHolder ofdvh = new ObligationFormDetailsViewHolder();
					ofdvh.tveDescription = (TextViewElement) contentView.findViewById(R.id.obligation_form_details_list_item_description);
					ofdvh.tveNumOfVisits = (TextViewElement) contentView.findViewById(R.id.obligation_form_details_list_item_num_of_visits);
					ofdvh.tveParticipationSum = (TextViewElement) contentView.findViewById(R.id.obligation_form_details_list_item_participation_sum);
					return ofdvh;
				}
				
				@Override
				public int getCount()
				{
					// With exactly one treatment the list shows no rows, only the header, whose
					// total is then that treatment's sum. Example: 3 treatments give 3 rows, 1
					// gives 0 rows.
					return (_numberOfTreatments == 1) ? 0 : _numberOfTreatments;
				}

				@Override
				public Object getItem(int position)
				{
					// Rows are built straight from _selectedObligationForm.treatments, so no item
					// or id is exposed.
					return null;
				}

				@Override
				public long getItemId(int position)
				{
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					ObligationFormDetailsViewHolder ofdvh;
					// A recycled row keeps its holder in the tag, so findViewById runs only when a
					// row is first inflated.
					if (convertView == null)
					{
						convertView = inflater.inflate(R.layout.obligation_form_details_list_item, null);
						ofdvh = createViewHolder(convertView, 0);
						convertView.setTag(ofdvh);
					}
					else
					{
						ofdvh = (ObligationFormDetailsViewHolder) convertView.getTag();
					}
					
					// ListView offsets positions past its header view, so position here indexes
					// the treatments list directly.
					Treatment treatment = _selectedObligationForm.treatments.get(position);
					ofdvh.tveDescription.setText(treatment.treatmentDesc);
					ofdvh.tveNumOfVisits.setText(treatment.treatmentVisitAmount);
					ofdvh.tveParticipationSum.setText(Utilities.concatHebrewOrderChar((Double.toString(treatment.treatmentParticipationSum) + " " + getActivity().getString(R.string.obligation_form_details_shekels_prompt))));
					convertView.setClickable(true);
					convertView.setFocusable(true);
					return convertView;
				}
			});
			
			//Set button action
			if (_selectedObligationForm.printable.equals("1"))
			{
				_attachmentButton.setVisibility(View.VISIBLE);
				_attachmentButton.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Session and member values are read when the button is tapped, so the URL
						// uses the member selected at that moment.
						StaticDataManager sdm = StaticDataManager.getInstance();
						String url = ServletConnector.SERVER_URL +
								"ObligationPdf?username=" + sdm._username +
								"&wsid=" + sdm._wsid +
								"&idType=" + sdm.currentlySelectedMemberInfo.idType +
								"&idNumber=" + sdm.currentlySelectedMemberInfo.id +
								"&obligationId=" + _selectedObligationForm.id;
						Utilities.callPdfFileFromServer(Screen._currentContext, url, "סיכום ביקור");
					}
				});
			}
			else
			{
				_attachmentButton.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Holds the three text views of a treatment row so getView can refill a recycled row without
	 * looking them up again.
	 */
	private static class ObligationFormDetailsViewHolder extends ViewHolder
	{
		private TextViewElement tveDescription;
		private TextViewElement tveNumOfVisits;
		private TextViewElement tveParticipationSum;
	}
	
	protected static class ObligationFormSwipeableDetailsScreen_SaveData extends SwipeableDetailsScreen_SaveData
	{

	}

}
