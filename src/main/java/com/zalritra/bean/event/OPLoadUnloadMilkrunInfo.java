package com.zalritra.bean.event;

/**
 * Event data for LOAD / STOP LOAD / UNLOAD / FINISH UNLOAD operations on a milkrun (group of shipments)
 *
 */
public class OPLoadUnloadMilkrunInfo extends OPLoadUnloadInfo {
	private int[] group;

	public OPLoadUnloadMilkrunInfo(String operation, String latitude, String longitude, String eventDate, int[] group)
	{
		super(operation, latitude, longitude, eventDate);
		this.group=group;
	}

	public int[] getGroup() {
		return group;
	}
}
