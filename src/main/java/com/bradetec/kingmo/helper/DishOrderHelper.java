/*
 * Keeps one in-memory dish order for the whole process in static fields: a list of per-dish lines
 * plus running totals of item count and price. The dish-based add and sub methods match lines by
 * dish ID and use the dish's real price. The index-based ones work on a list position and use the
 * line's stored single price. Each change updates totalCount and totalPriceDouble together with
 * the line's count and line total, so the totals stay equal to the sums of the lines while all
 * changes go through these methods.
 */
package com.bradetec.kingmo.helper;

import com.bradetec.kingmo.bean.DishInfo;
import com.bradetec.kingmo.bean.DishOrderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DishOrderHelper {
	/**
	 * -1 means no restaurant is set, and clear restores it.
	 */
	private static int restaurantId = -1;// 记录该订单是属于哪个餐厅的
	private static List<DishOrderInfo> dishOrderList = new ArrayList<DishOrderInfo>();

	private static int totalCount = 0;
	private static double totalPriceDouble = 0;

	public static int getTotalCount() {
		return totalCount;
	}

	public static double getTotalPriceDouble() {
		return totalPriceDouble;
	}

	public static String getTotalPriceString() {
		DecimalFormat fnum = new DecimalFormat("0.##");
		// Casts to float, then formats with at most two decimals and no trailing zeros, so 12.5
		// gives "12.5" and 3.0 gives "3".
		return fnum.format((float) totalPriceDouble);
	}

	public static List<DishOrderInfo> getDishOrderList() {
		// Returns the live list, so callers that edit it directly change the order without
		// updating the totals.
		return dishOrderList;
	}

	public static String getDishOrderCount(DishInfo dishInfo) {
		for (DishOrderInfo dishOrderInfo : dishOrderList) {
			if (dishOrderInfo.getDishId() == dishInfo.getId()) {
				return String.valueOf(dishOrderInfo.getCount());
			}
		}

		// A dish with no line in the order counts as "0".
		return "0";
	}

	public static int getRestaurantId() {
		return restaurantId;
	}

	public static void setRestaurantId(int restaurantId) {
		DishOrderHelper.restaurantId = restaurantId;
	}

	public static void addDishOrder(DishInfo dishInfo) {
		totalCount++;
		double price = Double.parseDouble(dishInfo.getRealPrice());
		totalPriceDouble += price;

		// At most one line exists per dish ID, so the first match is the only one.
		for (DishOrderInfo dishOrderInfo : dishOrderList) {
			if (dishOrderInfo.getDishId() != dishInfo.getId())
				continue;
			int count = dishOrderInfo.getCount();
			count++;
			dishOrderInfo.setCount(count);
			// The price field holds the line total, not the unit price. For example, a line at 8.5
			// with a dish priced 8.5 becomes count 2 and "17.0".
			double dishPrice = Double.parseDouble(dishOrderInfo.getPrice());
			dishPrice += price;
			dishOrderInfo.setPrice(dishPrice + "");
			return;
		}

		// The first unit of a dish creates a line with count 1, where the line total and single
		// price both equal the dish price.
		DishOrderInfo newOrderInfo = new DishOrderInfo();
		newOrderInfo.setDishId(dishInfo.getId());
		newOrderInfo.setDishName(dishInfo.getName());
		newOrderInfo.setCount(1);
		newOrderInfo.setPrice(price + "");
		newOrderInfo.setSinglePrice(price + "");
		dishOrderList.add(newOrderInfo);
	}

	public static void subDishOrder(DishInfo dishInfo) {
		if (dishOrderList.size() == 0)
			return;
		double price = Double.parseDouble(dishInfo.getRealPrice());

		// Walking backwards keeps remove(i) from shifting any entry still to be visited, and the
		// method returns after the first match.
		for (int i = dishOrderList.size() - 1; i >= 0; i--) {
			DishOrderInfo dishOrderInfo = dishOrderList.get(i);
			if (dishOrderInfo.getDishId() != dishInfo.getId())
				continue;
			totalCount--;
			totalPriceDouble -= price;
			int count = dishOrderInfo.getCount();
			// A line at count 1 is removed instead of being kept at zero.
			if (count > 1) {
				count--;
				dishOrderInfo.setCount(count);
				double dishPrice = Double.parseDouble(dishOrderInfo.getPrice());
				dishPrice -= price;
				dishOrderInfo.setPrice(dishPrice + "");
				return;
			} else {
				dishOrderList.remove(i);
				return;
			}
		}
	}

	public static void addDishOrder(int index) {
		// index must be within the list, or get throws IndexOutOfBoundsException.
		DishOrderInfo dishOrderInfo = dishOrderList.get(index);
		if (dishOrderInfo == null)
			return;

		totalCount++;
		// Uses the unit price saved when the line was created, not the dish's current price.
		Double price = Double.parseDouble(dishOrderInfo.getSinglePrice());
		totalPriceDouble += price;
		
		int count = dishOrderInfo.getCount();
		count++;
		dishOrderInfo.setCount(count);
		Double dishPrice = Double.parseDouble(dishOrderInfo.getPrice());
		dishPrice = dishPrice+price;
		dishOrderInfo.setPrice(dishPrice + "");
		return;
	}

	public static void subDishOrder(int index) {
		if (dishOrderList.size() == 0)
			return;

		DishOrderInfo dishOrderInfo = dishOrderList.get(index);
		if (dishOrderInfo == null)
			return;
		
		totalCount--;
		Double price = Double.parseDouble(dishOrderInfo.getSinglePrice());
		totalPriceDouble -= price;
	
		
		int count = dishOrderInfo.getCount();
		if (count > 1) {
			count--;
			dishOrderInfo.setCount(count);
			Double dishPrice = Double.parseDouble(dishOrderInfo.getPrice());
			dishPrice = dishPrice-price;
			dishOrderInfo.setPrice(dishPrice + "");
			return;
		} else {
			// Removing shifts later lines down by one, so callers holding indexes must refresh
			// them.
			dishOrderList.remove(index);
			return;
		}

	}

	public static void clear() {
		totalCount = 0;
		restaurantId = -1;
		totalPriceDouble = 0;
		dishOrderList.clear();
	}

}
