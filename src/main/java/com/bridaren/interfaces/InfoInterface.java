/*
 * Declares the info operations: list and detail lookups return String, while reply, re-reply and
 * collect actions return int.
 */
package com.bridaren.interfaces;

public interface InfoInterface{

	//1
	String InfoList();
	
	//2
	String InfoDetails(String asid);
	
	//3
	String InfoAllReply(String as_id,int reply_id);  //reply_id
	
	//4
	int InfoAddReply(String as_id,String content);
	
	//5
	int InfoReReply(String as_id,String reply_id,String content);  //reply_id reply_content
	
	//6
	int InfoCollect(String asid);
}
