/*
 * Declares sign-up and login operations: register, login and school return String, and the other
 * four (SMS, verification and code checks) return int.
 */
package com.bridaren.interfaces;

public interface LoginInterfaces {
	
	//0
	int sentsms(String phone);
	
	//1
	String school();
	
	//2
	String register(String name, String password, String phone, String school,String grade,String major,String code);
	
	//3
	int verify(String phone);
	
	//4
	String login(String phone, String password, String remember_me,String serial_number);
	
	//5
	int getVerificationCode(String phone,String type);
	
	//6
	int checkVerifictioncode(String code);
}
