/*
 * Portal subject holding a name and its articles. addArticle drops nulls, so getArticleNamesArray
 * can read every title, though a title may itself be null.
 */
package com.valtarix.fenrotra.entities;

import java.util.ArrayList;

public class PortalSubject extends SerializableEntity {

	private static final long serialVersionUID = -6477861069718027158L;
	
	public String id;
	public String name;
	/**
	 * The reference is final, but the list is public and mutable, so entries can also be added
	 * without addArticle's null check.
	 */
	public final ArrayList<PortalArticle> articles;

	public PortalSubject() {
		articles = new ArrayList<PortalArticle>();
	}
	
	public void addArticle(PortalArticle article) {
		if (article != null) {
			articles.add(article);
		}
	}
	
	public String[] getArticleNamesArray() {
		String[] articleNames = new String[articles.size()];
		int i = 0;
		
		for (PortalArticle a : articles) {
			articleNames[i++] = a.title;
		}
		
		return articleNames;
	}

	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public void log(int priority) {
	}
}
