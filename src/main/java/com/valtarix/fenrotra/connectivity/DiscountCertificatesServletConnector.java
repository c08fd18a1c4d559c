/*
 * Fetches the selected member's discount certificates and turns each DiscountCertificate element
 * into a MedicineConfirmation. The request carries the stored wsid and username plus the member's
 * id type and number. The handler fills the result array slot at _currentParsedIndex from the
 * element's attributes, up to _numResults entries.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.MedicineConfirmation;

import java.util.Hashtable;

import org.xml.sax.Attributes;

public class DiscountCertificatesServletConnector extends SearchServletConnector {
    public static final String XML_TAG_NAME = "DiscountCertificate";

    public static final String SERVER_NAME = "DiscountCertificates";

    /**
     * Attribute names as they appear on each DiscountCertificate element; handleStartElement
     * copies each into the matching MedicineConfirmation field.
     */
    public static final String RESPONSE_ATTR_ITEM_ID = "ItemID";
    public static final String RESPONSE_ATTR_ITEM_DESC = "ItemDesc";
    public static final String RESPONSE_ATTR_DISCOUNT = "Discount";
    public static final String RESPONSE_ATTR_START_DATE = "StartDate";
    public static final String RESPONSE_ATTR_EXPIRATION_DATE = "ExpirationDate";
    public static final String RESPONSE_ATTR_PREFERRED_ONLY = "PreferredOnly";
    public static final String RESPONSE_ATTR_DOCTOR = "Doctor";
    public static final String RESPONSE_ATTR_STATUS = "Status";
    public static final String RESPONSE_ATTR_STATUS_DESC = "StatusDesc";
    public static final String RESPONSE_ATTR_COMMENT = "Comment";
    public static final String RESPONSE_ATTR_URL = "URL";

    /**
     * Narrows the return type to MedicineConfirmation so handleStartElement can fill its fields
     * without a cast.
     */
    @Override
    protected MedicineConfirmation createResultInstance() {
        return new MedicineConfirmation();
    }

    @Override
    protected String getResultXMLTagName() {
        return XML_TAG_NAME;
    }

    @Override
    protected String getMeuhedetServletName() {
        return SERVER_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> requestParams = super.initDefaultRequestParameters();
        // Uses _wsid rather than _receivedWsid. currentlySelectedMemberInfo is read directly, so a
        // member must be selected before the request is built.
        super.checkAndAddParam(requestParams, "wsid", sdm._wsid);
        super.checkAndAddParam(requestParams, "username", sdm._username);
        super.checkAndAddParam(requestParams, "idType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, "idNumber", sdm.currentlySelectedMemberInfo.id);
        // The member's idType and id are sent again under the patient keys, so both pairs carry
        // the same values.
        super.checkAndAddParam(requestParams, "patientIdType", sdm.currentlySelectedMemberInfo.idType);
        super.checkAndAddParam(requestParams, "patientIdNumber", sdm.currentlySelectedMemberInfo.id);

        return requestParams;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes) {
        // The base handleStartElement is not called, so only this tag is handled here, and once
        // _currentParsedIndex reaches _numResults further certificates are dropped. This method
        // never advances the index, so a second element before the index moves overwrites the same
        // slot.
        if (this.getResultXMLTagName().equals(qName) && _currentParsedIndex < _numResults) {
            MedicineConfirmation medicineConfirmation = this.createResultInstance();
            _results[_currentParsedIndex] = medicineConfirmation;

            int attributesCount = attributes.getLength();
            String attrName;
            String attrValue;
            for (int i = 0; i < attributesCount; i++) {
                attrName = attributes.getLocalName(i);
                // Each value passes through xmlAttributeValue before it is stored. Names not
                // listed above are skipped, and missing ones leave their field at its default.
                attrValue = super.xmlAttributeValue(attributes.getValue(i));
                if (RESPONSE_ATTR_ITEM_ID.equals(attrName))
                    medicineConfirmation.itemId = attrValue;
                else if (RESPONSE_ATTR_ITEM_DESC.equals(attrName))
                    medicineConfirmation.itemDesc = attrValue;
                else if (RESPONSE_ATTR_DISCOUNT.equals(attrName))
                    medicineConfirmation.discount= attrValue;
                else if (RESPONSE_ATTR_START_DATE.equals(attrName))
                    medicineConfirmation.startDate = attrValue;
                else if (RESPONSE_ATTR_EXPIRATION_DATE.equals(attrName))
                    medicineConfirmation.expirationDate = attrValue;
                else if (RESPONSE_ATTR_PREFERRED_ONLY.equals(attrName))
                    medicineConfirmation.preferredOnly = attrValue;
                else if (RESPONSE_ATTR_DOCTOR.equals(attrName))
                    medicineConfirmation.doctor = attrValue;
                else if (RESPONSE_ATTR_STATUS.equals(attrName))
                    medicineConfirmation.status = attrValue;
                else if (RESPONSE_ATTR_STATUS_DESC.equals(attrName))
                    medicineConfirmation.statusDesc = attrValue;
                else if (RESPONSE_ATTR_COMMENT.equals(attrName))
                    medicineConfirmation.comment = attrValue;
                else if (RESPONSE_ATTR_URL.equals(attrName))
                    medicineConfirmation.url = attrValue;
            }
        }
    }
}
