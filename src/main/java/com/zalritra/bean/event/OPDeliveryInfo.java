/*
 * Holds the data of a delivery event and turns it into a JSON string with Gson. Callers fill it
 * through one of four argument constructors, each setting a different subset of fields (a group
 * array, a single shipment, a shipment with an OTP value, or a shipment with an OTP value and
 * per-line details), or through the no-arg constructor and the setters. toJson then reads the
 * fields by reflection, so the field names become the JSON keys, and under Gson's default settings
 * any field left null is dropped from the output. Shipment and ShipmentDetail appear as nested
 * JSON objects under the keys shipment and shipmentDetails.
 */
package com.zalritra.bean.event;

import com.google.gson.Gson;

import java.util.List;

/**
 * Event data for DELIVERY operation
 *
 */
public class OPDeliveryInfo {
	private String accessToken;
	private String operation;
	/**
	 * Kept as a string, so it is written quoted, for example "3", unlike the int quantities inside
	 * ShipmentDetail.
	 */
	private String deliveredQty;
	private String eventDate;
	private String latitude;
	private String longitude;
	private String recipientName;	
	private String reasonCode;
	/**
	 * Serialized as an object with keys id and shipmentNumber. It stays null after the group
	 * constructor, or after the no-arg one if setShipment is never called.
	 */
	private Shipment shipment;
	private String otpValue;
	/**
	 * Only the first constructor or setShipmentDetails fills this. Each element writes its
	 * quantities as JSON numbers, so a delivered quantity of three shows as 3 here but as "3" in
	 * the top-level deliveredQty.
	 */
	private List<ShipmentDetail> shipmentDetails;	
	/**
	 * Set only by the group constructor or setGroup. Gson writes it as a JSON array such as [4,7]
	 * and leaves the key out while it is null.
	 */
	private int[] group;

	/**
	 * Stores every argument by reference, so the caller's list is shared: elements added to it
	 * before toJson appear in the output.
	 */
	public OPDeliveryInfo(String accessToken, String operation, String deliveredQty, String eventDate, String latitude, String longitude, String recipientName, String reasonCode, String otpValue, Shipment shipment, 
			List<ShipmentDetail> shipmentDetails)
	{
		this.accessToken=accessToken;
		this.operation=operation;
		this.deliveredQty=deliveredQty;
		this.eventDate=eventDate;
		this.latitude=latitude;
		this.longitude=longitude;
		this.recipientName=recipientName;
		this.reasonCode=reasonCode;
		this.otpValue = otpValue;
		this.shipment=shipment;
		this.shipmentDetails=shipmentDetails;
	}

	/**
	 * Group variant: shipment, otpValue and shipmentDetails stay null, so those keys are absent
	 * from the JSON.
	 */
	public OPDeliveryInfo(String accessToken, String operation, String deliveredQty, String eventDate, String latitude, String longitude, String recipientName, String reasonCode, int[] group)
	{
		this.accessToken=accessToken;
		this.operation=operation;
		this.deliveredQty=deliveredQty;
		this.eventDate=eventDate;
		this.latitude=latitude;
		this.longitude=longitude;
		this.recipientName=recipientName;
		this.reasonCode=reasonCode;
		this.group=group;
	}

	/**
	 * Like the OTP variant below but without otpValue, which stays null and is omitted.
	 */
	public OPDeliveryInfo(String accessToken, String operation, String deliveredQty, String eventDate, String latitude, String longitude, String recipientName, String reasonCode, Shipment shipment)
	{
		this.accessToken=accessToken;
		this.operation=operation;
		this.deliveredQty=deliveredQty;
		this.eventDate=eventDate;
		this.latitude=latitude;
		this.longitude=longitude;
		this.recipientName=recipientName;
		this.reasonCode=reasonCode;		
		this.shipment=shipment;
	}
	
	public OPDeliveryInfo(String accessToken, String operation, String deliveredQty, String eventDate, String latitude, String longitude, String recipientName, String reasonCode, String otpValue, Shipment shipment)
	{
		this.accessToken=accessToken;
		this.operation=operation;
		this.deliveredQty=deliveredQty;
		this.eventDate=eventDate;
		this.latitude=latitude;
		this.longitude=longitude;
		this.recipientName=recipientName;
		this.reasonCode=reasonCode;
		this.otpValue=otpValue;
		this.shipment=shipment;
	}	

	public OPDeliveryInfo() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(String deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}	

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getOtpValue() {
		return otpValue;
	}

	public void setOtpValue(String otpValue) {
		this.otpValue = otpValue;
	}

	public Shipment getShipment() {
		return shipment;
	}

	public void setShipment(Shipment shipment) {
		this.shipment = shipment;
	}	

	/**
	 * Returns the stored array itself, so writes into it change what toJson later emits.
	 */
	public int[] getGroup() {
		return group;
	}

	public void setGroup(int[] group) {
		this.group = group;
	}

	public List<ShipmentDetail> getShipmentDetails() {
		return shipmentDetails;
	}

	public void setShipmentDetails(List<ShipmentDetail> shipmentDetails) {
		this.shipmentDetails = shipmentDetails;
	}


	/**
	 * Converting the bean to JSON
	 * @return JSON instance of the current bean
	 */
	public String toJson() {
		// Builds a fresh Gson with default settings on every call. Gson reads fields, not getters,
		// so Shipment's getID name has no effect on the JSON key, which stays id.
		Gson gson = new Gson();
		String jsonInString = gson.toJson(this);
		return jsonInString;		
	}

	/**
	 * Gson maps it field by field. Its only constructor takes both values.
	 */
	public static class Shipment
	{
		private String id;
		private String shipmentNumber;
		
		public Shipment(String id, String shipmentNumber)
		{
			this.id=id;
			this.shipmentNumber=shipmentNumber;
		}

		public String getID() {
			return id;
		}

		public void setID(String id) {
			this.id = id;
		}

		public String getShipmentNumber() {
			return shipmentNumber;
		}

		public void setShipmentNumber(String shipmentNumber) {
			this.shipmentNumber = shipmentNumber;
		}						
		
	}

	public static class ShipmentDetail
	{
		/**
		 * These primitive ints are written on every serialization, even when zero, because they
		 * can never be null; a detail built with damagedQty 0 yields "damagedQty":0.
		 */
		private int orderedQty;
		private int deliveredQty;
		private int damagedQty;
		private String deliveredCondition;
		private int shipmentDetailId;

		public ShipmentDetail(int orderedQty, int deliveredQty, int damagedQty, String deliveredCondition, int shipmentDetailId)
		{
			this.orderedQty=orderedQty;
			this.deliveredQty=deliveredQty;
			this.damagedQty=damagedQty;
			this.deliveredCondition=deliveredCondition;
			this.shipmentDetailId=shipmentDetailId;
		}

		public int getOrderedQty() {
			return orderedQty;
		}

		public void setOrderedQty(int orderedQty) {
			this.orderedQty = orderedQty;
		}

		public int getDeliveredQty() {
			return deliveredQty;
		}

		public void setDeliveredQty(int deliveredQty) {
			this.deliveredQty = deliveredQty;
		}

		public int getDamagedQty() {
			return damagedQty;
		}

		public void setDamagedQty(int damagedQty) {
			this.damagedQty = damagedQty;
		}

		public String getDeliveredCondition() {
			return deliveredCondition;
		}

		public void setDeliveredCondition(String deliveredCondition) {
			this.deliveredCondition = deliveredCondition;
		}

		public int getShipmentDetailId() {
			return shipmentDetailId;
		}

		public void setShipmentDetailId(int shipmentDetailId) {
			this.shipmentDetailId = shipmentDetailId;
		}


	}
}
