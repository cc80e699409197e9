package com.bridaren;

public final class BuildConfig {

	public final static boolean DEBUG = false;

}
