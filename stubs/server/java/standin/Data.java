// Stand-in for the fund's backend, for runs and tests: loads stubs/server/data.xml (SAX) into
// records, completes them (geo, opening hours text, generated doctors and obligation forms) and
// offers the lookups and date/time/geo helpers the handlers use.
package standin;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class Data {

	/** One element of the data file: attributes in document order, children, text. */
	static final class Rec {
		final String tag;
		final LinkedHashMap<String, String> a = new LinkedHashMap<String, String>();
		final List<Rec> kids = new ArrayList<Rec>();
		String text = "";

		Rec(String tag) {
			this.tag = tag;
		}

		String get(String k) {
			String v = a.get(k);
			return v == null ? "" : v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		Rec set(String k, String v) {
			a.put(k, v == null ? "" : v);
			return this;
		}

		boolean is(String k, String v) {
			return get(k).equals(v);
		}

		Rec copy(String newTag) {
			Rec r = new Rec(newTag == null ? tag : newTag);
			r.a.putAll(a);
			r.text = text;
			for (Rec k : kids)
				r.kids.add(k.copy(null));
			return r;
		}

		List<Rec> kids(String t) {
			List<Rec> l = new ArrayList<Rec>();
			for (Rec k : kids)
				if (k.tag.equals(t))
					l.add(k);
			return l;
		}
	}

	/** Search kinds; the position + 1 is the record's ServiceType (favourites key on it). */
	static final String[] KINDS = {"Doctor", "Clinic", "MedicalCenter", "Pharmacy", "EmergencyCenter",
			"DentalClinic", "BloodLabs", "AlternativeMedicine", "FamilyHealth"};
	static final String[] DAY = {"א'", "ב'", "ג'", "ד'", "ה'", "ו'", "ש'"};
	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	final Map<String, List<Rec>> all = new LinkedHashMap<String, List<Rec>>();
	final Map<String, Rec> byIndex = new HashMap<String, Rec>();
	final Rec settings;
	final LocalDate loadDay = LocalDate.now();

	Data(File file) throws Exception {
		final List<Rec> stack = new ArrayList<Rec>();
		final Rec root = new Rec("root");
		stack.add(root);
		SAXParserFactory.newInstance().newSAXParser().parse(file, new DefaultHandler() {
			@Override
			public void startElement(String uri, String local, String q, Attributes at) {
				Rec r = new Rec(q);
				for (int i = 0; i < at.getLength(); i++)
					r.a.put(at.getQName(i), at.getValue(i));
				stack.get(stack.size() - 1).kids.add(r);
				stack.add(r);
			}

			@Override
			public void endElement(String uri, String local, String q) {
				Rec r = stack.remove(stack.size() - 1);
				r.text = r.text.trim();
			}

			@Override
			public void characters(char[] ch, int s, int l) {
				Rec r = stack.get(stack.size() - 1);
				r.text += new String(ch, s, l);
			}
		});
		for (Rec r : root.kids.get(0).kids)
			list(r.tag).add(r);
		settings = list("Settings").isEmpty() ? new Rec("Settings") : list("Settings").get(0);
		complete();
	}

	List<Rec> list(String tag) {
		List<Rec> l = all.get(tag);
		if (l == null)
			all.put(tag, l = new ArrayList<Rec>());
		return l;
	}

	List<Rec> ofMember(String tag, String id) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec r : list(tag))
			if (r.is("_m", id))
				l.add(r);
		return l;
	}

	List<String> fields() {
		List<String> l = new ArrayList<String>();
		for (Rec r : list("Fields"))
			for (String s : r.text.split(";"))
				if (s.trim().length() > 0)
					l.add(s.trim());
		return l;
	}

	Rec city(String name) {
		for (Rec c : list("City"))
			if (c.is("Name", name))
				return c;
		return null;
	}

	String areaNameOfCity(String cityName) {
		Rec c = city(cityName);
		if (c != null)
			for (Rec a : list("Area"))
				if (a.is("Code", c.get("AreaCode")))
					return a.get("Name");
		return "";
	}

	String areaCodeOfCity(String cityName) {
		Rec c = city(cityName);
		return c == null ? "" : c.get("AreaCode");
	}

	Rec member(String idType, String id) {
		for (Rec m : list("Member"))
			if (m.is("ID", id) && (idType == null || idType.isEmpty() || m.is("IDType", idType)))
				return m;
		return null;
	}

	Rec memberByUser(String username) {
		for (Rec m : list("Member"))
			if (!username.isEmpty() && m.get("username").equalsIgnoreCase(username))
				return m;
		return null;
	}

	static String fullName(Rec m) {
		return (m.get("FirstName") + " " + m.get("LastName")).trim();
	}

	static String kindOf(Rec r) {
		for (int i = 0; i < KINDS.length; i++)
			if (KINDS[i].equals(r.tag))
				return String.valueOf(i + 1);
		return "";
	}

	// ---------------------------------------------------------------- completion at load time

	private void complete() {
		Rec gen = list("DoctorGen").isEmpty() ? null : list("DoctorGen").get(0);
		if (gen != null)
			generateDoctors(gen);
		for (Rec c : list("Clinic"))
			placeNearCity(c);
		for (String kind : KINDS)
			for (Rec r : list(kind)) {
				if (r.tag.equals("Doctor"))
					completeDoctor(r);
				if (r.tag.equals("MedicalCenter") && r.get("Name").isEmpty())
					r.set("Name", r.get("SupplierDescrtiption"));
				placeNearCity(r);
				addDaysText(r);
				r.set("ServiceType", kindOf(r));
				byIndex.put(r.get("Index"), r);
			}
		for (Rec m : list("Member"))
			for (Rec mail : list("Mailing"))
				m.kids.add(mail.copy(null));
		for (Rec g : list("ObligationGen"))
			generateObligations(g);
		list("ObligationForm").removeIf(o -> o.get("_m").isEmpty());
		for (Rec a : list("Appt"))
			completeAppointment(a, loadDay.plusDays(a.num("_in", 1)));
		for (Rec g : list("VisitGen"))
			generateVisits(g);
		for (Rec v : list("Visit"))
			completeVisit(v);
		for (Rec p : list("Pending")) {
			LocalDate from = loadDay.plusDays(p.num("_in", 1));
			p.set("StartDate", from.format(DMY)).set("EndDate", from.plusDays(p.num("_days", 30)).format(DMY));
		}
	}

	private void generateDoctors(Rec g) {
		String[] first = g.get("first").split(";"), last = g.get("last").split(";");
		String[] langs = g.get("langs").split(";"), hours = g.get("hours").split("\\|");
		List<String> fields = fields();
		List<Rec> clinics = list("Clinic");
		int base = g.num("start", 10101), n = g.num("count", 0);
		for (int i = 0; i < n && !clinics.isEmpty(); i++) {
			Rec c = clinics.get(i % clinics.size());
			String lastName = last[(i * 7 + 3) % last.length];
			Rec d = new Rec("Doctor");
			d.set("Index", String.valueOf(base + i))
					.set("Name", "ד\"ר " + first[i % first.length] + " " + lastName)
					.set("Type", fields.get((i + i / fields.size() * 3) % fields.size()));
			if (i % 6 == 5) {
				// an independent doctor in a practice of his own, in the clinic's city
				Rec city = city(c.get("City"));
				String[] streets = city == null ? new String[]{c.get("Street")} : city.get("_streets").split(";");
				d.set("ClinicName", "קליניקה פרטית - " + lastName).set("_ctype", "3").set("City", c.get("City"))
						.set("Street", streets[i % streets.length]).set("House", String.valueOf(5 + i % 40))
						.set("Phone", "05" + (2 + i % 3) + "-7" + (100000 + i * 7919 % 900000));
			} else {
				d.set("_clinic", c.get("Index"));
			}
			d.set("IsExpert", i % 5 == 0 ? "1" : "0").set("AllowsSchedule", i % 3 == 2 ? "0" : "1")
					.set("Language1", "עברית").set("Language2", langs[i % langs.length]);
			if (i % 4 == 0)
				d.set("Language3", langs[(i + 2) % langs.length]);
			if (i % 7 == 3)
				d.set("Substituter", "ד\"ר " + first[(i + 4) % first.length] + " " + last[(i + 5) % last.length]);
			d.set("_hours", hours[i % hours.length]).set("_license", String.valueOf(30011 + i * 37));
			list("Doctor").add(d);
		}
	}

	private void completeDoctor(Rec d) {
		Rec c = byIndexIn("Clinic", d.get("_clinic"));
		String[] types = settings.get("ClinicTypes").split(";");
		if (c != null) {
			d.set("ClinicName", c.get("Name")).set("_ctype", c.get("_type"));
			for (String k : new String[]{"City", "Street", "House", "Entrance", "Location", "Phone"})
				if (d.get(k).isEmpty() && !c.get(k).isEmpty())
					d.set(k, c.get(k));
			if (d.get("GeoX").isEmpty() && !c.get("GeoX").isEmpty())
				d.set("GeoX", c.get("GeoX")).set("GeoY", c.get("GeoY"));
		}
		int ct = d.num("_ctype", 1);
		d.set("ClinicType", ct >= 1 && ct <= types.length ? types[ct - 1] : "");
		d.set("DoctorLicense", d.get("_license"));
		if (!d.a.containsKey("Substituter"))
			d.set("Substituter", "");
		for (int i = 1; i <= 3; i++)
			if (!d.a.containsKey("Language" + i))
				d.set("Language" + i, "");
	}

	private Rec byIndexIn(String tag, String index) {
		for (Rec r : list(tag))
			if (r.is("Index", index))
				return r;
		return null;
	}

	/** Records without GeoX/GeoY get their city's centre plus a small offset made from the Index. */
	private void placeNearCity(Rec r) {
		if (!r.get("GeoX").isEmpty())
			return;
		Rec c = city(r.get("City"));
		if (c == null || c.get("_geo").isEmpty())
			return;
		String[] g = c.get("_geo").split(",");
		int h = Math.abs(r.get("Index").hashCode());
		double lat = Double.parseDouble(g[0]) + ((h % 41) - 20) * 0.0009;
		double lon = Double.parseDouble(g[1]) + (((h / 41) % 41) - 20) * 0.0009;
		r.set("GeoX", String.format(java.util.Locale.ROOT, "%.5f", lat));
		r.set("GeoY", String.format(java.util.Locale.ROOT, "%.5f", lon));
	}

	/** Days1..n attributes ("א'-ה' 08:00-14:00") from _hours, unless the record has its own. */
	private static void addDaysText(Rec r) {
		if (r.a.containsKey("Days1") || r.get("_hours").isEmpty())
			return;
		int n = 1;
		for (String part : r.get("_hours").split(";")) {
			String[] p = part.trim().split(" ");
			if (p.length < 2)
				continue;
			StringBuilder days = new StringBuilder();
			for (String item : p[0].split(",")) {
				if (days.length() > 0)
					days.append(", ");
				String[] ab = item.split("-");
				days.append(DAY[Integer.parseInt(ab[0])]);
				if (ab.length > 1)
					days.append("-").append(DAY[Integer.parseInt(ab[1])]);
			}
			String ranges = p[1].replace("+", ", ");
			r.set("Days" + n++, days + " " + ("00:00-24:00".equals(ranges) ? "24 שעות" : ranges));
		}
	}

	/** Opening ranges per weekday (0 = Sunday), in minutes: hours(spec)[day] = {from, to, from, to…}. */
	static List<int[]>[] hours(String spec) {
		@SuppressWarnings({"unchecked", "rawtypes"})
		List<int[]>[] days = new List[7];
		for (int i = 0; i < 7; i++)
			days[i] = new ArrayList<int[]>();
		for (String part : spec.split(";")) {
			String[] p = part.trim().split(" ");
			if (p.length < 2)
				continue;
			for (String item : p[0].split(",")) {
				String[] ab = item.split("-");
				int from = Integer.parseInt(ab[0]), to = ab.length > 1 ? Integer.parseInt(ab[1]) : from;
				for (int d = from; d <= to; d++)
					for (String range : p[1].split("\\+")) {
						String[] t = range.split("-");
						days[d].add(new int[]{mins(t[0]), mins(t[1])});
					}
			}
		}
		return days;
	}

	private void generateObligations(Rec g) {
		List<Rec> templates = new ArrayList<Rec>();
		for (Rec o : list("ObligationForm"))
			if (o.get("_m").isEmpty())
				templates.add(o);
		int start = g.num("start", 990100), n = g.num("count", 0);
		LocalDate d = LocalDate.of(2024, 12, 20);
		for (int i = 0; i < n && !templates.isEmpty(); i++) {
			Rec o = templates.get(i % templates.size()).copy(null);
			String id = String.valueOf(start + i);
			o.set("_m", g.get("_m")).set("ID", id).set("DisplayID", d.getYear() + "-" + id)
					.set("Date", d.format(DMY));
			list("ObligationForm").add(o);
			d = d.minusDays(9 + i % 11);
		}
	}

	/** Fills a ScheduledAppointment record from its doctor or medical centre. */
	void completeAppointment(Rec a, LocalDate date) {
		Rec src = byIndex.get(a.get(a.get("_doc").isEmpty() ? "_mc" : "_doc"));
		if (src != null) {
			a.set("Index", src.get("Index")).set("Name", src.get("Name")).set("Type", src.get("Type"));
			for (String k : new String[]{"City", "Street", "House", "Location", "Phone", "GeoX", "GeoY"})
				a.set(k, src.get(k));
			if (a.get("ScheduleOption").isEmpty())
				a.set("ScheduleOption", src.is("AllowsSchedule", "1") ? "1" : "2");
			if (src.tag.equals("Doctor") && !src.get("Substituter").isEmpty() && weekday(date) == 4)
				a.set("HasSubstituter", "1").set("Substituter", src.get("Substituter"));
		}
		a.set("Date", date.format(DMY)).set("DayOfWeek", "יום " + DAY[weekday(date)]);
		if (a.get("EndTime").isEmpty())
			a.set("EndTime", hm(mins(a.get("StartTime")) + 15));
		if (!a.a.containsKey("HasSubstituter"))
			a.set("HasSubstituter", "0").set("Substituter", "");
		if (a.get("NotificationNumber").isEmpty())
			a.set("NotificationNumber", "0");
		for (String k : new String[]{"AllowCancelAppointment", "AllowChangingAppointment"})
			if (a.get(k).isEmpty())
				a.set(k, "1");
	}

	/** A member's visits to count different doctors, one every other day back from start days ago. */
	private void generateVisits(Rec g) {
		List<Rec> doctors = list("Doctor");
		int start = g.num("start", 100), n = Math.min(g.num("count", 0), doctors.size());
		for (int i = 0; i < n; i++) {
			Rec d = doctors.get(i);
			list("Visit").add(new Rec("Visit").set("_m", g.get("_m")).set("_doc", d.get("Index"))
					.set("_in", String.valueOf(-start - 2 * i)).set("VisitTime", hm(8 * 60 + 20 * (i % 25)))
					.set("VisitSite", d.get("ClinicName")));
		}
	}

	private void completeVisit(Rec v) {
		Rec d = byIndex.get(v.get("_doc"));
		LocalDate date = loadDay.plusDays(v.num("_in", -1));
		v.set("VisitDate", date.format(DMY));
		if (d == null)
			return;
		v.set("Index", d.get("Index")).set("Name", d.get("Name")).set("Type", d.get("Type"))
				.set("TypeCode", String.valueOf(fields().indexOf(d.get("Type")) + 1));
		for (String k : new String[]{"City", "Street", "House", "Location", "Phone", "GeoX", "GeoY", "DoctorLicense"})
			v.set(k, d.get(k));
		v.set("ScheduleOption", d.is("AllowsSchedule", "1") ? "1" : "0");
	}

	// ---------------------------------------------------------------- helpers

	static int weekday(LocalDate d) {
		return d.getDayOfWeek().getValue() % 7;
	}

	static LocalDate date(String s) {
		try {
			return LocalDate.parse(s.trim(), DMY);
		} catch (Exception e) {
			return null;
		}
	}

	static int mins(String s) {
		try {
			String[] p = s.trim().split(":");
			int m = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
			return p.length == 2 && m >= 0 && m <= 24 * 60 ? m : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	static String hm(int m) {
		return (m < 600 ? "0" : "") + m / 60 + (m % 60 < 10 ? ":0" : ":") + m % 60;
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
