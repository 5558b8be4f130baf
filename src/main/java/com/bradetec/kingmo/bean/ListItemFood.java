/*
 * Display data for one food list entry: picture, title, content, position, booking text and price,
 * all held as strings with underscore-named accessors.
 */
package com.bradetec.kingmo.bean;

public class ListItemFood{
	/**
	 * Each setter stores its argument as given, including null.
	 */
	private String food_pic;
	private String food_title;
	private String food_content;
	private String food_position;
	private String food_book;
	/**
	 * The price is held as text, so sorting or summing it needs parsing first.
	 */
	private String food_price;
	
	public String getFood_pic(){
		return food_pic;
	}
	
	public void setFood_pic(String food_pic){
		this.food_pic = food_pic;
	}
	
	public String getFood_title(){
		return food_title;
	}
	
	public void setFood_title(String food_title){
		this.food_title = food_title;
	}
	
	public String getFood_content(){
		return food_content;
	}
	
	public void setFood_content(String food_content){
		this.food_content = food_content;
	}
	
	public String getFood_position(){
		return food_position;
	}
	
	public void setFood_position(String food_position){
		this.food_position = food_position;
	}
	
	public String getFood_book(){
		return food_book;
	}
	
	public void setFood_book(String food_book){
		this.food_book = food_book;
	}
	
	public String getFood_price(){
		return food_price;
	}
	
	public void setFood_price(String food_price){
		this.food_price = food_price;
	}

}
