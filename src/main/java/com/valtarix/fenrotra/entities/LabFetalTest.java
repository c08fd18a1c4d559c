/*
 * Represents a fetal lab test, tagged as the fetal type in its constructor, with its measured
 * results, risks and comments; the nested Result and Risk classes are Serializable so the whole
 * object serializes together.
 */
package com.valtarix.fenrotra.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class LabFetalTest extends LabTestResultBase {

	private static final long serialVersionUID = 1992490000912327550L;
	
	public String date;
	public String pregnancyWeek;
	public String description;
	public String ordinalNumber;
	public String age;
	public String weight;
	public String numFetuses;
	public final ArrayList<Result> results;
	public final ArrayList<String> comments;
	public final ArrayList<Risk> risks;
	
	public LabFetalTest() {
		super();
		type = LAB_TEST_TYPE_FETAL;
		// The three final lists are created here, so they are empty rather than null on every new
		// instance.
		results = new ArrayList<Result>(); 
		risks = new ArrayList<Risk>();
		comments = new ArrayList<String>();
	}

	public static class Result implements Serializable {
		private static final long serialVersionUID = 7837913840506892370L;
		public String description;
		public String median;
		public String medianUnits;
		public String range;
		public String units;
		public String value;
	}

	public static class Risk implements Serializable {
		private static final long serialVersionUID = 4528621034309915874L;
		public String description;
		public String value;
	}
}
