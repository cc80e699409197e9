/*
 * Declares settings calls: an update lookup that returns String, and code and phone-number changes
 * that return int.
 */
package com.bridaren.interfaces;

public interface SettingsInterface {

	//*********************************其他**************************************
	String Update();
	
	int changeCode(String code,String newcode);
	
	int ChangePhoneNum(String phone,String code,String verificationCode);
	
	
}
