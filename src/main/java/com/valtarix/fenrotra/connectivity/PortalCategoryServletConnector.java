/*
 * Fetches the health-portal articles for one audience category from the PortalArticles servlet and
 * parses them into a list of PortalSubject objects. The constructor maps a numeric id to the
 * category name sent as the "category" parameter. Start tags create subjects and articles and open
 * buffers for Title, Image and Text. characters appends to whichever buffer is open, and end tags
 * attach finished articles to the current subject and finished subjects to the list.
 * getResponseData returns that list.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.entities.PortalArticle;
import com.valtarix.fenrotra.entities.PortalSubject;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortalCategoryServletConnector extends MeuhedetServletConnector{
	
	//the servlet name to send http request to
	private static final String SERVLET_NAME = "PortalArticles";
	//request name to send to the servlet
	private static final String REQUEST_NAME = "category";
	
	//my categories values
	public final String _requestValue;

	
	//response elements names;
	private static final String ELEMENT_CATEGORY = "Category";
	/**
	 * A "Subject" element starts a new list, and each "Category" element is one PortalSubject.
	 */
	private static final String ELEMENT_SUBJECT = "Subject";
	private static final String ELEMENT_ARTICLE = "Article";
	private static final String ELEMENT_TITLE = "Title";
	private static final String ELEMENT_IMAGE = "Image";
	private static final String ELEMENT_TEXT = "Text";
	private static final String ELEMENT_ATTRIBUTE_NAME = "name";
	private static final String ELEMENT_ATTRIBUTE_ID = "id";


	//dynamic xml data holders
	private ArrayList<PortalSubject> _categoryArray;
	/**
	 * Filled by the Title, Image and Text elements, then attached to _currentSubject when its
	 * Article element ends.
	 */
	private PortalArticle currentArticle;
	/**
	 * At most one flag is expected to be set at a time. handleEndElement clears the first flag it
	 * finds set, in the order title, image, text.
	 */
	private Boolean _parsingTitle = false, _parsingImage = false, _parsingText = false;
	private StringBuffer _title, _image, _text;
	
	private PortalSubject _currentSubject; 
	
	/* Selected category values

		Babies	10
		Children	11
		Youth	12
		Youngsters	13
		Pregnancy	14
		Parents	15
		Women	16
		MiddleAge	17
		GoldenAge	18
		Sports	20
		Soldiers	21
		Mashlima	22
		Magazine	23
		MentalHealth	24
	 */
	public PortalCategoryServletConnector(int id) {
		// Ids that are not listed, such as 19, fall to the default and send an empty category.
		switch (id) {
		case 10:
			_requestValue = "Babies";
			break;
		case 11:
			_requestValue = "Children";
			break;
		case 12:
			_requestValue = "Youth";
			break;
		case 13:
			_requestValue = "Youngsters";
			break;
		case 14:
			_requestValue = "Pregnancy";
			break;
		case 15:
			_requestValue = "Parents";
			break;
		case 16:
			_requestValue = "Women";
			break;
		case 17:
			_requestValue = "MiddleAge";
			break;
		case 18:
			_requestValue = "GoldenAge";
			break;
		case 20:
			_requestValue = "Sports";
			break;
		case 21:
			_requestValue = "Soldiers";
			break;
		case 22:
			_requestValue = "Mashlima";
			break;
		case 23:
			_requestValue = "Magazine";
			break;
		case 24:
			_requestValue = "MentalHealth";
			break;
		default:
			_requestValue = "";
			break;
		}
	}

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		Hashtable<String, String> requestParams = initDefaultRequestParameters();
		// Uses put directly; every constructor branch assigns _requestValue, so it is never null
		// here.
		requestParams.put(REQUEST_NAME, _requestValue);
		return requestParams;
	}

	@Override
	protected void processResponseHeader(Attributes attributes) {
		// Only delegates to the base class; no header attributes are read.
		super.processResponseHeader(attributes);
	}

	@SuppressWarnings("unused")
	@Override
	public void handleStartElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		Log.d(getClass().getName()," ");
		String attrName;
		String attrValue;
		
		// A Subject element replaces the list, which discards any categories collected before it.
		if(qName.equals(ELEMENT_SUBJECT)){
			_categoryArray = new ArrayList<PortalSubject>();
		}
		
		if(qName.equals(ELEMENT_CATEGORY)){
			// Attribute values are read through xmlAttributeValue; other attribute names are
			// ignored.
			_currentSubject = new PortalSubject();
			
			for (int i = 0;  i < attributes.getLength(); i++){
				attrName = attributes.getLocalName(i);
				attrValue = xmlAttributeValue(attributes.getValue(i));
				
				if(attrName.equals(ELEMENT_ATTRIBUTE_ID)){
					_currentSubject.id = attrValue;
				}
				else if(attrName.equals(ELEMENT_ATTRIBUTE_NAME)){
					_currentSubject.name = attrValue;
				}
			}
			
		}
		if(qName.equals(ELEMENT_ARTICLE)){
			// Only the id attribute is read here; the article's other fields come from its child
			// elements' text.
			currentArticle = new PortalArticle();
			
			for (int i = 0;  i < attributes.getLength(); i++){
				attrName = attributes.getLocalName(i);
				attrValue = xmlAttributeValue(attributes.getValue(i));
				
				if(attrName.equals(ELEMENT_ATTRIBUTE_ID)){
					currentArticle.id = attrValue;
				}
			}
		}
		
		// Each text element starts a fresh buffer and raises its flag, so characters knows where
		// to append.
		switch (qName) {
		case ELEMENT_TITLE:{
			_title = new StringBuffer();
			_parsingTitle = true;
			break;
		}
				
		case ELEMENT_IMAGE:{
			_image = new StringBuffer();
			_parsingImage = true;
			break;
		}
		
		case ELEMENT_TEXT:{
			_text = new StringBuffer();
			_parsingText = true;
			break;
		}
			
		default:
			break;
		}
	}

	@Override
	public void handleEndElement(String namespaceURI, String localName,
			String qName) {
		
		// Category and Article are checked before the text flags. An Article must sit inside a
		// Category so that _currentSubject exists.
		if (qName.equals(ELEMENT_CATEGORY)) {
			_categoryArray.add(_currentSubject);
		}else if (qName.equals(ELEMENT_ARTICLE)) {
			_currentSubject.addArticle(currentArticle);
		}else if (_parsingTitle) {
		    _parsingTitle = false;
		    currentArticle.title = _title.toString().trim();
		}else if (_parsingImage) {
		    _parsingImage = false;
		    currentArticle.imageUrl = _image.toString().trim();
		}else if (_parsingText) {
		    _parsingText = false;
		    currentArticle.textUrl = _text.toString().trim();
		}
	}
	

	@Override
	public void characters(char[] ch, int start, int length)
	        throws SAXException {
	    // Example: a title arriving as "  Sleep" and then " tips " is stored as "Sleep tips" once
	    // its element ends.
	    super.characters(ch, start, length);
	    // Each chunk is appended as it is; the whole value is trimmed when its element ends.
	    String chars = new String(ch, start, length);
	
	    if (chars.length() > 0) {
	        if (_parsingTitle) {
	            _title.append(chars);
	        }else if (_parsingImage) {
	            _image.append(chars);
	        }else if (_parsingText) {
	            _text.append(chars);
	        }
	    }
	}

	@Override
	public Object getResponseData() {
		// Null if the reply had no Subject element.
		return _categoryArray;
	}

	
}
