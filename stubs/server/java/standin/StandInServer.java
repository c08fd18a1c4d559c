// Stand-in for the fund's backend (the members app's servlets under /cell/), for runs and tests.
// Plain JDK: com.sun.net.httpserver on 127.0.0.1, data from stubs/server/data.xml, state in memory
// per instance. Start with StandInServer.start(port) or `java standin.StandInServer [port]`.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

	static final String BASE = "/cell/";
	static final String COOKIE = "JSESSIONID";

	final Data data;
	final SecureRandom rnd = new SecureRandom();
	private final HttpServer http;
	private final ExecutorService pool;
	private final Handlers handlers;
	private long idleMillis = 30 * 60 * 1000L;

	private final Map<String, Session> byId = new HashMap<String, Session>();
	private final Map<String, Session> byWsid = new HashMap<String, Session>();
	private final List<String> served = new ArrayList<String>();
	private final List<Map<String, String>> servedParameters = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> fcm = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> crashes = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> reminders = new ArrayList<Map<String, String>>();
	final List<String> messages = new ArrayList<String>();
	String lastCaptcha;
	/** Test switches: an error reply for the next request to a servlet; an update offer for the next StartSession. */
	private final Map<String, String> failNext = new HashMap<String, String>();
	Boolean updateOffer;

	/** A server session: SessionId (also the cookie value), Wsid, and the member logged in, if any. */
	static final class Session {
		final String id, wsid;
		String timestamp = "", captcha;
		Data.Rec user;
		boolean shortLogin;
		long seen = System.currentTimeMillis();

		Session(String id, String wsid) {
			this.id = id;
			this.wsid = wsid;
		}
	}

	/** A request: servlet name, parameters (query and form body; keys may repeat), cookie, host. */
	static final class Req {
		final String servlet, cookie, host;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

		Req(String servlet, String cookie, String host) {
			this.servlet = servlet;
			this.cookie = cookie;
			this.host = host;
		}

		String p(String k) {
			List<String> l = params.get(k);
			return l == null || l.isEmpty() ? "" : l.get(0).trim();
		}

		List<String> all(String k) {
			List<String> l = params.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		void parse(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				if (pair.isEmpty())
					continue;
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception e) {
					// keep the raw value (PDF links are not encoded)
				}
				List<String> l = params.get(k);
				if (l == null)
					params.put(k, l = new ArrayList<String>());
				l.add(v);
			}
		}

		/** Parameters with repeated values joined by "<duplicate>", as the app builds them. */
		Map<String, String> flat() {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> e : params.entrySet())
				m.put(e.getKey(), join(e.getValue()));
			return m;
		}

		private static String join(List<String> l) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < l.size(); i++)
				sb.append(i > 0 ? "<duplicate>" : "").append(l.get(i));
			return sb.toString();
		}
	}

	/** A reply: the XML envelope and records, or raw bytes (image, PDF, HTML). */
	static final class Reply {
		final StringBuilder body = new StringBuilder();
		final Map<String, String> root = new LinkedHashMap<String, String>();
		boolean ok = true;
		int code, num, status = 200;
		String msg = "", type = "text/xml; charset=UTF-8";
		byte[] raw;
		Session session;

		void error(String m) {
			error(0, m);
		}

		void error(int c, String m) {
			ok = false;
			code = c;
			msg = m;
		}

		Reply el(String tag, String... kv) {
			body.append('<').append(tag);
			for (int i = 0; i + 1 < kv.length; i += 2)
				attr(kv[i], kv[i + 1]);
			body.append("/>");
			return this;
		}

		Reply open(String tag, String... kv) {
			el(tag, kv);
			body.setLength(body.length() - 2);
			body.append('>');
			return this;
		}

		Reply close(String tag) {
			body.append("</").append(tag).append('>');
			return this;
		}

		Reply text(String tag, String text) {
			return open(tag).raw(esc(text)).close(tag);
		}

		private Reply raw(String s) {
			body.append(s);
			return this;
		}

		/** The record's attributes that do not start with "_", children too when deep. */
		Reply rec(String tag, Data.Rec r, boolean deep) {
			body.append('<').append(tag);
			for (Map.Entry<String, String> e : r.a.entrySet())
				if (!e.getKey().startsWith("_"))
					attr(e.getKey(), e.getValue());
			if (!deep || r.kids.isEmpty())
				return raw("/>");
			body.append('>');
			for (Data.Rec k : r.kids)
				rec(k.tag, k, true);
			return close(tag);
		}

		Reply rec(String tag, Data.Rec r) {
			return rec(tag, r, false);
		}

		private void attr(String k, String v) {
			body.append(' ').append(k).append("=\"").append(esc(v)).append('"');
		}

		void bytes(String type, byte[] b) {
			this.type = type;
			raw = b;
		}

		byte[] toBytes() {
			if (raw != null)
				return raw;
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MobileServerResponse");
			Map<String, String> a = new LinkedHashMap<String, String>();
			a.put("ResponseStatus", ok ? "OK" : "ERROR");
			a.put("ErrorCode", String.valueOf(code));
			if (msg != null && !msg.isEmpty())
				a.put("ErrorMessage", msg);
			if (session != null) {
				a.put("SessionId", session.id);
				a.put("Wsid", session.wsid);
				a.put("Timestamp", session.timestamp);
			}
			a.put("NumResults", String.valueOf(ok ? num : 0));
			a.putAll(root);
			for (Map.Entry<String, String> e : a.entrySet())
				sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
			sb.append('>');
			if (ok)
				sb.append(body);
			sb.append("</MobileServerResponse>");
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': break;
				default: sb.append(c < 0x20 && c != '\t' ? ' ' : c);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- life cycle

	private StandInServer(int port, File dataFile) throws Exception {
		data = new Data(dataFile);
		handlers = new Handlers(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with the default data file. */
	public static StandInServer start(int port) throws IOException {
		return start(port, null);
	}

	/** Starts a server with the given data file (null = system property standin.data or stubs/server/data.xml). */
	public static StandInServer start(int port, String dataPath) throws IOException {
		try {
			return new StandInServer(port, findData(dataPath));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stand-in server failed to start: " + e, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + BASE;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		System.out.println("Stand-in backend listening on " + s.url());
	}

	private static File findData(String path) throws IOException {
		if (path == null)
			path = System.getProperty("standin.data");
		if (path != null) {
			File f = new File(path);
			if (f.isFile())
				return f;
			throw new IOException("data file not found: " + f.getAbsolutePath());
		}
		List<File> dirs = new ArrayList<File>();
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile())
			dirs.add(d);
		try {
			File d = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; d != null; d = d.getParentFile())
				dirs.add(d);
		} catch (Exception e) {
			// no code source: the working directory must do
		}
		for (File d : dirs)
			for (String rel : new String[]{"stubs/server/data.xml", "server/data.xml", "data.xml"}) {
				File f = new File(d, rel);
				if (f.isFile())
					return f;
			}
		throw new IOException("stubs/server/data.xml not found from " + new File("").getAbsolutePath());
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		int status;
		String type;
		String cookie = null;
		try {
			String path = ex.getRequestURI().getRawPath();
			String servlet = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
			Req q = new Req(servlet, cookieValue(ex.getRequestHeaders().get("Cookie")),
					ex.getRequestHeaders().getFirst("Host"));
			q.parse(ex.getRequestURI().getRawQuery());
			q.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			Reply r = new Reply();
			synchronized (this) {
				served.add(servlet);
				servedParameters.add(q.flat());
				if (servlet.isEmpty() || servlet.contains("/")) {
					r.status = 404;
					r.bytes("text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					handlers.handle(q, r);
					String fail = failNext.remove(servlet);
					if (fail != null)
						r.error(fail);
				}
				if (r.session != null) {
					r.session.seen = System.currentTimeMillis();
					r.session.timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
					cookie = COOKIE + "=" + r.session.id + "; Path=" + BASE;
				}
			}
			out = r.toBytes();
			status = r.status;
			type = r.type;
		} catch (Throwable t) {
			t.printStackTrace();
			out = ("server error: " + t).getBytes(StandardCharsets.UTF_8);
			status = 500;
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null)
			ex.getResponseHeaders().set("Set-Cookie", cookie);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; )
			bo.write(b, 0, n);
		return bo.toByteArray();
	}

	private static String cookieValue(List<String> headers) {
		if (headers != null)
			for (String h : headers)
				for (String part : h.split("[;,]")) {
					String p = part.trim();
					if (p.startsWith(COOKIE + "="))
						return p.substring(COOKIE.length() + 1);
				}
		return null;
	}

	// ---------------------------------------------------------------- sessions

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}

	Session newSession() {
		if (byId.size() > 200)
			for (Session old : new ArrayList<Session>(byId.values()))
				alive(old);
		Session s = new Session(hex(16), hex(10));
		byId.put(s.id, s);
		byWsid.put(s.wsid, s);
		return s;
	}

	private Session alive(Session s) {
		if (s != null && System.currentTimeMillis() - s.seen > idleMillis) {
			byId.remove(s.id);
			byWsid.remove(s.wsid);
			return null;
		}
		return s;
	}

	/** The request's session: by wsid, else by cookie, else a new anonymous one. */
	Session session(Req q) {
		Session s = alive(byWsid.get(q.p("wsid")));
		if (s == null && q.cookie != null)
			s = alive(byId.get(q.cookie));
		return s != null ? s : newSession();
	}

	/** The logged-in session named by the request's wsid, or null (session timed out). */
	Session loggedIn(Req q) {
		Session s = alive(byWsid.get(q.p("wsid")));
		return s != null && s.user != null ? s : null;
	}

	void message(String to, String text) {
		String m = "[" + data.settings.get("SmsSender") + " -> " + to + "] " + text;
		messages.add(m);
		System.out.println(m);
	}

	// ---------------------------------------------------------------- accessors for tests

	/** UpdateFCM requests received (their parameters), in order. */
	public synchronized List<Map<String, String>> fcmTokens() {
		return copy(fcm);
	}

	/** ExceptionLogging requests received (their parameters), in order. */
	public synchronized List<Map<String, String>> crashReports() {
		return copy(crashes);
	}

	/** EmailNotification reminders accepted (their parameters), in order. */
	public synchronized List<Map<String, String>> emailReminders() {
		return copy(reminders);
	}

	/** The parameters (repeated values joined by "<duplicate>") of the requests to a servlet, in order, from that index of servedRequests() on. */
	public synchronized List<Map<String, String>> requests(String servlet, int from) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (int i = from; i < served.size(); i++)
			if (served.get(i).equals(servlet))
				l.add(servedParameters.get(i));
		return copy(l);
	}

	/** The servlet names requested so far, in order. */
	public synchronized List<String> servedRequests() {
		return new ArrayList<String>(served);
	}

	/** SMS / e-mail texts the stand-in "sent" (login codes, passwords), in order. */
	public synchronized List<String> sentMessages() {
		return new ArrayList<String>(messages);
	}

	/** The text of the last captcha image served. */
	public synchronized String lastCaptchaText() {
		return lastCaptcha;
	}

	/** Drops all sessions, so the next session-based request gets ErrorCode 4. */
	public synchronized void expireSessions() {
		byId.clear();
		byWsid.clear();
	}

	/** Test switch: the next request to the servlet is answered ResponseStatus=ERROR with the message. */
	public synchronized void failNext(String servlet, String message) {
		failNext.put(servlet, message);
	}

	/** Test switch: the next StartSession announces an update (Available=1), mandatory or optional. */
	public synchronized void offerUpdate(boolean mandatory) {
		updateOffer = mandatory;
	}

	/** Sets the idle time after which a session times out (default 30 minutes). */
	public synchronized void setSessionIdleMillis(long millis) {
		idleMillis = millis;
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> l) {
		List<Map<String, String>> c = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : l)
			c.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(m)));
		return c;
	}
}
