package com.bridaren;

/**
 * A job post's page on the job portal of school 2, by the extras "postId" and "recruitTltie".
 */
public class PostcyDetailsActivity extends PostDetailsActivity {
	@Override
	protected String pageUrl(int postId) {
		return "http://h.jobportal.example/index.php/?g=mobile&m=cyjobnews&a=jobinfoHTML&id=" + postId;
	}
}
