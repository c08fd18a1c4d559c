// Stand-in for the fund's backend, for runs and tests: the non-XML replies it makes itself -
// a captcha PNG (seven-segment digits drawn without fonts), simple pictures, and one-page PDFs
// written by hand (base-14 Helvetica; Hebrew is transliterated, since that font has no Hebrew).
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Builds the binary replies itself: a noisy captcha PNG whose digits are drawn as filled
 * seven-segment rectangles, each shifted and sheared at random; a 320 by 200 house picture whose
 * colours come from a Random seeded by the id and kind, so the same request gives the same image;
 * and a one-page PDF whose object offsets and xref table are counted from the text as it is
 * appended, then written as ISO-8859-1 so each character is one byte.
 */
final class Media {

	static {
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
	}

	/** Segments a..g lit for each digit. */
	private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc",
			"abcdefg", "abcdfg"};

	static byte[] captcha(String digits, int w, int h, Random rnd) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < w * h / 40; i++) {
			g.setColor(new Color(150 + rnd.nextInt(100), 150 + rnd.nextInt(100), 150 + rnd.nextInt(100)));
			g.fillRect(rnd.nextInt(w), rnd.nextInt(h), 2, 2);
		}
		int n = digits.length(), cell = w / (n + 1), dw = cell * 6 / 10, dh = h * 6 / 10, t = Math.max(3, dw / 6);
		for (int i = 0; i < n; i++) {
			AffineTransform saved = g.getTransform();
			g.translate(cell / 2 + i * cell + rnd.nextInt(cell / 5 + 1), (h - dh) / 2 + rnd.nextInt(h / 8 + 1) - h / 16);
			g.shear(-0.15 + rnd.nextDouble() * 0.3, 0);
			g.setColor(new Color(20 + rnd.nextInt(90), 20 + rnd.nextInt(60), 60 + rnd.nextInt(120)));
			for (char s : SEGMENTS[digits.charAt(i) - '0'].toCharArray())
				segment(g, s, dw, dh, t);
			g.setTransform(saved);
		}
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 5; i++) {
			g.setColor(new Color(rnd.nextInt(160), rnd.nextInt(160), rnd.nextInt(160)));
			g.drawLine(0, rnd.nextInt(h), w, rnd.nextInt(h));
		}
		g.dispose();
		return png(img);
	}

	private static void segment(Graphics2D g, char s, int w, int h, int t) {
		int m = h / 2;
		switch (s) {
			case 'a': g.fillRect(t, 0, w - 2 * t, t); break;
			case 'b': g.fillRect(w - t, t, t, m - t); break;
			case 'c': g.fillRect(w - t, m, t, m - t); break;
			case 'd': g.fillRect(t, h - t, w - 2 * t, t); break;
			case 'e': g.fillRect(0, m, t, m - t); break;
			case 'f': g.fillRect(0, t, t, m - t); break;
			default: g.fillRect(t, m - t / 2, w - 2 * t, t);
		}
	}

	/** A small picture (a house, for senior housing and articles), its colours made from the id. */
	static byte[] picture(String kind, int id) throws IOException {
		int w = 320, h = 200;
		Random r = new Random(id * 31L + kind.hashCode());
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(150 + r.nextInt(60), 200 + r.nextInt(40), 240));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(90 + r.nextInt(40), 170 + r.nextInt(50), 80));
		g.fillRect(0, 150, w, 50);
		g.setColor(new Color(250, 220, 90));
		g.fillOval(250, 20, 40, 40);
		Color wall = new Color(170 + r.nextInt(80), 120 + r.nextInt(100), 90 + r.nextInt(100));
		g.setColor(wall);
		g.fillRect(90, 90, 140, 80);
		g.setColor(wall.darker().darker());
		g.fillPolygon(new int[]{80, 160, 240}, new int[]{92, 40, 92}, 3);
		g.setColor(new Color(110, 70, 40));
		g.fillRect(148, 125, 24, 45);
		g.setColor(new Color(200, 230, 255));
		g.fillRect(105, 105, 28, 22);
		g.fillRect(187, 105, 28, 22);
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- PDF

	private static final String HEBREW = "a,b,g,d,h,v,z,ch,t,y,kh,k,l,m,m,n,n,s,e,f,p,tz,tz,k,r,sh,t";

	/** Text for a PDF string in WinAnsi: Hebrew letters transliterated, other non-Latin-1 as '?'. */
	static String pdfText(String s) {
		String[] heb = HEBREW.split(",");
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c >= 0x05D0 && c <= 0x05EA)
				sb.append(heb[c - 0x05D0]);
			else if (c == 0x05F3)
				sb.append('\'');
			else if (c == 0x05F4)
				sb.append('"');
			else if (c == '(' || c == ')' || c == '\\')
				sb.append('\\').append(c);
			else
				sb.append(c < 0x20 || c > 0xFF ? '?' : c);
		}
		return sb.toString();
	}

	/** A valid one-page PDF: catalog, pages, page, Helvetica, content stream, info, xref, trailer. */
	static byte[] pdf(String title, List<String> lines) {
		StringBuilder c = new StringBuilder("BT\n/F1 16 Tf\n50 790 Td\n(").append(pdfText(title)).append(") Tj\n/F1 11 Tf\n0 -30 Td\n15 TL\n");
		int n = 0;
		for (String line : lines) {
			String rest = line;
			do {
				String part = rest.length() > 90 ? rest.substring(0, 90) : rest;
				rest = rest.substring(part.length());
				if (n++ < 48)
					c.append('(').append(pdfText(part)).append(") Tj T*\n");
			} while (!rest.isEmpty());
		}
		c.append("ET\n");
		byte[] content = c.toString().getBytes(StandardCharsets.ISO_8859_1);
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		objs.add("<< /Length " + content.length + " >>\nstream\n" + c + "endstream");
		objs.add("<< /Title (" + pdfText(title) + ") /Producer (Fenrotra stand-in server) >>");
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets)
			pdf.append(String.format("%010d 00000 n \n", off));
		pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
