/*
 * Result tree: the top level holds a status and a Result, which in turn holds a formatted address,
 * an AddressComponent and a Poi list. Only result, addressComponent, pois, city and district have
 * getters. The fields status, formatted_address, province, street and street_number are stored but
 * not exposed.
 */
package com.bradetec.kingmo.bean.geocoder;

import java.util.List;

/**
 * 百度逆地理编码(geocoder v2)返回结果
 */
public class GeoCoder {

    private int status;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String formatted_address;
        private AddressComponent addressComponent;
        private List<Poi> pois;

        public AddressComponent getAddressComponent() {
            return addressComponent;
        }

        public List<Poi> getPois() {
            return pois;
        }
    }

    public static class AddressComponent {

        private String province;
        private String city;
        private String district;
        private String street;
        private String street_number;

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }
    }
}
