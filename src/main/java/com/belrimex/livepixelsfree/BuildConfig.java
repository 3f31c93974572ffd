package com.belrimex.livepixelsfree;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
