/*
 * Holds four strings (an oid, a fid, an address and a phone) for each of the suffixes GBXR, AXBM,
 * YSWPGG, YJTC, WPJC and LPBZ, in static fields shared by the whole process. Each setter
 * overwrites its field and each getter reads it back, so every caller sees whatever was set last.
 * Nothing is written to storage, so the values start out null and last only as long as the
 * process.
 */
package com.bradetec.kingmo.helper;

public class MapOidHelper {

  private static String oidGBXR;

	private static String oidAXBM;


  private static String fidGBXR;


  private static String fidAXBM;


  private static String addressGBXR;

  private static String addressAXBM;

	private static String phoneGBXR;

	private static String phoneAXBM;

	/**
	 * These static fields have no initializer, so all of them read as null until their setter is
	 * called.
	 */
	private static String oidYSWPGG;
	private static String oidYJTC;
	private static String oidWPJC;
	private static String oidLPBZ;
	private static String fidYSWPGG;
	private static String fidYJTC;
	private static String fidWPJC;
	private static String fidLPBZ;
	private static String addressYSWPGG;
	private static String addressYJTC;
	private static String addressWPJC;
	private static String addressLPBZ;
	private static String phoneYSWPGG;
	private static String phoneYJTC;
	private static String phoneWPJC;
	private static String phoneLPBZ;
  /**
   * Returned by getOidYJTC, getOidWPJC and getOidLPBZ in place of null. The other three oid
   * getters, and every fid, address and phone getter, return null when unset.
   */
  private static final String DEFAULT_OID = "0";


  /**
   * Unlike the YJTC, WPJC and LPBZ oid getters, this one has no fallback and returns null until
   * setOidGBXR is called.
   */
  public static String getOidGBXR() {
    return oidGBXR;
  }

  public static void setOidGBXR(String oidGBXR) {
    MapOidHelper.oidGBXR = oidGBXR;
  }

  public static String getOidAXBM() {
        return oidAXBM;
    }

    public static void setOidAXBM(String oidAXBM) {
        MapOidHelper.oidAXBM = oidAXBM;
    }
  public static String getFidGBXR() {
    return fidGBXR;
  }

  public static void setFidGBXR(String fidGBXR) {
    MapOidHelper.fidGBXR = fidGBXR;
  }

  public static String getFidAXBM() {
        return fidAXBM;
    }

    public static void setFidAXBM(String fidAXBM) {
        MapOidHelper.fidAXBM = fidAXBM;
    }

  public static String getAddressGBXR() {
    return addressGBXR;
  }

  public static void setAddressGBXR(String addressGBXR) {
    MapOidHelper.addressGBXR = addressGBXR;
  }

  public static String getAddressAXBM() {
        return addressAXBM;
    }

    public static void setAddressAXBM(String addressAXBM) {
        MapOidHelper.addressAXBM = addressAXBM;
    }
    public static String getPhoneGBXR() {
        return phoneGBXR;
    }

    public static void setPhoneGBXR(String phoneGBXR) {
        MapOidHelper.phoneGBXR = phoneGBXR;
    }

  public static String getPhoneAXBM() {
    return phoneAXBM;
  }

  public static void setPhoneAXBM(String phoneAXBM) {
    MapOidHelper.phoneAXBM = phoneAXBM;
  }


	/**
	 * Like the GBXR and AXBM oid getters, this returns the raw field, null included.
	 */
	public static String getOidYSWPGG() {
		return oidYSWPGG;
	}

	public static void setOidYSWPGG(String oidYSWPGG) {
		MapOidHelper.oidYSWPGG = oidYSWPGG;
	}


	/**
	 * Example: before any setOidYJTC call, or after setOidYJTC(null), this returns "0"; after
	 * setOidYJTC("12") it returns "12".
	 */
	public static String getOidYJTC() {
		return oidYJTC != null ? oidYJTC : DEFAULT_OID;
	}

	/**
	 * Storing null does not make readers see null: getOidYJTC then reports DEFAULT_OID again. The
	 * WPJC and LPBZ oid setters behave the same way.
	 */
	public static void setOidYJTC(String oidYJTC) {
		MapOidHelper.oidYJTC = oidYJTC;
	}

	public static String getOidWPJC() {
		return oidWPJC != null ? oidWPJC : DEFAULT_OID;
	}

	public static void setOidWPJC(String oidWPJC) {
		MapOidHelper.oidWPJC = oidWPJC;
	}

	public static String getOidLPBZ() {
		return oidLPBZ != null ? oidLPBZ : DEFAULT_OID;
	}

	public static void setOidLPBZ(String oidLPBZ) {
		MapOidHelper.oidLPBZ = oidLPBZ;
	}

	/**
	 * The fid, address and phone getters for every suffix apply no default and return exactly what
	 * was last stored.
	 */
	public static String getFidYSWPGG() {
		return fidYSWPGG;
	}

	public static void setFidYSWPGG(String fidYSWPGG) {
		MapOidHelper.fidYSWPGG = fidYSWPGG;
	}

	public static String getFidYJTC() {
		return fidYJTC;
	}

	public static void setFidYJTC(String fidYJTC) {
		MapOidHelper.fidYJTC = fidYJTC;
	}

	public static String getFidWPJC() {
		return fidWPJC;
	}

	public static void setFidWPJC(String fidWPJC) {
		MapOidHelper.fidWPJC = fidWPJC;
	}

	public static String getFidLPBZ() {
		return fidLPBZ;
	}

	public static void setFidLPBZ(String fidLPBZ) {
		MapOidHelper.fidLPBZ = fidLPBZ;
	}

	public static String getAddressYSWPGG() {
		return addressYSWPGG;
	}

	public static void setAddressYSWPGG(String addressYSWPGG) {
		MapOidHelper.addressYSWPGG = addressYSWPGG;
	}

	public static String getAddressYJTC() {
		return addressYJTC;
	}

	public static void setAddressYJTC(String addressYJTC) {
		MapOidHelper.addressYJTC = addressYJTC;
	}

	public static String getAddressWPJC() {
		return addressWPJC;
	}

	public static void setAddressWPJC(String addressWPJC) {
		MapOidHelper.addressWPJC = addressWPJC;
	}

	public static String getAddressLPBZ() {
		return addressLPBZ;
	}

	public static void setAddressLPBZ(String addressLPBZ) {
		MapOidHelper.addressLPBZ = addressLPBZ;
	}

	public static String getPhoneYSWPGG() {
		return phoneYSWPGG;
	}

	public static void setPhoneYSWPGG(String phoneYSWPGG) {
		MapOidHelper.phoneYSWPGG = phoneYSWPGG;
	}



	public static String getPhoneYJTC() {
		return phoneYJTC;
	}

	public static void setPhoneYJTC(String phoneYJTC) {
		MapOidHelper.phoneYJTC = phoneYJTC;
	}

	public static String getPhoneWPJC() {
		return phoneWPJC;
	}

	public static void setPhoneWPJC(String phoneWPJC) {
		MapOidHelper.phoneWPJC = phoneWPJC;
	}

	public static String getPhoneLPBZ() {
		return phoneLPBZ;
	}

	public static void setPhoneLPBZ(String phoneLPBZ) {
		MapOidHelper.phoneLPBZ = phoneLPBZ;
	}
}
