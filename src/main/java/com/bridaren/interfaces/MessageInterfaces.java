/*
 * Declares notification operations: listing, details, replies, collecting, searching, adding
 * replies and deleting. The two notificationsList overloads differ only in the type argument, and
 * so do the two notificationAddReply overloads.
 */
package com.bridaren.interfaces;

public interface MessageInterfaces {

	//1
	String notificationsList(int type);
	
	//2
	String notificationsList();
	
	//3
	String notificationDetails(String id);
	
	//4
	String notificationAllReply(String id);
	
	//5
	int notificationCollect(String id);
	
	//6
	String notificationSearch(String keyword);
	
	//7
	int notificationAddReply(String positioning_code,int type,String content);
	
	//8
	int notificationAddReply(String positioning_code,String content);
	
	//9
	int notificationDelete(String typeno);
}
