package com.bridaren;

/**
 * The web page screen that its callers start with a title ("text" extra) beside the "newsUrl".
 */
public class WebLoadUrlt extends WebLoadUrl {
}
