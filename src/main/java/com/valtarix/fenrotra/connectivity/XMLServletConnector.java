/*
 * Parses a servlet's XML reply with SAX, using this object as the content handler, and forwards
 * element starts and ends to the abstract handleStartElement and handleEndElement that subclasses
 * implement. When the document ends, the value of getResponseData goes to notifyListeners with
 * success true. warning, error and fatalError instead show a connection error and notify with
 * false and null. The remaining methods turn raw attribute strings into trimmed, entity-decoded
 * text, day/month/year dates, ints and booleans for subclasses.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public abstract class XMLServletConnector extends ServletConnector
{
	public XMLServletConnector()
	{
		super();
	}
	
	public XMLServletConnector(boolean isForeground)
	{
		super(isForeground);
	}
	
	@Override
	protected void handleInputStream(InputStream inpStream) throws Exception
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Element local names are filled, as Android's parser does by default; Login and
		// ExpressLogin match their elements by local name.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();		
		XMLReader reader = sp.getXMLReader();
		
		// Do not resolve external entities from the response
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		// Callbacks from the reader come back to startElement, endElement and endDocument of this
		// object.
		reader.setContentHandler(this);
			
	    InputSource fis = new InputSource(inpStream);
	    // Parsing runs on the calling thread, so any notification sent from endDocument happens
	    // before this call returns.
	    reader.parse(fis);   		
	}

	
	private void notifyParsingError(Exception ex)
	{
		super.showConnectionError(ex);
		
		this.notifyListeners(false, null);
	}
	
	@Override
	public void startElement(String nsURL, String nsName, String qName, Attributes attrs) throws SAXException 
	{
		// Uses the local name when present and the qualified name otherwise; it serves only for
		// logging, and the handler still receives all three names.
		String usedName = ((nsName != null) && (nsName.length() > 0)) ? nsName : qName;
		
		logElementData(usedName, attrs);
		
		this.handleStartElement(nsURL, nsName, qName, attrs);
	}
	
	@Override
	public void endElement(String nsURL, String nsName, String qName) throws SAXException 
	{
	  	// The inherited end handling runs before the subclass handler.
	  	super.endElement(nsURL, nsName, qName);
	  	
	    this.handleEndElement(nsURL, nsName, qName);
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException 
	{		
		super.characters(ch, start, length);
	}

	@Override
	public void warning(SAXParseException ex)
	{
		this.notifyParsingError(ex);
	}
	
	@Override
	public void error(SAXParseException ex)
	{
		this.notifyParsingError(ex);
	}

	@Override
	public void fatalError(SAXParseException ex)
	{
		this.notifyParsingError(ex);
	}

	@Override
	public void startDocument() throws SAXException 
	{
	    super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException
   {
	    super.endDocument();
	    
	    // Runs once, after every handleEndElement call, so getResponseData sees the whole
	    // document.
	    this.notifyListeners(true, this.getResponseData());
	}

	/**
	 * Skipped entities, entity and notation declarations, and ignorable whitespace have no effect.
	 */
	@Override
	public void skippedEntity(String name)
	{
	}

	@Override
	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
	{
	}

	public void notationDecl(String name, String publicId, String systemId, String notationName)
	{
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
	{
	}

	public abstract void handleStartElement(String nsURL, String nsName, String qName, Attributes attrs) throws SAXException ;
    
    public abstract void handleEndElement(String nsURL, String nsName, String qName);
    	
    public abstract Object getResponseData();  	
    
	public String normalizeSpecialChars(String strToFix)
	{
	        if (strToFix!=null)
	        {
	        	strToFix = replaceString(strToFix, "&quot;", "\"");
	        	strToFix = replaceString(strToFix, "&apos;", "'");
	        	strToFix = replaceString(strToFix, "&lt;", "<");
	        	strToFix = replaceString(strToFix, "&gt;", ">");
	        	// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<". "&amp;bl"
	        	// still becomes a line separator, because the next step sees "&bl".
	        	strToFix = replaceString(strToFix, "&amp;", "&");
	        	// "&bl" becomes the platform line separator, which is "\n" on Android; for
	        	// example, "a&blb" becomes "a", a newline, then "b".
	        	strToFix = replaceString(strToFix, "&bl", System.getProperty("line.separator"));
	        }
	        
	        return strToFix;
	}


	/**
	 * Replaces every occurrence and rescans from the start after each one, so text produced by a
	 * replacement is matched again: "&amp;amp;" ends as "&". s2 must not contain s1, or the
	 * recursion never ends.
	 */
	public String replaceString(String src, String s1, String s2)
	{
	   // Each occurrence adds one level of recursion and builds a new string, so the cost grows
	   // with the number of matches.
	   int i = src.indexOf(s1);
	   if (i<0)
	      return src;
	   else
	      return replaceString(src.substring( 0, i ) + 
	                           s2 + 
	                           src.substring(i + s1.length()), s1, s2);   
	}
	
	/**
	 * Returns a value suitable for text fields or null for empty strings
	 */
	public String xmlAttributeValue(String xmlValue){

		String result;
		
		if (xmlValue == null)
		{
			result = null;
		}
		else
		{		
			String xmlValueTrimed = this.normalizeSpecialChars(xmlValue).trim();
			
			// Returns null only for an empty original; "  " trims to "" but is returned as "",
			// because its original length is 2.
			if (xmlValueTrimed.length() == 0 && xmlValue.length() == 0)
			{
				result = null;
			}
			else
			{
				result = xmlValueTrimed;
			}
		}

		return result;
	}
	
	public String xmlDateAttributeValue(String xmlValue)
	{
		if (xmlValue == null || xmlValue.length() == 0)
		{
			return null;
		}
		else
		{
			// Reads the first eight characters as year (4), month (2) and day (2) and reorders
			// them as day/month/year. Later characters are dropped, and a value shorter than eight
			// characters throws StringIndexOutOfBoundsException.
			String year = xmlValue.substring(0,4);
			String month = xmlValue.substring(4,6);
			String day = xmlValue.substring(6,8);
			
			return day + "/" + month + "/" + year;
		}
	}
	
	public int xmlIntegerAttributeValue(String xmlValue)
	{
		int outValue = 0;
		if (xmlValue != null && xmlValue.length() != 0)
		{
			// Null or empty gives 0; anything parseInt rejects, such as " 3" with a leading space,
			// throws NumberFormatException.
			outValue = Integer.parseInt(xmlValue);
		}
		return  outValue;
	}
	
	public boolean xmlBooleanAttributeValue(String xmlValue)
	{			
		// "1", or "true" in any case, gives true; null, "0" and any other text give false.
		return   ("1".equals(xmlValue)) || ("true".equalsIgnoreCase(xmlValue));
	}
	
	/**
	 * Logs information on element start 
	 */
	protected void logElementData(String elementName, Attributes attributes)
	{
		// Writes the element name and each attribute's raw, undecoded value at debug level.
		Log.d(this.getClass().getName(), "    Element: " + elementName);
		
		for (int i = 0; i < attributes.getLength(); i++) 
		{
			String attrName = attributes.getLocalName(i);
			String attrVal = attributes.getValue(i);
			
			Log.d(this.getClass().getName(), "        " + attrName + "=" + attrVal);
		}		
	}
}
