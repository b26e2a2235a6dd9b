package com.velberio.bliss_norvorix;

public class RegId {
 private static String registration_id;

/**
 * @param registration_id the registration_id to set
 */
public void setRegistration_id(String registration_id) {
	RegId.registration_id = registration_id;
}

/**
 * @return the registration_id
 */
public String getRegistration_id() {
	return registration_id;
}


}
