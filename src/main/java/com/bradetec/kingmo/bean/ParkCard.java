/*
 * Holds one parking card record as plain mutable fields, each read and written only through its
 * own getter and setter with no checks or conversions. Fields keep Java defaults, null strings and
 * zero numbers, until set. The selfType and selfTypeString pair is declared below its accessors.
 */
package com.bradetec.kingmo.bean;

public class ParkCard
{
	private String cardCode;
	private String cardType;
	/**
	 * duration and fee are plain ints with no unit enforced here, and negative values are accepted
	 * as given.
	 */
	private int duration;
	private int fee;
	private String floor;
	private String location;
	/**
	 * startTime is a long with no unit or range enforced; nothing here derives it or compares it
	 * with duration.
	 */
	private long startTime;

	public int getSelfType()
	{
		return selfType;
	}

	public void setSelfType(int selfType)
	{
		this.selfType = selfType;
	}

	public String getSelfTypeString()
	{
		return selfTypeString;
	}

	public void setSelfTypeString(String selfTypeString)
	{
		this.selfTypeString = selfTypeString;
	}

	private int selfType;
	private String selfTypeString;

	public String getCardCode()
	{
		return this.cardCode;
	}

	public String getCardType()
	{
		return this.cardType;
	}

	public int getDuration()
	{
		return this.duration;
	}

	public int getFee()
	{
		return this.fee;
	}

	public String getFloor()
	{
		return this.floor;
	}

	public String getLocation()
	{
		return this.location;
	}

	public long getStartTime()
	{
		return this.startTime;
	}

	public void setCardCode(String paramString)
	{
		this.cardCode = paramString;
	}

	public void setCardType(String paramString)
	{
		this.cardType = paramString;
	}

	public void setDuration(int paramInt)
	{
		this.duration = paramInt;
	}

	public void setFee(int paramInt)
	{
		this.fee = paramInt;
	}

	public void setFloor(String paramString)
	{
		this.floor = paramString;
	}

	public void setLocation(String paramString)
	{
		this.location = paramString;
	}

	public void setStartTime(long paramLong)
	{
		this.startTime = paramLong;
	}
}
