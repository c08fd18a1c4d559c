/*
 * Asks the MagneticCards servlet about card records for the logged-in user and each relative,
 * sending inpOperation (GET_LIST_OF_CARDS by default, or ORDER_NEW_CARD) as the operation code.
 * The constructor reads the user and relatives from the StaticDataManager singleton into parallel
 * id-type and id-number arrays, and initRequestParameters turns them into numbered parameters next
 * to session values read from the same singleton. The class supplies getResultXMLTagName and
 * createResultInstance to the SearchServletConnector base and fills the object that base reports
 * as current with each recognised attribute.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.MagneticCard;
import com.valtarix.fenrotra.entities.RelativeInfo;

import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Connector to Magnetic Cards Search servlet (gets information regarding magnetic cards)
 */
public class MagneticCardsServletConnector extends SearchServletConnector {

    /**
     * Servlet name and the two operation codes sent in the operation parameter; GET_LIST_OF_CARDS
     * is the default for inpOperation.
     */
    public final static String SERVLET_NAME = "MagneticCards";
    public final static String GET_LIST_OF_CARDS = "10";
    public final static String ORDER_NEW_CARD = "11";

    private static final String REQ_PARAM_OPERATION_TYPE = "operation";
    public static final String REQ_PARAM_MEMBER_ID_TYPE = "memberIdType";
    public static final String REQ_PARAM_MEMBER_ID_NUMBER = "memberIdNumber";

    /**
     * Result element name followed by the attribute names that handleStartElement matches, by
     * local name, in its switch.
     */
    public static final String RESPONSE_MAGNETIC_CARD_TAG = "MagneticCard";
    public static final String RESPONSE_ID_TYPE_TAG = "IDType";
    public static final String RESPONSE_ID_NUMBER_TAG = "IDNumber";
    public static final String RESPONSE_NAME_TAG = "Name";
    public static final String RESPONSE_RELATION_TAG = "Relation";
    public static final String RESPONSE_CARD_TYPE_TAG = "CardType";
    public static final String RESPONSE_CARD_VERSION_TAG = "CardVersion";
    public static final String RESPONSE_CARD_NUMBER_TAG = "CardNumber";
    public static final String RESPONSE_ORDER_DATE_TAG = "OrderDate";
    public static final String RESPONSE_SENDING_DATE_TAG = "SendingDate";
    public static final String RESPONSE_EXPIRATION_DATE_TAG = "ExpirationDate";
    public static final String RESPONSE_CONFIRMATION_CODE_TAG = "ConfirmationCode";
    public static final String RESPONSE_STATUS_TAG = "Status";
    public static final String RESPONSE_ORDER_FEE_TAG = "OrderFee";
    public static final String RESPONSE_CHECK_BOX_TAG = "Checkbox";

    // hold type and id numbers, for multiple relatives support
    public String[] inpMemberIdType;
    public String[] inpMemberIdNumber;

    // hold requested operation
    public String inpOperation = GET_LIST_OF_CARDS;

    @Override
    protected String getMeuhedetServletName() {
        return MagneticCardsServletConnector.SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {

        // The wsid, username and selected-member values are read from the singleton at request
        // time; _username is the value LoginServletConnector stores after an OK response.
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> params =
                super.initDefaultRequestParameters();

        // add parameters to hash table
        super.checkAndAddParam(params, "wsid", sdm._wsid);
        super.checkAndAddParam(params, "username", sdm._username);
        super.checkAndAddParam(params, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(params, "idNumber", sdm.currentlySelectedMemberInfo.id);
        super.checkAndAddParam(params, REQ_PARAM_OPERATION_TYPE, inpOperation);

        // Parameters are numbered from 1: with two relatives the loop sends
        // memberIdType1/memberIdNumber1 for the user and memberIdType2..3 with memberIdNumber2..3
        // for the relatives. The loop reads inpMemberIdType.length, so both arrays must have been
        // allocated by the constructor.
        int numOfMembers = inpMemberIdType.length;
        for (int i = 0; i < numOfMembers; i++) {
            String memberIdType = REQ_PARAM_MEMBER_ID_TYPE + (i + 1);
            String memberIdNumber = REQ_PARAM_MEMBER_ID_NUMBER + (i + 1);

            super.checkAndAddParam(params, memberIdType, inpMemberIdType[i]);
            super.checkAndAddParam(params, memberIdNumber, inpMemberIdNumber[i]);
        }
        // return filled hashtable
        return params;
    }

    /**
     * Builds the member arrays from the singleton's user info as it is at construction time, so
     * relatives added afterwards are not included in this connector's request.
     */
    public MagneticCardsServletConnector() {
        super();

        StaticDataManager sdm = StaticDataManager.getInstance();

        // check if we are not logged in
        if (sdm._userInfo == null) {
            // Without user info only a debug message is logged and the member arrays are left
            // null.
            Log.d(this.getClass().getName(), "MagneticCardsServletConnector() : can't proceed because the user isn't logged in");
        } else {
            List<RelativeInfo> relatives = sdm._userInfo.relatives;

            // One slot for the user plus one per relative: three relatives give four slots.
            int numberOfMembers = relatives.size() + 1;

            // allocate member arrays
            inpMemberIdType = new String[numberOfMembers];
            inpMemberIdNumber = new String[numberOfMembers];

            // add user itself
            inpMemberIdType[0] = sdm._userInfo.idType;
            inpMemberIdNumber[0] = sdm._userInfo.id;

            // add relatives if any
            for (int i = 1; i < numberOfMembers; i++) {
                inpMemberIdType[i] = relatives.get(i - 1).idType;
                inpMemberIdNumber[i] = relatives.get(i - 1).id;
            }

        }
    }

    /**
     * Supplies the result element name and, below, a new MagneticCard instance to the
     * SearchServletConnector base.
     */
    @Override
    protected String getResultXMLTagName() {
        return RESPONSE_MAGNETIC_CARD_TAG;
    }

    @Override
    protected MagneticCard createResultInstance() {
        return new MagneticCard();
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName,
                                   Attributes attributes) throws SAXException {
        // The base class handles the element first; afterwards the object it reports as current is
        // filled here only when it exists and the element's qualified name is MagneticCard.
        super.handleStartElement(uri, localName, qName, attributes);
        MagneticCard mc = (MagneticCard) super.getCurrentParsedObject();

        // verify this is a magnetic card object
        if (mc == null || !qName.equals(getResultXMLTagName()))
            return;

        // Each recognised attribute is passed through xmlAttributeValue before being stored;
        // attributes with other names fall through the switch and are ignored, and a repeated name
        // overwrites the earlier value.
        for (int i = 0; i < attributes.getLength(); i++) {
            String attrName = attributes.getLocalName(i);
            String attrValue = attributes.getValue(i);
            switch (attrName) {
                case MagneticCardsServletConnector.RESPONSE_ID_TYPE_TAG:
                    mc.idType = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_ID_NUMBER_TAG:
                    mc.idNumber = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_NAME_TAG:
                    mc.name = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_RELATION_TAG:
                    mc.relation = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_CARD_TYPE_TAG:
                    mc.cardType = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_CARD_VERSION_TAG:
                    mc.cardVersion = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_CARD_NUMBER_TAG:
                    mc.cardNumber = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_ORDER_DATE_TAG:
                    mc.orderDate = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_SENDING_DATE_TAG:
                    mc.sendingDate = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_EXPIRATION_DATE_TAG:
                    mc.expirationDate = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_CONFIRMATION_CODE_TAG:
                    mc.confirmationCode = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_STATUS_TAG:
                    mc.status = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_ORDER_FEE_TAG:
                    mc.orderFee = super.xmlAttributeValue(attrValue);
                    break;
                case MagneticCardsServletConnector.RESPONSE_CHECK_BOX_TAG:
                    mc.checkBox = super.xmlAttributeValue(attrValue);
                    break;
            }
        }
    }
}
