package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.valtarix.fenrotra.views.TextFieldElement;

public class AppointmentsTest extends AppTestBase {

	private static void tapRow(Activity a, final int pos) {
		final ListView lv = (ListView) a.findViewById(R.id.list_view);
		waitUntil("row " + pos, () -> lv.getChildCount() > pos);
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
		waitUntil("idle", () -> true);
	}

	private static void tapRowButton(Activity a, final int pos, int id) {
		final ListView lv = (ListView) a.findViewById(R.id.list_view);
		waitUntil("row " + pos, () -> lv.getChildCount() > pos);
		click(lv.getChildAt(pos).findViewById(id));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void e1() throws Exception {
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.main_btn_1));
		screenshot(main, "jd_login");
		logIn("dana", "Dana1234");
		ScheduleAppointmentsScreen s = next(ScheduleAppointmentsScreen.class);
		screenshot(s, "jd_schedule");
		((TextFieldElement) s.findViewById(R.id.doctor_search_element_doctor_name)).setEditTextText("שרה כהן");
		click(s.findViewById(R.id.schedule_appointments_screen_search_button));
		ScheduleAppointmentsResultsScreen r = next(ScheduleAppointmentsResultsScreen.class);
		System.out.println("REQ " + SERVER.lastRequest("AppointmentsSearch"));
		screenshot(r, "jd_results");
		System.out.println("USER [" + text(r, R.id.content_screen_user_name) + "][" + text(r, R.id.content_screen_user_id) + "] " + StaticDataManager.getInstance().currentlySelectedMemberInfo.name+ " vis " + r.findViewById(R.id.content_screen_user_name).getVisibility() + " w " + r.findViewById(R.id.content_screen_user_name).getWidth());
		tapRow(r, 0);
		DoctorSwipeableDetailsScreen d = next(DoctorSwipeableDetailsScreen.class);
		screenshot(d, "jd_details");
		click(d.findViewById(R.id.schedule_appointment_button));
		SelectAppointmentScreen sel = next(SelectAppointmentScreen.class);
		screenshot(sel, "jd_select");
		tapRowButton(sel, 0, R.id.select_appointment_screen_schedule_appointment_button);
		Dialog md = dialogWith(R.id.message_dialog_buttons_container);
		click(((ViewGroup) md.findViewById(R.id.message_dialog_buttons_container)).getChildAt(1));
		ScheduleAppointmentConfirmation c = next(ScheduleAppointmentConfirmation.class);
		screenshot(c, "jd_confirm");
		System.out.println("SCHED " + SERVER.lastRequest("AppointmentSchedule"));
		click(c.findViewById(R.id.schedule_appointment_confirmation_screen_confirm_button));
		AppointmentsHistory h = next(AppointmentsHistory.class);
		screenshot(h, "jd_history");
	}
}
