// Stand-in for the fund's backend, for runs and tests: dispatch, the servlets that need no login
// (start-up, static data, searches, login and account) and appointments, favourites, waiting list.
// Member data servlets are in Personal.
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Data.Rec;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;
import standin.StandInServer.Session;

final class Handlers {

	/** Servlets that need a logged-in session named by their wsid (else ErrorCode 4). */
	static final Set<String> LOGIN = new HashSet<String>(Arrays.asList("AppointmentsSearch",
			"DoctorAvailableAppointments", "AppointmentSchedule", "ChangeAppointment", "EmailNotification",
			"ScheduledAppointments", "WaitingList", "TempCode", "FavoritesManagement", "LeastOnceVisitedDoctorsList",
			"AllVisitedDoctorsList", "LabTests", "LabResults", "LastLabResults", "LabResultsHistory",
			"MedicalCenterTests", "MedicalCenterTestResults", "DigitalReference", "RecentMedicationsList",
			"PermanentMedicationsList", "VaccinationsList", "DiscountCertificates", "DetailsMedications",
			"SummaryMedications", "MedicinesPurchasesList", "PrescriptionsList", "InventorySearch",
			"ObligationFormsList", "MagneticCards", "MemberDetailsUpdate", "FamilyAuthorization",
			"AvailableDoctorsForOnlineRequests", "UserMedications", "OnlineRequests",
			"PdfVisit", "ObligationPdf"));
	/** Of those, what a short (express, captcha) login may use. */
	static final Set<String> SHORT = new HashSet<String>(Arrays.asList("AppointmentsSearch",
			"DoctorAvailableAppointments", "AppointmentSchedule", "ChangeAppointment", "ScheduledAppointments",
			"EmailNotification"));
	private static final Map<String, String> SEARCH = new HashMap<String, String>();

	static {
		String[] s = {"DoctorsSearch", "Doctor", "ClinicsSearch", "Clinic", "EmergencyCenterSearch", "EmergencyCenter",
				"BloodLabsSearch", "BloodLabs", "AlternativeMedicineSearch", "AlternativeMedicine",
				"FamilyHealthCenterSearch", "FamilyHealth", "PharmacySearch", "Pharmacy", "DentalClinicSearch",
				"DentalClinic"};
		for (int i = 0; i < s.length; i += 2)
			SEARCH.put(s[i], s[i + 1]);
	}

	interface Emit {
		void emit(Rec r);
	}

	final StandInServer srv;
	final Data data;
	private final Personal personal;
	private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
	private int notification = 100;

	Handlers(StandInServer srv) {
		this.srv = srv;
		this.data = srv.data;
		this.personal = new Personal(this);
	}

	void handle(Req q, Reply r) throws Exception {
		String s = q.servlet;
		if (LOGIN.contains(s)) {
			Session ses = srv.loggedIn(q);
			if (ses == null && isPdf(s)) {
				r.status = 403;
				r.bytes("text/plain; charset=UTF-8", "session expired".getBytes("UTF-8"));
			} else if (ses == null) {
				r.session = srv.session(q);
				r.error(4, "תם הזמן המוקצב לחיבור, יש להתחבר מחדש");
			} else {
				r.session = ses;
				if (ses.shortLogin && !SHORT.contains(s))
					r.error("פעולה זו מחייבת כניסה עם שם משתמש וסיסמה");
				else if (!appointments(q, r, ses))
					personal.handle(q, r, ses);
			}
			return;
		}
		if (s.equals("Picture")) {
			r.bytes("image/png", Media.picture(q.p("kind"), q.p("id").hashCode()));
			return;
		}
		if (s.equals("PortalHTMLArticle")) {
			personal.portalHtml(q, r);
			return;
		}
		if (!s.equals("Login") && !s.equals("LoginCaptcha"))
			r.session = srv.session(q);
		if (SEARCH.containsKey(s)) {
			search(q, r, SEARCH.get(s), false);
			return;
		}
		switch (s) {
			case "StartSession": startSession(q, r); break;
			case "StaticData": staticData(q, r); break;
			case "LoginCaptcha": captcha(q, r); break;
			case "Login": login(q, r); break;
			case "ExpressLogin": expressLogin(q, r); break;
			case "LoginSMS": loginSms(q, r); break;
			case "ForgotPassword": forgotPassword(q, r); break;
			case "ChangePassword": changePassword(q, r); break;
			case "ClinicServices": clinicServices(q, r); break;
			case "NewMedicalCenterSearch": medicalCenters(q, r); break;
			case "ParentsHome": parentsHome(q, r); break;
			case "StreetsList": streets(q, r); break;
			case "UpdateFCM": srv.fcm.add(q.flat()); break;
			case "ExceptionLogging": srv.crashes.add(q.flat()); break;
			case "PortalArticles": personal.portalArticles(q, r); break;
			default:
				r.session = null;
				r.status = 404;
				r.bytes("text/plain; charset=UTF-8", ("no servlet " + s).getBytes("UTF-8"));
		}
	}

	// ---------------------------------------------------------------- helpers shared with Personal

	static boolean isPdf(String servlet) {
		return servlet.equals("PdfVisit") || servlet.equals("ObligationPdf");
	}

	/** The member the request is about (idType/idNumber), who must be the user or a relative. */
	Rec member(Req q, Reply r, Session s) {
		String id = q.p("idNumber");
		if (id.isEmpty())
			return s.user;
		for (Rec m : family(s))
			if (m.is("ID", id) && (q.p("idType").isEmpty() || m.is("IDType", q.p("idType"))))
				return m;
		r.error("אין הרשאה לצפות בנתוני המבוטח המבוקש");
		return null;
	}

	List<Rec> family(Session s) {
		List<Rec> l = new ArrayList<Rec>();
		l.add(s.user);
		if (!s.shortLogin)
			for (Rec rel : s.user.kids("Rel")) {
				Rec m = data.member(null, rel.get("ID"));
				if (m != null)
					l.add(m);
			}
		return l;
	}

	static int pageSize(Req q) {
		long n = 50;
		try {
			n = Long.parseLong(q.p("numRecords"));
		} catch (NumberFormatException e) {
			// default page
		}
		return (int) Math.max(1, Math.min(n - 1, 100000));
	}

	/** Rows [from, to) by the paged-list rules: up to a page exactly, else NumResults = all and page + 1 rows. */
	static void page(Req q, Reply r, List<Rec> rows, int from, int to, Emit e) {
		int size = pageSize(q), remaining = Math.max(0, to - from);
		int n = remaining <= size ? remaining : size + 1;
		r.num = remaining;
		for (int i = from; i < from + n; i++)
			e.emit(rows.get(i));
	}

	static void page(Req q, Reply r, List<Rec> rows, Emit e) {
		page(q, r, rows, 0, rows.size(), e);
	}

	/** The paging window: searchOption 1 = rows after the anchor row, 2 = the page before it. */
	static int[] window(Req q, List<Rec> rows, String key, String anchor) {
		String so = q.p("searchOption");
		if (anchor.isEmpty() || !(so.equals("1") || so.equals("2")))
			return new int[]{0, rows.size()};
		int pos = -1;
		for (int i = 0; i < rows.size() && pos < 0; i++)
			if (rows.get(i).is(key, anchor))
				pos = i;
		if (pos < 0)
			return new int[]{0, 0};
		return so.equals("2") ? new int[]{Math.max(0, pos - pageSize(q)), pos} : new int[]{pos + 1, rows.size()};
	}

	static String today() {
		return LocalDate.now().format(Data.DMY);
	}

	String code(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++)
			sb.append(i == 0 ? 1 + srv.rnd.nextInt(9) : srv.rnd.nextInt(10));
		return sb.toString();
	}

	// ---------------------------------------------------------------- start-up and static data

	private void startSession(Req q, Reply r) {
		String appId = q.p("appId").isEmpty() ? "APP-" + srv.hex(8) : q.p("appId");
		r.el("SessionData", "AppId", appId, "ServerVersion", data.settings.get("ServerVersion"),
				"AllowTempVisitCode", "1", "AllowDigitalReference", "1", "Debug", "false");
		Boolean update = srv.updateOffer;
		srv.updateOffer = null;
		r.el("Update", "Available", update == null ? "0" : "1", "Mandatory", Boolean.TRUE.equals(update) ? "1" : "0",
				"Url", "http://" + q.host + StandInServer.BASE + "Update");
	}

	private void staticData(Req q, Reply r) {
		String f = q.p("func");
		if (f.equals("getAreas"))
			for (Rec a : data.list("Area")) {
				r.num++;
				r.el("Area", "Code", a.get("Code"), "Name", a.get("Name"));
			}
		else if (f.equals("getCities") || f.equals("getFullCities"))
			for (Rec c : data.list("City")) {
				r.num++;
				if (f.equals("getCities"))
					r.el("City", "Code", c.get("Code"), "Name", c.get("Name"), "AreaCode", c.get("AreaCode"));
				else
					r.el("City", "Code", c.get("Code"), "Name", c.get("Name"));
			}
		else if (f.equals("getMedicalFields"))
			for (String name : data.fields()) {
				r.num++;
				r.el("MedicalField", "Name", name);
			}
		else if (f.equals("getMedicalCenterService"))
			for (Rec s : data.list("McService")) {
				r.num++;
				r.el("Service", "Code", s.get("Code"), "Name", s.get("Name"));
			}
		else if (f.equals("getMedicalCenterSupplier"))
			for (Rec m : data.list("MedicalCenter")) {
				r.num++;
				r.el("Supplier", "Name", m.get("SupplierDescrtiption"), "Code", m.get("SupplierCode"),
						"City", m.get("City"), "Phone", m.get("Phone"), "Location", m.get("Location"));
			}
		else
			r.error("בקשה לא מוכרת: " + f);
	}

	private void streets(Req q, Reply r) {
		for (Rec c : data.list("City"))
			if (c.is("Code", q.p("city")) && !c.get("_streets").isEmpty())
				for (String st : c.get("_streets").split(";")) {
					r.num++;
					r.el("Street", "Name", st);
				}
	}

	// ---------------------------------------------------------------- searches

	void search(Req q, final Reply r, final String kind, final boolean appointments) {
		final List<Rec> rows = new ArrayList<Rec>();
		for (Rec x : data.list(kind))
			if (matches(q, x))
				rows.add(x);
		final Map<Rec, Double> dist = sortByDistance(q, rows);
		int[] w = window(q, rows, "Index", q.p("index"));
		page(q, r, rows, w[0], w[1], new Emit() {
			public void emit(Rec x) {
				Rec o = x.copy(null);
				if (dist != null)
					o.set("Distance", distance(dist.get(x)));
				if (appointments && x.is("AllowsSchedule", "1")) {
					List<Rec> free = slots(x, 1);
					o.set("NextAvailableAppointment", free.isEmpty() ? "אין תורים פנויים"
							: free.get(0).get("Date") + " " + free.get(0).get("StartTime"));
				}
				r.rec(kind, o);
			}
		});
	}

	private boolean matches(Req q, Rec x) {
		String name = q.p("name").toLowerCase(), type = q.p("type"), ct = q.p("clinicType");
		if (!name.isEmpty() && !x.get("Name").toLowerCase().contains(name))
			return false;
		if (!type.isEmpty() && (x.tag.equals("Doctor") ? !x.is("Type", type) : x.a.containsKey("_type") && !x.is("_type", type)))
			return false;
		if (x.tag.equals("Doctor") && !ct.isEmpty() && !ct.equals("0") && !x.is("_ctype", ct))
			return false;
		if (!q.p("city").isEmpty() && !x.is("City", q.p("city")))
			return false;
		String area = q.p("area");
		if (!area.isEmpty() && !area.equals(data.areaNameOfCity(x.get("City"))) && !area.equals(data.areaCodeOfCity(x.get("City"))))
			return false;
		return timeMatch(q, x.get("_hours"));
	}

	/** days (7 chars, Sunday first) or fromDate/toDate, and dayTime (1 morning, 2 afternoon) or fromTime/toTime. */
	static boolean timeMatch(Req q, String spec) {
		boolean[] day = new boolean[7];
		Arrays.fill(day, true);
		boolean filtered = false;
		String days = q.p("days");
		if (days.length() == 7) {
			for (int i = 0; i < 7; i++)
				day[i] = days.charAt(i) == '1';
			filtered = !days.equals("1111111");
		}
		LocalDate f = Data.date(q.p("fromDate")), t = Data.date(q.p("toDate"));
		if (f != null || t != null) {
			boolean[] in = new boolean[7];
			f = f == null ? t : f;
			t = t == null ? f : t;
			for (LocalDate d = f; !d.isAfter(t) && d.isBefore(f.plusDays(7)); d = d.plusDays(1))
				in[Data.weekday(d)] = true;
			for (int i = 0; i < 7; i++)
				day[i] &= in[i];
			filtered = true;
		}
		int[] lh = hoursWanted(q);
		if (!filtered && lh[0] == 0 && lh[1] == 24 * 60)
			return true;
		if (spec.isEmpty())
			return false;
		List<int[]>[] h = Data.hours(spec);
		for (int i = 0; i < 7; i++)
			if (day[i])
				for (int[] range : h[i])
					if (range[0] < lh[1] && range[1] > lh[0])
						return true;
		return false;
	}

	static int[] hoursWanted(Req q) {
		int lo = 0, hi = 24 * 60;
		if (q.p("dayTime").equals("1"))
			hi = 12 * 60;
		else if (q.p("dayTime").equals("2"))
			lo = 12 * 60;
		int ft = Data.mins(q.p("fromTime")), tt = Data.mins(q.p("toTime"));
		if (ft >= 0)
			lo = Math.max(lo, ft);
		if (tt >= 0)
			hi = Math.min(hi, tt);
		return new int[]{lo, hi};
	}

	/** Distances (km) when the request carries a usable location; the rows are then sorted by them. */
	static Map<Rec, Double> sortByDistance(Req q, List<Rec> rows) {
		double lat = Data.dbl(q.p("geoX"), -1000), lon = Data.dbl(q.p("geoY"), -1000);
		if (q.p("userLocation").equals("0") || Math.abs(lat) > 90 || Math.abs(lon) > 180)
			return null;
		final Map<Rec, Double> d = new HashMap<Rec, Double>();
		for (Rec x : rows)
			d.put(x, Data.km(lat, lon, Data.dbl(x.get("GeoX"), 0), Data.dbl(x.get("GeoY"), 0)));
		Collections.sort(rows, new Comparator<Rec>() {
			public int compare(Rec a, Rec b) {
				return Double.compare(d.get(a), d.get(b));
			}
		});
		return d;
	}

	/** ".450" = 450 metres; "12.3" = 12 km (the app cuts the last two characters). */
	static String distance(double km) {
		if (km < 1)
			return "." + Math.min(999, Math.max(1, Math.round(km * 1000)));
		return String.format(java.util.Locale.ROOT, "%.1f", km);
	}

	private void clinicServices(Req q, Reply r) {
		Rec c = data.byIndex.get(q.p("index"));
		if (c == null || !c.tag.equals("Clinic")) {
			r.error("המרפאה המבוקשת לא נמצאה");
			return;
		}
		Set<String> seen = new HashSet<String>();
		for (Rec d : data.list("Doctor"))
			if (d.is("_clinic", c.get("Index")) && seen.add(d.get("Type"))) {
				r.num++;
				r.el("ClinicServices", "ServiceType", d.is("IsExpert", "1") ? "2" : "1", "ClinicService", d.get("Type"));
			}
		for (String s : c.get("_services").split(";"))
			if (s.contains(":")) {
				r.num++;
				r.el("ClinicServices", "ServiceType", s.substring(0, s.indexOf(':')), "ClinicService", s.substring(s.indexOf(':') + 1));
			}
	}

	private void medicalCenters(Req q, Reply r) {
		String code = q.p("code");
		if (q.p("requestType").equals("12")) {
			for (Rec m : data.list("MedicalCenter"))
				if (m.is("SupplierCode", code)) {
					r.num = 1;
					r.rec("MedicalCenter", m);
					for (String s : m.get("_services").split(";"))
						for (Rec svc : data.list("McService"))
							if (svc.is("Code", s))
								r.el("Service", "ServiceDescription", svc.get("Name"));
					return;
				}
			r.error("המכון המבוקש לא נמצא");
		} else if (q.p("requestType").equals("11")) {
			for (Rec m : data.list("MedicalCenter"))
				if (Arrays.asList(m.get("_services").split(";")).contains(code)) {
					r.num++;
					r.rec("MedicalCenter", m);
				}
		} else {
			r.error("סוג בקשה לא מוכר");
		}
	}

	private void parentsHome(Req q, Reply r) {
		for (Rec p : data.list("ParentsHome")) {
			r.num++;
			r.el("ParentsHome", "Name", p.get("Name"), "Address", p.get("Address"), "Phone", p.get("Phone"),
					"Link", "http://" + q.host + StandInServer.BASE + "Picture?kind=home&id=" + p.get("Index"),
					"GeoX", p.get("GeoX"), "GeoY", p.get("GeoY"));
		}
	}

	// ---------------------------------------------------------------- login and account

	private void captcha(Req q, Reply r) throws Exception {
		Session s = srv.newSession();
		s.captcha = code(5);
		srv.lastCaptcha = s.captcha;
		r.session = s;
		int w = (int) Math.max(160, Math.min(600, Data.dbl(q.p("widthDevice"), 480) / 2));
		r.bytes("image/png", Media.captcha(s.captcha, w, w / 3, srv.rnd));
	}

	private void login(Req q, Reply r) {
		r.session = srv.newSession();
		String user = q.p("username"), pass = q.p("password");
		Rec m = data.memberByUser(user);
		if (q.p("actionCode").equals("1")) {
			String[] c = smsCodes.get(user.toLowerCase());
			if (m == null || c == null || !c[0].equals(pass) || Long.parseLong(c[1]) < System.currentTimeMillis()) {
				r.error("הקוד שהוזן שגוי או שפג תוקפו");
				return;
			}
			if (!m.is("BirthDate", q.p("birthdate"))) {
				r.error("תאריך הלידה אינו תואם את רישומי הקופה");
				return;
			}
			smsCodes.remove(user.toLowerCase());
		} else if (user.isEmpty() || pass.isEmpty()) {
			r.error("יש להזין שם משתמש וסיסמה");
			return;
		} else if (m == null || !m.is("password", pass)) {
			r.error("שם המשתמש או הסיסמה שגויים");
			return;
		} else if (m.is("expired", "1")) {
			r.error(3, "תוקף הסיסמה שלך פג. יש לבחור סיסמה חדשה");
			return;
		}
		r.session.user = m;
		r.el("User", "Name", Data.fullName(m), "IDType", m.get("IDType"), "ID", m.get("ID"),
				"BirthDate", m.get("BirthDate"), "Sex", m.get("Sex"), "Email", m.get("Email"),
				"Phone", m.get("SMSTel"), "phoneSMS", m.get("SMSTel"));
		for (Rec rel : family(r.session))
			if (rel != m)
				r.el("Relative", "Name", Data.fullName(rel), "IDType", rel.get("IDType"), "ID", rel.get("ID"),
						"BirthDate", rel.get("BirthDate"), "Sex", rel.get("Sex"));
	}

	private void expressLogin(Req q, Reply r) {
		Session s = r.session;
		String expected = s.captcha;
		s.captcha = null;
		if (expected == null || !expected.equals(q.p("input"))) {
			r.error(1001, "הקוד שהוקלד אינו תואם לקוד שבתמונה");
			return;
		}
		Rec m = data.member(q.p("typeId"), q.p("id"));
		if (m == null || !m.is("BirthDate", q.p("birthDate"))) {
			r.error("הפרטים שהוזנו אינם תואמים את רישומי הקופה");
			return;
		}
		s.user = m;
		s.shortLogin = true;
		r.el("ExpressAppointment", "Name", Data.fullName(m), "IdType", m.get("IDType"), "Id", m.get("ID"),
				"BirthDate", m.get("BirthDate"), "SessionId", s.id, "Wsid", s.wsid);
	}

	private void loginSms(Req q, Reply r) {
		Rec m = data.member(q.p("idType"), q.p("idNumber"));
		if (m == null || m.get("username").isEmpty() || m.get("SMSTel").isEmpty()) {
			r.error("לא נמצא מבוטח רשום עם מספר טלפון נייד לפי הפרטים שהוזנו");
			return;
		}
		String c = code(6);
		smsCodes.put(m.get("username").toLowerCase(), new String[]{c, String.valueOf(System.currentTimeMillis() + 10 * 60000L)});
		srv.message(m.get("SMSTel"), "קוד הכניסה שלך לאפליקציה: " + c);
		String phone = m.get("SMSTel").replace("-", "");
		r.el("User", "UserName", m.get("username"), "PhoneSuffix", phone.substring(Math.max(0, phone.length() - 3)));
	}

	private void forgotPassword(Req q, Reply r) {
		for (String k : new String[]{"idNumber", "firstName", "lastName", "birthDate", "cardNumber"})
			if (q.p(k).isEmpty()) {
				r.error("יש למלא את כל הפרטים");
				return;
			}
		Rec m = data.member(q.p("idType"), q.p("idNumber"));
		if (m == null || !m.is("FirstName", q.p("firstName")) || !m.is("LastName", q.p("lastName"))
				|| !m.is("BirthDate", q.p("birthDate")) || !m.is("card", q.p("cardNumber"))) {
			r.error("הפרטים שהוזנו אינם תואמים את רישומי הקופה");
			return;
		}
		if (m.get("username").isEmpty()) {
			r.error("למבוטח זה אין עדיין שם משתמש. יש לפנות למוקד");
			return;
		}
		srv.message(m.get("SMSTel").isEmpty() ? m.get("Email") : m.get("SMSTel"),
				"שם המשתמש שלך: " + m.get("username") + ", הסיסמה שלך: " + m.get("password"));
	}

	private void changePassword(Req q, Reply r) {
		Rec m = data.memberByUser(q.p("username"));
		String np = q.p("newPassword");
		if (m == null || !m.is("password", q.p("password")) || !m.is("card", q.p("cardNumber"))) {
			r.error("שם המשתמש, הסיסמה או מספר הכרטיס שגויים");
		} else if (np.length() < 6 || np.length() > 12 || !np.matches(".*[A-Za-z].*") || !np.matches(".*\\d.*")) {
			r.error("הסיסמה החדשה צריכה להכיל 6 עד 12 תווים, ובהם אותיות באנגלית וספרות");
		} else if (np.equals(q.p("password"))) {
			r.error("הסיסמה החדשה חייבת להיות שונה מהסיסמה הנוכחית");
		} else {
			m.set("password", np);
			m.a.remove("expired");
		}
	}

	// ---------------------------------------------------------------- appointments, favourites

	/** Handles the appointment servlets; false if the servlet is not one of them. */
	private boolean appointments(Req q, Reply r, Session s) {
		switch (q.servlet) {
			case "AppointmentsSearch": search(q, r, "Doctor", true); return true;
			case "DoctorAvailableAppointments": freeSlots(q, r); return true;
			case "AppointmentSchedule": schedule(q, r, s); return true;
			case "ChangeAppointment": change(q, r, s); return true;
			case "EmailNotification": reminder(q, r, s); return true;
			case "ScheduledAppointments": scheduled(q, r, s); return true;
			case "WaitingList": waitingList(q, r, s); return true;
			case "TempCode": tempCode(q, r, s); return true;
			case "FavoritesManagement": favorites(q, r, s); return true;
			default: return false;
		}
	}

	private Set<String> taken() {
		Set<String> t = new HashSet<String>();
		for (Rec a : data.list("Appt"))
			if (!a.is("ScheduleOption", "3"))
				t.add(a.get("Index") + "|" + a.get("Date") + "|" + a.get("StartTime"));
		return t;
	}

	/** The doctor's first max free 15-minute slots in the next 28 days (a fixed pattern, minus booked ones). */
	List<Rec> slots(Rec d, int max) {
		List<Rec> l = new ArrayList<Rec>();
		if (!d.is("AllowsSchedule", "1") || d.get("_hours").isEmpty())
			return l;
		Set<String> taken = taken();
		List<int[]>[] h = Data.hours(d.get("_hours"));
		LocalDate today = LocalDate.now();
		long idx = d.num("Index", 0);
		for (int i = 1; i <= 28 && l.size() < max; i++) {
			LocalDate day = today.plusDays(i);
			int w = Data.weekday(day);
			String date = day.format(Data.DMY);
			for (int[] range : h[w])
				for (int t = range[0]; t + 15 <= range[1]; t += 15) {
					long x = ((idx * 31 + day.toEpochDay()) * 1009 + t) * 2654435761L;
					if (Math.floorMod(x >>> 13, 5) >= 2 || taken.contains(d.get("Index") + "|" + date + "|" + Data.hm(t)))
						continue;
					Rec sl = new Rec("AvailableAppointment");
					for (String k : new String[]{"Index", "Name", "Type", "City", "Street", "House", "Phone"})
						sl.set(k, d.get(k));
					boolean sub = !d.get("Substituter").isEmpty() && w == 4;
					sl.set("Date", date).set("DayOfWeek", "יום " + Data.DAY[w]).set("StartTime", Data.hm(t))
							.set("EndTime", Data.hm(t + 15)).set("HasSubstituter", sub ? "1" : "0")
							.set("Substituter", sub ? d.get("Substituter") : "").set("ScheduleOption", "1");
					l.add(sl);
				}
		}
		return l;
	}

	private Rec slot(String index, String date, String start) {
		Rec d = data.byIndex.get(index);
		if (d != null && d.tag.equals("Doctor"))
			for (Rec s : slots(d, Integer.MAX_VALUE))
				if (s.is("Date", date) && s.is("StartTime", start))
					return s;
		return null;
	}

	private void freeSlots(Req q, Reply r) {
		Rec d = data.byIndex.get(q.p("index"));
		if (d == null || !d.tag.equals("Doctor")) {
			r.error("הרופא המבוקש לא נמצא");
			return;
		}
		if (!d.is("AllowsSchedule", "1")) {
			r.error("לא ניתן לזמן תור לרופא זה באפליקציה. יש לפנות למרפאה");
			return;
		}
		boolean paging = q.p("searchOption").equals("1");
		LocalDate anchor = paging ? Data.date(q.p("fromDate")) : null;
		int anchorTime = paging ? Data.mins(q.p("fromTime")) : -1;
		LocalDate from = paging ? null : Data.date(q.p("fromDate")), to = Data.date(q.p("toDate"));
		int[] lh = hoursWanted(q);
		if (paging)
			lh[0] = q.p("dayTime").equals("2") ? 12 * 60 : 0;
		String days = q.p("days");
		int max = Math.min(pageSize(q) + 1, 1000);
		for (Rec s : slots(d, Integer.MAX_VALUE)) {
			LocalDate sd = Data.date(s.get("Date"));
			int st = Data.mins(s.get("StartTime"));
			if (anchor != null && (sd.isBefore(anchor) || sd.equals(anchor) && st < anchorTime)
					|| from != null && sd.isBefore(from) || to != null && sd.isAfter(to)
					|| days.length() == 7 && days.charAt(Data.weekday(sd)) != '1'
					|| st < lh[0] || st + 15 > lh[1] || r.num >= max)
				continue;
			r.num++;
			r.rec("AvailableAppointment", s);
		}
	}

	private Rec findAppointment(Rec m, String index, String date, String start) {
		for (Rec a : data.list("Appt"))
			if (a.is("_m", m.get("ID")) && a.is("Index", index) && a.is("Date", date) && a.is("StartTime", start))
				return a;
		return null;
	}

	private Rec book(Rec m, Rec slot, Rec like) {
		Rec a = new Rec("Appt").set("_m", m.get("ID")).set("_doc", slot.get("Index"))
				.set("StartTime", slot.get("StartTime")).set("EndTime", slot.get("EndTime"))
				.set("NotificationNumber", String.valueOf(++notification))
				.set("AllowCancelAppointment", like == null ? "1" : like.get("AllowCancelAppointment"))
				.set("AllowChangingAppointment", like == null ? "1" : like.get("AllowChangingAppointment"));
		data.completeAppointment(a, Data.date(slot.get("Date")));
		data.list("Appt").add(a);
		return a;
	}

	private void schedule(Req q, Reply r, Session s) {
		Rec m = member(q, r, s);
		if (m == null)
			return;
		if (q.p("operation").equals("1")) {
			Rec sl = slot(q.p("index"), q.p("date"), q.p("startTime"));
			if (sl == null)
				r.error("התור שנבחר כבר אינו פנוי. יש לבחור מועד אחר");
			else
				book(m, sl, null);
		} else if (q.p("operation").equals("2")) {
			Rec a = findAppointment(m, q.p("index"), q.p("date"), q.p("startTime"));
			if (a == null)
				r.error("התור לא נמצא");
			else if (!a.is("AllowCancelAppointment", "1"))
				r.error("לא ניתן לבטל תור זה באפליקציה. יש לפנות למרפאה");
			else
				data.list("Appt").remove(a);
		} else {
			r.error("פעולה לא מוכרת");
		}
	}

	private void change(Req q, Reply r, Session s) {
		Rec m = member(q, r, s);
		if (m == null)
			return;
		Rec old = findAppointment(m, q.p("previousIndex"), q.p("previousDate"), q.p("previousStartTime"));
		Rec sl = slot(q.p("newIndex"), q.p("newDate"), q.p("newStartTime"));
		if (old == null)
			r.error("התור הקודם לא נמצא");
		else if (!old.is("AllowChangingAppointment", "1"))
			r.error("לא ניתן לשנות תור זה באפליקציה");
		else if (sl == null)
			r.error("התור החדש שנבחר אינו פנוי. יש לבחור מועד אחר");
		else {
			data.list("Appt").remove(old);
			book(m, sl, old);
		}
	}

	private void reminder(Req q, Reply r, Session s) {
		Rec m = member(q, r, s);
		if (m == null)
			return;
		Rec a = findAppointment(m, q.p("index"), q.p("date"), q.p("startTime"));
		LocalDate when = Data.date(q.p("notificationDate"));
		if (a == null)
			r.error("התור לא נמצא");
		else if (when == null || when.isBefore(LocalDate.now()) || when.isAfter(Data.date(a.get("Date"))))
			r.error("תאריך התזכורת צריך להיות בין היום למועד התור");
		else if (!q.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			r.error("כתובת הדואר האלקטרוני אינה תקינה");
		else
			srv.reminders.add(q.flat());
	}

	private void scheduled(Req q, final Reply r, Session s) {
		Rec m = member(q, r, s);
		if (m == null)
			return;
		final boolean past = q.p("operation").equals("2");
		LocalDate today = LocalDate.now();
		List<Rec> rows = new ArrayList<Rec>();
		for (Rec a : data.ofMember("Appt", m.get("ID")))
			if (Data.date(a.get("Date")).isBefore(today) == past)
				rows.add(a);
		if (past)
			for (Rec v : data.ofMember("Visit", m.get("ID"))) {
				Rec a = new Rec("Appt");
				for (String k : new String[]{"Index", "Name", "Type", "City", "Street", "House", "Location", "Phone", "GeoX", "GeoY"})
					a.set(k, v.get(k));
				LocalDate d = Data.date(v.get("VisitDate"));
				a.set("Date", v.get("VisitDate")).set("DayOfWeek", "יום " + Data.DAY[Data.weekday(d)])
						.set("StartTime", v.get("VisitTime")).set("EndTime", Data.hm(Data.mins(v.get("VisitTime")) + 15))
						.set("HasSubstituter", "0").set("Substituter", "").set("ScheduleOption", v.get("ScheduleOption"))
						.set("NotificationNumber", "0").set("AllowCancelAppointment", "0").set("AllowChangingAppointment", "0");
				rows.add(a);
			}
		Collections.sort(rows, new Comparator<Rec>() {
			public int compare(Rec a, Rec b) {
				int c = Data.date(a.get("Date")).compareTo(Data.date(b.get("Date")));
				c = c != 0 ? c : a.get("StartTime").compareTo(b.get("StartTime"));
				return past ? -c : c;
			}
		});
		page(q, r, rows, new Emit() {
			public void emit(Rec a) {
				r.rec("ScheduledAppointment", a);
			}
		});
	}

	private void waitingList(Req q, final Reply r, Session s) {
		final Rec m = member(q, r, s);
		if (m == null)
			return;
		String type = q.p("requestType");
		if (type.equals("2")) {
			List<Rec> rows = data.ofMember("Pending", m.get("ID"));
			page(q, r, rows, new Emit() {
				public void emit(Rec p) {
					Rec d = data.byIndex.get(p.get("_doc"));
					Rec o = d == null ? new Rec("x") : d.copy(null);
					o.set("Index", p.get("_doc")).set("StartDate", p.get("StartDate")).set("EndDate", p.get("EndDate"));
					r.rec("PendingAppointment", o);
				}
			});
			return;
		}
		Rec found = null;
		for (Rec p : data.ofMember("Pending", m.get("ID")))
			if (p.is("_doc", q.p("index")) && p.is("StartDate", q.p("startDate")) && p.is("EndDate", q.p("endDate")))
				found = p;
		if (type.equals("4")) {
			if (found == null)
				r.error("הבקשה לא נמצאה ברשימת ההמתנה");
			else
				data.list("Pending").remove(found);
		} else if (type.equals("1")) {
			LocalDate from = Data.date(q.p("startDate")), to = Data.date(q.p("endDate"));
			Rec d = data.byIndex.get(q.p("index"));
			if (d == null || !d.tag.equals("Doctor"))
				r.error("הרופא המבוקש לא נמצא");
			else if (from == null || to == null || to.isBefore(from) || to.isBefore(LocalDate.now()))
				r.error("טווח התאריכים אינו תקין");
			else if (!q.p("phone").replace("-", "").matches("0\\d{8,9}"))
				r.error("מספר הטלפון אינו תקין");
			else if (found != null)
				r.error("כבר קיימת בקשה זהה ברשימת ההמתנה");
			else
				data.list("Pending").add(new Rec("Pending").set("_m", m.get("ID")).set("_doc", d.get("Index"))
						.set("StartDate", q.p("startDate")).set("EndDate", q.p("endDate")).set("Phone", q.p("phone")));
		} else {
			r.error("סוג בקשה לא מוכר");
		}
	}

	private void tempCode(Req q, Reply r, Session s) {
		Rec m = member(q, r, s);
		if (m == null)
			return;
		String until = LocalDate.now().plusDays(1).format(Data.DMY);
		r.el("TempCodeResult", "TempCode", code(6), "TempCodeMessage",
				"קוד זמני לזימון תור עבור " + Data.fullName(m) + ". הקוד בתוקף עד " + until + " בשעה 23:59");
	}

	private void favorites(Req q, final Reply r, Session s) {
		final String uid = s.user.get("ID");
		String action = q.p("action");
		Rec found = null;
		for (Rec f : data.ofMember("Fav", uid))
			if (f.is("Index", q.p("index")))
				found = f;
		if (action.equals("5")) {
			for (Rec f : data.ofMember("Fav", uid)) {
				Rec x = data.byIndex.get(f.get("Index"));
				if (x != null) {
					r.num++;
					r.rec(x.tag, x);
				}
			}
		} else if (action.equals("1")) {
			Rec x = data.byIndex.get(q.p("index"));
			if (x == null || !x.is("ServiceType", q.p("serviceType")))
				r.error("הפריט המבוקש לא נמצא");
			else if (found == null)
				data.list("Fav").add(new Rec("Fav").set("_m", uid).set("ServiceType", q.p("serviceType")).set("Index", q.p("index")));
		} else if (action.equals("3")) {
			if (found == null)
				r.error("הפריט אינו ברשימת המועדפים");
			else
				data.list("Fav").remove(found);
		} else {
			r.error("פעולה לא מוכרת");
		}
	}
}
