package com.zalritra.bean.event;

import com.google.gson.Gson;

/**
 * Event data for LOAD / STOP LOAD / UNLOAD / FINISH UNLOAD operations
 *
 */
public class OPLoadUnloadInfo {
	private String operation;
	private String latitude;
	private String longitude;
	private String eventDate;

	public OPLoadUnloadInfo(String operation, String latitude, String longitude, String eventDate)
	{
		this.operation=operation;
		this.latitude=latitude;
		this.longitude=longitude;
		this.eventDate=eventDate;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getEventDate() {
		return eventDate;
	}

	/**
	 * Converting the bean to JSON
	 * @return JSON instance of the current bean
	 */
	public String toJson() {
		Gson gson = new Gson();
		String jsonInString = gson.toJson(this);
		return jsonInString;
	}
}
