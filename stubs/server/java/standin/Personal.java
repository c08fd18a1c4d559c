// Stand-in for the fund's backend, for runs and tests: the servlets about a member's own data
// (visits, tests, medication, forms, cards, profile, online requests), the PDFs and the portal.
package standin;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Data.Rec;
import standin.Handlers.Emit;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;
import standin.StandInServer.Session;

/**
 * Answers requests about a member's own data. handle first resolves the member through the
 * Handlers object; when no member is found, a PDF request gets a 403 plain-text body. Otherwise it
 * dispatches by servlet name to methods that read the member's records from Data, often sort them
 * by date with the newest first, choose a window and emit rows through Handlers.page or the Reply.
 * Some requests change the shared records in place: card orders, profile and mailing preferences,
 * family permissions, and new online requests, whose case numbers count up from a counter held by
 * each instance. The PDFs are built by Media.pdf.
 */
final class Personal {

	private final Handlers h;
	private final Data data;
	private int caseNum = 70100;

	Personal(Handlers h) {
		this.h = h;
		this.data = h.data;
	}

	void handle(Req q, Reply r, Session s) throws Exception {
		Rec m = h.member(q, r, s);
		if (m == null) {
			if (Handlers.isPdf(q.servlet)) {
				r.status = 403;
				r.bytes("text/plain; charset=UTF-8", r.msg.getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		String id = m.get("ID");
		switch (q.servlet) {
			case "LeastOnceVisitedDoctorsList": visits(q, r, m, true); break;
			case "AllVisitedDoctorsList": visits(q, r, m, false); break;
			case "LabTests": labTests(r, id); break;
			case "LabResults": labResults(q, r, m); break;
			case "LastLabResults": lastLabResults(r, id); break;
			case "LabResultsHistory": labHistory(q, r, id); break;
			case "MedicalCenterTests": list(q, r, "MedicalCenterTest", "MedicalCenterTest", id); break;
			case "MedicalCenterTestResults": mcResults(q, r, id); break;
			case "DigitalReference":
				// The referral site sends its link by SMS, so a member without a mobile number gets none.
				if (m.get("SMSTel").isEmpty())
					r.error("לא רשום מספר טלפון נייד למשלוח ההפניה הדיגיטלית");
				else
					r.el("DigitalReferenceToken", "CustIdType", m.get("IDType"), "CustId", id, "Token", h.srv.hex(16));
				break;
			case "RecentMedicationsList": list(q, r, "RecentMedicine", "RecentMedicine", id); break;
			case "PermanentMedicationsList": list(q, r, "PermanentMedicine", "PermanentMedicine", id); break;
			case "VaccinationsList": list(q, r, "Vaccine", "Vaccine", id); break;
			case "DiscountCertificates": list(q, r, "DiscountCertificate", "DiscountCertificate", id); break;
			case "DetailsMedications": purchases(q, r, id, false); break;
			case "SummaryMedications": purchases(q, r, id, true); break;
			case "MedicinesPurchasesList": purchasesOfItem(q, r, id); break;
			case "PrescriptionsList": prescriptions(q, r, id); break;
			case "InventorySearch": inventory(q, r); break;
			case "ObligationFormsList": obligations(q, r, id); break;
			case "ObligationPdf": obligationPdf(q, r, id); break;
			case "MagneticCards": cards(q, r, s); break;
			case "MemberDetailsUpdate": memberDetails(q, r, s.user); break;
			case "FamilyAuthorization": permissions(q, r, s.user); break;
			case "AvailableDoctorsForOnlineRequests": onlineDoctors(q, r); break;
			case "UserMedications": userMedications(r, id); break;
			case "OnlineRequests": onlineRequests(q, r, m); break;
			case "PdfVisit": visitPdf(q, r, id); break;
			default: r.error("שירות לא מוכר");
		}
	}

	private static List<Rec> sortByDate(List<Rec> rows, final String dateKey, final String timeKey, final boolean desc) {
		Collections.sort(rows, new Comparator<Rec>() {
			public int compare(Rec a, Rec b) {
				LocalDate x = Data.date(a.get(dateKey)), y = Data.date(b.get(dateKey));
				int c = x == null || y == null ? 0 : x.compareTo(y);
				if (c == 0 && timeKey != null)
					c = a.get(timeKey).compareTo(b.get(timeKey));
				return desc ? -c : c;
			}
		});
		return rows;
	}

	/** A member's records of one kind, as flat records, paged. */
	private void list(Req q, final Reply r, String kind, final String tag, String id) {
		Handlers.page(q, r, data.ofMember(kind, id), new Emit() {
			public void emit(Rec x) {
				r.rec(tag, x);
			}
		});
	}

	// ---------------------------------------------------------------- visits

	private void visits(Req q, final Reply r, Rec m, boolean oncePerDoctor) {
		List<Rec> rows = sortByDate(data.ofMember("Visit", m.get("ID")), "VisitDate", "VisitTime", true);
		if (oncePerDoctor) {
			List<String> seen = new ArrayList<String>();
			List<Rec> once = new ArrayList<Rec>();
			for (Rec v : rows)
				if (!seen.contains(v.get("Index"))) {
					seen.add(v.get("Index"));
					once.add(v);
				}
			rows = once;
		} else if (!q.p("classification").equals("1")) {
			final String key = q.p("classification").equals("3") ? "Type" : "Name";
			final List<Rec> byDate = new ArrayList<Rec>(rows);
			Collections.sort(rows, new Comparator<Rec>() {
				public int compare(Rec a, Rec b) {
					int c = a.get(key).compareTo(b.get(key));
					return c != 0 ? c : byDate.indexOf(a) - byDate.indexOf(b);
				}
			});
		}
		int from = 0, to = rows.size();
		String so = q.p("searchOption");
		if ((so.equals("1") || so.equals("2")) && !q.p("visitedDate").isEmpty()) {
			int pos = -1;
			for (int i = 0; i < rows.size() && pos < 0; i++)
				if (rows.get(i).is("VisitDate", q.p("visitedDate")) && rows.get(i).is("VisitTime", q.p("visitedTime"))
						&& rows.get(i).is("DoctorLicense", q.p("doctorLicense")))
					pos = i;
			from = pos < 0 ? 0 : so.equals("1") ? pos + 1 : Math.max(0, pos - Handlers.pageSize(q));
			to = pos < 0 ? 0 : so.equals("1") ? rows.size() : pos;
		}
		Handlers.page(q, r, rows, from, to, new Emit() {
			public void emit(Rec v) {
				r.rec("VisitedDoctor", v);
			}
		});
	}

	// ---------------------------------------------------------------- tests

	private void labTests(Reply r, String id) {
		for (Rec t : sortByDate(data.ofMember("LabTest", id), "Date", null, true)) {
			r.num++;
			r.rec("LabTest", t);
		}
	}

	private Rec labTest(Req q, String id) {
		for (Rec t : data.ofMember("LabTest", id))
			if (t.is("Code", q.p("code")) && t.is("Label", q.p("label")) && t.is("Date", q.p("date")))
				return t;
		return null;
	}

	private void labResults(Req q, Reply r, Rec m) {
		Rec t = labTest(q, m.get("ID"));
		if (t == null) {
			r.error("הבדיקה המבוקשת לא נמצאה");
			return;
		}
		r.root.put("TestDate", t.get("Date"));
		r.root.put("PatientName", Data.fullName(m));
		r.root.put("PatientPhone", m.get("SMSTel"));
		r.root.put("AllTestExecuted", t.is("_allDone", "0") ? "0" : "1");
		r.root.put("TreatmentStatus", "1");
		for (Rec k : t.kids) {
			r.num++;
			r.rec(k.tag, k, true);
		}
	}

	/** The latest result of every test number (with its comments), then the latest fetal block. */
	private void lastLabResults(Reply r, String id) {
		List<String> seen = new ArrayList<String>();
		Rec fetal = null;
		for (Rec t : sortByDate(data.ofMember("LabTest", id), "Date", null, true)) {
			boolean keep = false;
			for (Rec k : t.kids) {
				if (k.tag.equals("FetalProteinLabTest") && fetal == null) {
					fetal = new Rec("LastFetalProteinLabTest");
					fetal.a.putAll(k.a);
					fetal.set("Date", t.get("Date"));
					for (Rec c : k.kids)
						fetal.kids.add(c.copy("Last" + c.tag));
				} else if (k.tag.equals("LabResult")) {
					if (!k.is("Type", "3")) {
						keep = !k.get("TestNumber").isEmpty() && !seen.contains(k.get("TestNumber"));
						if (keep) {
							seen.add(k.get("TestNumber"));
							r.num++;
						}
					}
					if (keep)
						r.rec("LastLabResult", k.copy(null).set("Date", t.get("Date")).set("MeasurementUnit", k.get("Units")));
				}
			}
		}
		if (fetal != null) {
			r.num++;
			r.rec(fetal.tag, fetal, true);
		}
	}

	private void labHistory(Req q, Reply r, String id) {
		String tn = q.p("testNumber");
		if (tn.isEmpty() || tn.equals("00400")) {
			r.error("לבדיקה זו אין היסטוריית תוצאות");
			return;
		}
		for (Rec t : sortByDate(data.ofMember("LabTest", id), "Date", null, true))
			for (Rec k : t.kids("LabResult"))
				if (k.is("TestNumber", tn)) {
					r.num++;
					r.el("LabResultHistory", "Date", t.get("Date"), "Description", k.get("Description"),
							"TestValue", k.get("Value"), "MaxValue", k.get("MaxValue"), "MinValue", k.get("MinValue"),
							"MeasurementUnit", k.get("Units"), "StickerNumber", t.get("Label"),
							"AbnormalResult", k.get("AbnormalResult"), "PanicValue", k.get("PanicValue"));
				}
	}

	private void mcResults(Req q, Reply r, String id) {
		for (Rec t : data.ofMember("MedicalCenterTest", id))
			if (t.is("MedicalCenterCode", q.p("mcCode")) && t.is("Label", q.p("label")) && t.is("Date", q.p("date"))
					&& !t.get("Label").isEmpty() && (q.p("mcType").isEmpty() || t.is("MedicalCenterType", q.p("mcType")))) {
				for (Rec line : t.kids("L")) {
					r.num++;
					r.el("MedicalCenterTestResult", "Result", line.text);
				}
				r.el("MedicalCenterTestResultStatus", "Status", t.get("StatusView"));
				return;
			}
		r.error("תוצאות הבדיקה לא נמצאו");
	}

	// ---------------------------------------------------------------- medication

	private void purchases(Req q, final Reply r, String id, final boolean summary) {
		List<Rec> rows = new ArrayList<Rec>();
		for (Rec p : sortByDate(data.ofMember("Purchase", id), "PurchaseDate", "PurchaseTime", true)) {
			Rec o = p.copy(null);
			if (summary)
				for (Rec x : rows)
					if (x.is("ItemNumber", p.get("ItemNumber"))) {
						for (String k : new String[]{"PackageNumber", "UnitsNumber"})
							x.set(k, String.valueOf(x.num(k, 0) + p.num(k, 0)));
						for (String k : new String[]{"ParticipationValue", "SaleingValue"})
							x.set(k, String.format(java.util.Locale.ROOT, "%.2f", Data.dbl(x.get(k), 0) + Data.dbl(p.get(k), 0)));
						o = null;
					}
			if (o != null)
				rows.add(o.set("UpdateDate", p.get("PurchaseDate")).set("UpdateTime", p.get("PurchaseTime")));
		}
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).set("LineIndex", String.valueOf(i + 1));
		int[] w = Handlers.window(q, rows, "LineIndex", q.p("lineIndex"));
		Handlers.page(q, r, rows, w[0], w[1], new Emit() {
			public void emit(Rec x) {
				r.rec(summary ? "SummaryMedications" : "DetailsMedications", x);
			}
		});
	}

	private void purchasesOfItem(Req q, final Reply r, String id) {
		List<Rec> rows = new ArrayList<Rec>();
		LocalDate before = Data.date(q.p("purchaseDate"));
		for (Rec p : sortByDate(data.ofMember("Purchase", id), "PurchaseDate", "PurchaseTime", true)) {
			LocalDate d = Data.date(p.get("PurchaseDate"));
			if (!(p.is("ItemNumber", q.p("item")) || q.p("item").isEmpty() && p.is("RecordNumber", q.p("recordNumber"))))
				continue;
			if (before != null && (d.isAfter(before) || d.equals(before) && p.get("PurchaseTime").compareTo(q.p("purchaseTime")) >= 0))
				continue;
			rows.add(new Rec("MedicationItem").set("CodeItem", p.get("ItemNumber")).set("ItemDescription", p.get("ItemDescription"))
					.set("Date", p.get("PurchaseDate")).set("NumPackage", p.get("PackageNumber")).set("NumUnit", p.get("UnitsNumber"))
					.set("DateForPaging", p.get("PurchaseDate")).set("TimeForPaging", p.get("PurchaseTime"))
					.set("DoctorName", p.get("DoctorName")).set("PharmacyDescription", p.get("PharmacyName"))
					.set("RecordNumber", p.get("RecordNumber")));
		}
		Handlers.page(q, r, rows, new Emit() {
			public void emit(Rec x) {
				r.rec("MedicationItem", x);
			}
		});
	}

	private static final String[][] RX_STATUS = {{"0", "3", "4"}, {"1", "2", "5", "6"}, {"7", "8", "9", "10"}};

	private void prescriptions(Req q, final Reply r, String id) {
		int t = "0123".indexOf(q.p("typeRequest"));
		List<Rec> rows = new ArrayList<Rec>();
		for (Rec p : sortByDate(data.ofMember("PrescriptionItem", id), "Date", "Time", true))
			if (t < 0 || t == 3 || Arrays.asList(RX_STATUS[t]).contains(p.get("Status")))
				rows.add(p);
		int from = 0;
		if (!q.p("presItem").isEmpty() && !q.p("searchOption").equals("0")) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i).is("ItemIndex", q.p("presItem")))
					from = i + 1;
		}
		Handlers.page(q, r, rows, from, rows.size(), new Emit() {
			public void emit(Rec x) {
				r.rec("PrescriptionItem", x);
			}
		});
	}

	private void inventory(Req q, final Reply r) {
		final List<String> items = new ArrayList<String>();
		for (String it : q.p("items").split(";"))
			if (!it.trim().isEmpty())
				items.add(it.trim());
		if (items.isEmpty()) {
			r.error("יש לבחור לפחות תרופה אחת");
			return;
		}
		List<Rec> rows = new ArrayList<Rec>();
		String area = q.p("area");
		for (Rec p : data.list("Pharmacy"))
			if (p.is("_type", "1") && (q.p("pharmacy").isEmpty() || p.is("ID", q.p("pharmacy")))
					&& (area.isEmpty() || area.equals(data.areaCodeOfCity(p.get("City"))) || area.equals(data.areaNameOfCity(p.get("City")))))
				rows.add(p);
		final Map<Rec, Double> dist = Handlers.sortByDistance(q, rows);
		int[] w = Handlers.window(q, rows, "ID", q.p("index"));
		Handlers.page(q, r, rows, w[0], w[1], new Emit() {
			public void emit(Rec p) {
				Map<String, String> stock = new LinkedHashMap<String, String>();
				for (String s : p.get("_stock").split(";"))
					if (s.contains(":"))
						stock.put(s.substring(0, s.indexOf(':')), s.substring(s.indexOf(':') + 1));
				int[] count = new int[4];
				for (String it : items)
					count["ABCL".indexOf(stock.containsKey(it) ? stock.get(it) : "L")]++;
				r.open("Inventory", "Destination", dist == null ? p.get("City") : Handlers.distance(dist.get(p)),
						"PharmacyID", p.get("ID"), "PharmacyDesc", p.get("Name"), "City", p.get("City"),
						"Address", p.get("Street") + " " + p.get("House"), "Phone", p.get("Phone"),
						"GeoX", p.get("GeoX"), "GeoY", p.get("GeoY"), "StatCountA", "" + count[0],
						"StatCountB", "" + count[1], "StatCountC", "" + count[2], "StatCountL", "" + count[3]);
				for (String it : items)
					r.el("Item", "Status", stock.containsKey(it) ? stock.get(it) : "L");
				r.close("Inventory");
			}
		});
	}

	// ---------------------------------------------------------------- forms and cards

	private void obligations(Req q, final Reply r, String id) {
		List<Rec> rows = sortByDate(data.ofMember("ObligationForm", id), "Date", null, true);
		int[] w = Handlers.window(q, rows, "ID", q.p("obligationId"));
		Handlers.page(q, r, rows, w[0], w[1], new Emit() {
			public void emit(Rec o) {
				Rec x = new Rec("ObligationForm").set("Index", o.get("ID")).set("Name", o.get("ServiceDesc"))
						.set("Type", o.get("StatusDesc"));
				x.a.putAll(o.a);
				x.kids.addAll(o.kids);
				r.rec("ObligationForm", x, true);
			}
		});
	}

	private void obligationPdf(Req q, Reply r, String id) {
		for (Rec o : data.ofMember("ObligationForm", id))
			if (o.is("ID", q.p("obligationId")) && o.is("Printable", "1")) {
				Rec m = data.member(null, id);
				List<String> lines = new ArrayList<String>(Arrays.asList("Obligation form " + o.get("DisplayID"),
						"Member: " + Data.fullName(m) + " (" + id + ")", "Date: " + o.get("Date"),
						"Status: " + o.get("StatusDesc"), "Service: " + o.get("ServiceDesc"),
						"Description: " + o.get("ObligationDesc"), "Payments: " + o.get("NumPayments"), ""));
				for (Rec t : o.kids("Treatment"))
					lines.add(t.get("TreatmentCode") + "  " + t.get("TreatmentDesc") + "  x" + t.get("TreatmentVisitAmount")
							+ "  participation " + t.get("TreatmentParticipationSum"));
				r.bytes("application/pdf", Media.pdf("Obligation " + o.get("ID"), lines));
				return;
			}
		r.status = 404;
		r.bytes("text/plain; charset=UTF-8", "no printable obligation form".getBytes(StandardCharsets.UTF_8));
	}

	private Rec card(String id) {
		for (Rec c : data.ofMember("MagneticCard", id))
			return c;
		return null;
	}

	private void cards(Req q, Reply r, Session s) {
		List<Rec> family = h.family(s), chosen = new ArrayList<Rec>();
		for (int i = 1; !q.p("memberIdNumber" + i).isEmpty(); i++) {
			Rec m = null;
			for (Rec f : family)
				if (f.is("ID", q.p("memberIdNumber" + i)))
					m = f;
			if (m == null) {
				r.error("אין הרשאה לכרטיס של מבוטח זה");
				return;
			}
			chosen.add(m);
		}
		if (q.p("operation").equals("11")) {
			if (chosen.isEmpty()) {
				r.error("יש לבחור לפחות בן משפחה אחד");
				return;
			}
			for (Rec m : chosen)
				if (card(m.get("ID")) == null || !card(m.get("ID")).is("Checkbox", "E")) {
					r.error("לא ניתן להזמין כרטיס חדש עבור " + Data.fullName(m));
					return;
				}
			for (Rec m : chosen) {
				card(m.get("ID")).set("Checkbox", "D").set("Status", "הוזמן כרטיס חדש").set("OrderDate", Handlers.today())
						.set("SendingDate", "").set("ConfirmationCode", h.code(6));
				h.srv.message(s.user.get("SMSTel"), "הזמנת כרטיס מגנטי עבור " + Data.fullName(m) + " התקבלה");
			}
			return;
		}
		if (chosen.isEmpty())
			chosen = family;
		for (Rec m : chosen) {
			Rec c = card(m.get("ID"));
			if (c == null)
				continue;
			String relation = "המבוטח";
			for (Rec rel : s.user.kids("Rel"))
				if (rel.is("ID", m.get("ID")))
					relation = rel.get("Relation");
			r.num++;
			r.el("MagneticCard", "Index", m.get("card"), "Name", Data.fullName(m), "IDType", m.get("IDType"),
					"IDNumber", m.get("ID"), "Relation", relation, "CardType", c.get("CardType"),
					"CardVersion", c.get("CardVersion"), "CardNumber", m.get("card"), "OrderDate", c.get("OrderDate"),
					"SendingDate", c.get("SendingDate"), "ExpirationDate", c.get("ExpirationDate"),
					"ConfirmationCode", c.get("ConfirmationCode").isEmpty() ? "0" : c.get("ConfirmationCode"),
					"Status", c.get("Status"), "OrderFee", data.settings.get("OrderFee"), "Checkbox", c.get("Checkbox"));
		}
	}

	// ---------------------------------------------------------------- profile

	private void memberDetails(Req q, Reply r, Rec u) {
		if (q.p("type").equals("1")) {
			r.num = 1;
			// Phones go out as digits only: the client's edit fields accept no dash.
			r.el("MemberDetails", "FirstName", u.get("FirstName"), "LastName", u.get("LastName"), "Street", u.get("Street"),
					"House", u.get("House"), "City", u.get("City"), "CityCode", u.get("CityCode"),
					"PostalCode", u.get("PostalCode"), "HomeTel", u.get("HomeTel").replace("-", ""),
					"AnotherTel", u.get("AnotherTel").replace("-", ""), "SMSTel", u.get("SMSTel").replace("-", ""),
					"Email", u.get("Email"));
			for (Rec mail : u.kids("Mailing"))
				r.rec("Mailing", mail);
			return;
		}
		if (!q.p("type").equals("2")) {
			r.error("סוג בקשה לא מוכר");
			return;
		}
		Rec city = null;
		for (Rec c : data.list("City"))
			if (c.is("Code", q.p("codeCity")))
				city = c;
		// The code rules: the client changes only the code when another city is picked, and sends the old name.
		if (!q.p("codeCity").isEmpty() && city == null) {
			r.error("היישוב שנבחר אינו מוכר");
			return;
		}
		for (String k : new String[]{"homeTel", "anotherTel", "smsTel"})
			if (!q.p(k).replace("-", "").matches("[#,*]*\\d*")) {
				r.error("מספר הטלפון " + q.p(k) + " אינו תקין");
				return;
			}
		if (!q.p("email").isEmpty() && !q.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			r.error("כתובת הדואר האלקטרוני אינה תקינה");
			return;
		}
		List<Rec> mails = u.kids("Mailing");
		String[] msgs = q.p("message").isEmpty() ? new String[0] : q.p("message").split("<Connection>", -1);
		String[] types = q.p("types").isEmpty() ? new String[0] : q.p("types").split("<Type>", -1);
		if (msgs.length != mails.size() || types.length != mails.size()) {
			r.error("העדפות הדיוור אינן תואמות את נושאי הדיוור");
			return;
		}
		String[] keys = {"Sms", "Email", "Mail"};
		for (int i = 0; i < msgs.length; i++) {
			String c = msgs[i].startsWith("9999999") ? msgs[i].substring(7) : "";
			if (c.length() != 3 || !mails.get(i).is("Type", types[i])) {
				r.error("העדפות הדיוור אינן תקינות");
				return;
			}
			for (int k = 0; k < 3; k++) {
				String old = mails.get(i).get(keys[k]), now = c.substring(k, k + 1);
				boolean editable = old.equals("0") || old.equals("1");
				if (editable ? !now.equals("0") && !now.equals("1") : !now.equals(old)) {
					r.error("לא ניתן לשנות את העדפת הדיוור \"" + mails.get(i).get("PreferenceSubject") + "\"");
					return;
				}
			}
		}
		for (int i = 0; i < msgs.length; i++)
			for (int k = 0; k < 3; k++)
				mails.get(i).set(keys[k], msgs[i].substring(7 + k, 8 + k));
		String[][] fields = {{"street", "Street"}, {"house", "House"}, {"codeCity", "CityCode"}, {"postalCode", "PostalCode"},
				{"homeTel", "HomeTel"}, {"anotherTel", "AnotherTel"}, {"smsTel", "SMSTel"}, {"email", "Email"}};
		for (String[] f : fields)
			if (!f[1].endsWith("Tel") || !u.get(f[1]).replace("-", "").equals(q.p(f[0]))) // an unchanged phone keeps its form
				u.set(f[1], q.p(f[0]));
		if (city != null)
			u.set("City", city.get("Name"));
		else if (!q.p("city").isEmpty())
			u.set("City", q.p("city"));
	}

	private static final Pattern REL = Pattern.compile("<id>(.*?)</id><typeId>(.*?)</typeId><status>(.*?)</status>");

	private void permissions(Req q, Reply r, Rec u) {
		if (q.p("requestType").equals("2")) {
			Matcher mt = REL.matcher(q.p("relativeDetails"));
			Map<Rec, String> change = new LinkedHashMap<Rec, String>();
			while (mt.find()) {
				Rec rel = null;
				for (Rec x : u.kids("Rel"))
					if (x.is("ID", mt.group(1).trim()))
						rel = x;
				String st = mt.group(3).trim();
				if (rel == null) {
					r.error("בן המשפחה " + mt.group(1) + " לא נמצא");
					return;
				}
				boolean locked = !rel.is("Status", "1") && !rel.is("Status", "2");
				if (locked ? !rel.is("Status", st) : !st.equals("1") && !st.equals("2")) {
					r.error("לא ניתן לשנות את ההרשאה של " + Data.fullName(data.member(null, rel.get("ID"))));
					return;
				}
				change.put(rel, st);
			}
			if (change.isEmpty()) {
				r.error("לא התקבלו שינויים");
				return;
			}
			for (Map.Entry<Rec, String> e : change.entrySet())
				e.getKey().set("Status", e.getValue());
		}
		for (Rec rel : u.kids("Rel")) {
			Rec m = data.member(null, rel.get("ID"));
			r.num++;
			r.el("FamilyAuthorization", "ID", rel.get("ID"), "IDType", m == null ? "1" : m.get("IDType"),
					"Name", m == null ? "" : Data.fullName(m), "Relation", rel.get("Relation"), "Status", rel.get("Status"));
		}
	}

	// ---------------------------------------------------------------- online requests

	private void onlineDoctors(Req q, Reply r) {
		r.root.put("MaxDaysRequest", data.settings.get("MaxDaysRequest"));
		r.root.put("MaxRetroactiveRequest", data.settings.get("MaxRetroactiveRequest"));
		boolean any = false;
		for (Rec d : data.list("OnlineDoctor")) {
			any |= d.is("status", "0") || d.is("status", "4");
			r.num++;
			r.rec("Doctor", d);
		}
		if (q.p("actionCode").equals("2") && !any)
			r.error("אין כרגע רופאים זמינים לפניות מקוונות. נסו שוב מאוחר יותר");
	}

	private void userMedications(Reply r, String id) {
		for (Rec p : data.ofMember("PermanentMedicine", id)) {
			r.num++;
			r.el("Medication", "medicationCode", p.get("ItemID"), "medicationName", p.get("ItemDesc"), "medicationType", "1");
		}
		if (r.num == 0)
			r.msg = "לא נמצאו תרופות קבועות לחידוש מרשם. ניתן לפרט את הבקשה בטקסט חופשי";
	}

	private void onlineRequests(Req q, Reply r, Rec m) {
		if (q.p("requestType").equals("1")) {
			createRequest(q, r, m);
			return;
		}
		List<String> wanted = q.p("searchType").equals("1") ? Arrays.asList("2", "4", "5") : Arrays.asList("1", "3");
		List<Rec> rows = new ArrayList<Rec>();
		for (Rec o : data.ofMember("OnlineRequest", m.get("ID")))
			if (!o.kids("ResponseInfo").isEmpty() && wanted.contains(o.kids("ResponseInfo").get(0).get("caseStatus")))
				rows.add(o);
		Collections.reverse(rows);
		for (Rec o : rows) {
			r.num++;
			r.rec("OnlineRequest", o, true);
		}
	}

	private void createRequest(Req q, Reply r, Rec m) {
		Rec doc = null;
		for (Rec d : data.list("OnlineDoctor"))
			if (d.is("doctorAD", q.p("doctorAD")))
				doc = d;
		if (doc == null || !(doc.is("status", "0") || doc.is("status", "4"))) {
			r.error("הרופא שנבחר אינו זמין כעת לפניות");
			return;
		}
		if (q.p("phone").isEmpty() && q.p("email").isEmpty()) {
			r.error("יש לבחור דרך לקבלת מענה");
			return;
		}
		Rec req = new Rec("OnlineRequest").set("_m", m.get("ID"));
		String num = String.valueOf(++caseNum);
		req.kids.add(new Rec("ResponseInfo").set("caseNum", num).set("caseStatus", "1")
				.set("caseStatusDescCustomer", "ממתינה לטיפול").set("doctorName", doc.get("doctorName"))
				.set("doctorGender", doc.get("gender")).set("doctorNotes", "").set("detailedDoctorNotes", "")
				.set("createdDate", Handlers.today()).set("closeDate", ""));
		LocalDate today = LocalDate.now();
		int maxDays = data.settings.num("MaxDaysRequest", 7), retro = data.settings.num("MaxRetroactiveRequest", 3);
		for (String a : q.all("approvalsRequest")) {
			String[] p = a.split(";", -1);
			String type = p.length > 1 ? p[1].trim() : "";
			if (p[0].trim().isEmpty() || !Arrays.asList("1", "4", "5", "12").contains(type)) {
				r.error("בקשת האישור אינה תקינה");
				return;
			}
			Rec ap = new Rec("Approval").set("reason", p[0].trim()).set("type", type);
			if (!type.equals("12")) {
				LocalDate f = p.length > 3 ? Data.date(p[2]) : null, t = p.length > 3 ? Data.date(p[3]) : null;
				if (f == null || t == null || t.isBefore(f) || f.isAfter(today)) {
					r.error("תאריכי האישור אינם תקינים");
					return;
				}
				if (ChronoUnit.DAYS.between(f, t) > maxDays || ChronoUnit.DAYS.between(f, today) > retro) {
					r.error("ניתן לבקש אישור לעד " + maxDays + " ימים, ולכל היותר " + retro + " ימים לאחור");
					return;
				}
				ap.set("fromDate", p[2].trim()).set("toDate", p[3].trim());
			}
			req.kids.add(ap);
		}
		for (String med : q.all("medicine")) {
			String[] p = med.split(";", -1);
			if (p[0].trim().isEmpty())
				continue;
			req.kids.add(new Rec("Medication").set("medicationCode", p[0].trim()).set("medicationName", p.length > 1 ? p[1].trim() : ""));
		}
		if (!q.p("reference").isEmpty())
			req.kids.add(new Rec("Reference").set("reference", q.p("reference")));
		if (!q.p("advancedMedicineRequest").isEmpty())
			req.kids.add(new Rec("AdvancedMedication").set("advancedMedicaineRequest", q.p("advancedMedicineRequest")));
		if (req.kids.size() == 1) {
			r.error("יש לבחור לפחות סוג בקשה אחד");
			return;
		}
		data.list("OnlineRequest").add(req);
		r.el("Status", "caseNum", num);
	}

	private void visitPdf(Req q, Reply r, String id) {
		for (Rec o : data.ofMember("OnlineRequest", id))
			for (Rec f : o.kids("Files"))
				if (f.is("uniqueId", q.p("uniqueId"))) {
					Rec info = o.kids("ResponseInfo").get(0), m = data.member(null, id);
					List<String> lines = new ArrayList<String>(Arrays.asList(f.get("name"), "Case " + info.get("caseNum"),
							"Member: " + Data.fullName(m) + " (" + id + ")", "Doctor: " + info.get("doctorName"),
							"Created: " + info.get("createdDate") + "   Closed: " + info.get("closeDate"),
							"Status: " + info.get("caseStatusDescCustomer"), "Notes: " + info.get("detailedDoctorNotes"), ""));
					for (Rec a : o.kids("Approval"))
						lines.add("Approval type " + a.get("type") + ": " + a.get("reason") + "  " + a.get("fromDate") + " - " + a.get("toDate"));
					r.bytes("application/pdf", Media.pdf(f.get("uniqueId"), lines));
					return;
				}
		r.status = 404;
		r.bytes("text/plain; charset=UTF-8", "no such document".getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- health portal

	void portalArticles(Req q, Reply r) {
		r.open("Subject");
		String cat = null;
		for (Rec a : data.list("Article"))
			if (a.is("category", q.p("category"))) {
				if (cat == null)
					r.open("Category", "id", cat = a.get("catId"), "name", a.get("catName"));
				r.num++;
				String base = "http://" + q.host + StandInServer.BASE;
				r.open("Article", "id", a.get("id")).text("Title", a.get("Title"))
						.text("Image", base + "Picture?kind=article&id=" + a.get("id"))
						.text("Text", base + "PortalHTMLArticle?id=" + a.get("id")).close("Article");
			}
		if (cat != null)
			r.close("Category");
		r.close("Subject");
	}

	void portalHtml(Req q, Reply r) {
		for (Rec a : data.list("Article"))
			if (a.is("id", q.p("id"))) {
				String html = "<!DOCTYPE html><html lang=\"he\" dir=\"rtl\"><head><meta charset=\"UTF-8\"><title>"
						+ StandInServer.esc(a.get("Title")) + "</title></head><body><h1>" + StandInServer.esc(a.get("Title"))
						+ "</h1><p>" + StandInServer.esc(a.get("catName")) + "</p><img src=\"Picture?kind=article&amp;id="
						+ a.get("id") + "\" alt=\"\"><p>" + StandInServer.esc(a.text) + "</p></body></html>";
				r.bytes("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
		r.status = 404;
		r.bytes("text/plain; charset=UTF-8", "no such article".getBytes(StandardCharsets.UTF_8));
	}
}
