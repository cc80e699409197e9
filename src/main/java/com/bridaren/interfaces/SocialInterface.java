/*
 * Declares social-profile operations: listing users, personal info, majors and class; changing
 * sex, grade year, school, major, name and signature; uploading head and top images as File;
 * follows and favourites; posting talks or images with File arrays; adding friends and looking up
 * organization members. Queries return String and changes return int. addImages is the only method
 * declared to throw Exception.
 */
package com.bridaren.interfaces;

import java.io.File;

public interface SocialInterface {

	//***************************个人信息*********************
	//1
	String SocialList();
	//2
	String PersoInfo(String user_id);
	//3
	String MajorList();
	//4
	String MyClass();

	
	//*********************************修改*********************
	//5
	int UserSex(int sex);
	//6
	int GradeYear(String grade_year);
	//7
	int SchoolInfo(String school_id);
	//8
	int Major(String major_id);
	//9
	int UserName(String name);
	//10
	int PersonSign(String sign);
	
	//*********************************图片*************************
	//11
	int HeadImage(File HeadImage);
	//12
	int TopImage(File TopImage);
	
	
	//*********************************收藏和关注************************
	//13
	String MyFollow();
	
	//14
	int AddFollow(String user_id);
	
	//15
	String Myfav();
	//*********************************动态和收藏************************
	//16
	int addTalks(String note,File[] imgs);
	
	//17
	int addImages(File[] imgs,String topic_id,String note) throws Exception;
	
	//*********************************点赞和留言********************************
	//18
	int addFriend(int user_id);
	
	//19
	String OrgMember(String users);

	
}
