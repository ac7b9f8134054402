/*
 * Plain data record for one trip. Its public fields hold the account, the pu and do parties,
 * package details, status and proof-of-delivery data, most with placeholder defaults. Equality and
 * hashing use tripId alone.
 */
package com.renronor.winmo;

import java.util.HashMap;

public class Trip {
	
	public String tripId;
	public String accountId;
	public String serviceLevel = "regular";
	public String packageType = "envelope";
	/**
	 * Times and quantities are kept as text, not numbers.
	 */
	public String readyTime = "00:00", pieces = "0", piecesOrig = "0", weight = "0";

	public String puCompany;
	public String puSuite = "107";
	public String puStreet = "100 Sample Street";
	public String puCity = "Burnaby";
	public String puProvince = "BC";
	public String puCountry = "Canada";
	public String puPostal = "X0X0X0";
	public String puName = "Alex";
	public String puPhone = "555-0100";
	public String puNotes = "ask for Sam";

	public String doCompany;
	public String doSuite = "11";
	public String doStreet = "200 Example Avenue";
	public String doCity = "North Vancouver";
	public String doProvince = "British Columbia";
	public String doCountry = "Canada";
	public String doPostal = "Y1Y1Y1";
	public String doName = "Jordan";
	public String doPhone = "555-0100";
	public String doNotes = "back door";

	public String podName = ""; 
	/**
	 * Codes stored in status; the default 0 matches none of them.
	 */
	public static final int PICKED_UP = 0x0004;
	public static final int DELIVERED = 0x0005;
	public static final int VERIFIED = 0x0006;
	public int status = 0;	
	public boolean requiresWaitTimes = false;
	public boolean arrivedAtPickup = false, arrivedAtDelivery = false;
	public long arrivedAtPickupTime = 0, arrivedAtDeliveryTime = 0;
	public String dueByTime = "00:00";
	public String barcodes = null, podFilename = null, pallets = null, clientRef = "", matchString = "";
	public String accountName = null;
	public boolean received = false, read = false;
	public String lastModified = "";
	public HashMap chargeData = new HashMap();
	public String sortOrder = "", delBarcode = "", barcodeMatchString = "";
	
	public Trip(String tripId)
	{
		this.tripId = tripId;
	}
	
	/**
	 * Sets only the id and the two company names; every other field keeps its default.
	 */
	public Trip(String tripId, String puComp, String delComp)
	{
		this.tripId = tripId;
		this.puCompany = puComp;
		this.doCompany = delComp;
	}

	// key the tripId for now
	public boolean equals(Object o)
	{
		// Two trips with the same tripId are equal whatever their other fields, so a set or map
		// keeps only one. tripId must be non-null for equals and hashCode.
		if (o instanceof Trip)
		{
			Trip c = (Trip)o;
			return tripId.equals(c.tripId);
		}
		else
			return false;
	}

	/**
	 * Agrees with equals, so equal trips share a hash code.
	 */
	public int hashCode()
	{
		return tripId.hashCode();
	}

}
