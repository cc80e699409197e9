/*
 * Declares operations on the user's own messages: a count, four comment listings keyed by an int
 * type, replies to info, message and friend-circle comments, deleting those replies, and down and
 * like actions on an id. Every listing returns String, and every write action returns int.
 */
package com.bridaren.interfaces;

public interface MyMessageInterfaces {
	
	//1
	String messagesCount();
	
	//2
	String notificationsComment(int type);
	
	//3
	String newsComment(int type);
	
	//4
	String talkDetailsComment(int type);
	
	//5
	String friendCircleComment(int type);

	
	//6  下面是回复留言
	int myInfoAddReply(int id,int come_form,int pid,String Content);
	
	//7
	int myMessageAddReply(int id,String Content);
	
	//8
	int friendCircleAddReply(int id,int pid,int come_form,String Content);
	
	//9
	int friendCircleAddReply(int id,String Content);
	
	
	
	//10  删除反馈
	int deleteInfoReply(int id);
	
	//11
	int deleteMessageReply(int id);

	//12
	int deleteFriendCircleReply(int id);

	//13   向下按钮
	int down(int id);
	
	//14  赞按钮
	int like(int id);
	
}
