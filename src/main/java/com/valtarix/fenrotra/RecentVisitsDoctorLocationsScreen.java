package com.valtarix.fenrotra;

/**
 * The locations found for a doctor picked from the visits or appointments lists, when the search
 * by name and type returns more than one. Rows are tappable only when the extra keyed by the
 * extra_second_visits_screen_type id says so.
 */
public class RecentVisitsDoctorLocationsScreen extends DoctorListScreen {

	@Override
	public int getSecondaryTitleId() {
		return R.string.recent_visits_doctor_locations_screen_secondary_title_text;
	}

	@Override
	protected boolean itemIsClickable(int position) {
		// Read from the current intent, which ListScreen.onNewIntent replaces.
		int screenType = getIntent().getIntExtra(String.valueOf(R.id.extra_second_visits_screen_type), 0);
		return screenType == R.id.second_visits_screen_type_tappable_items && super.itemIsClickable(position);
	}
}
