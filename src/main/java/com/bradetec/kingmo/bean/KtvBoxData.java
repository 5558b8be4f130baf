/*
 * Lists boxes. Each BoxsBean has an id, name, status code and a list of PriceBean name and price
 * pairs, with prices as strings. The outer class is not Serializable while both nested classes
 * are, so a single box can go through Java serialization but the wrapper cannot.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class KtvBoxData {

	private List<BoxsBean> boxs;

	public List<BoxsBean> getBoxs() {
		return boxs;
	}

	public static class BoxsBean implements Serializable {
		private int id;
		private String name;
		private int status;
		private List<PriceBean> price;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getStatus() {
			return status;
		}

		public List<PriceBean> getPrice() {
			return price;
		}

		public static class PriceBean implements Serializable {
			private String name;
			private String carolPrice;

			public String getName() {
				return name;
			}

			public String getCarolPrice() {
				return carolPrice;
			}
		}
	}
}
