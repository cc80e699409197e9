package com.bridaren;

/**
 * A news item of the news tab ("id" extra), whose page is on the news host.
 */
public class InfonewsDetailActivity extends InfoDetailActivity {

	@Override
	protected String pageUrl() {
		return "http://h.campus-news.example/index.php/?g=mobile&m=news&a=newsinfoHTML&id=" + id;
	}
}
