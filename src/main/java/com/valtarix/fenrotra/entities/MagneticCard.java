/*
 * A plain data holder for card details, with string fields grouped by the operation whose data
 * they carry: card data, identity card data, an identity card order and its confirmation code. It
 * adds no behavior to Retrievable.
 */
package com.valtarix.fenrotra.entities;

public class MagneticCard extends Retrievable
{
  private static final long serialVersionUID = 989645844896525917L;

  // ------------------------------------- Get Card Data
  public String             cardNumber;
  public String             name;
  public String             relation;
  public String             idNumber;
  public String             idType;

  // ---------------------------- Get Identity Card Data
  public String             cardType;
  public String             orderDate;
  public String             expirationDate;
  public String             sendingDate;
  public String             cardVersion;
  public String             status;

  // ----------------------------- Order Identity Card
  public String             orderFee;
  public String             checkBox;

  // ----------------------------- Confirmation_OrderIdentityCard
  public String             confirmationCode;
}
