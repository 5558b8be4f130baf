/*
 * Wraps a single ParkCard as item, which stays null until setItem is called.
 */
package com.bradetec.kingmo.bean;

public class ParkCardBean
{
	private ParkCard item;

	public ParkCard getItem()
	{
		return this.item;
	}

	public void setItem(ParkCard paramParkCard)
	{
		this.item = paramParkCard;
	}
}
