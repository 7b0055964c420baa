/*
 * Holds two compile-time constants, isFBEnabled and isVkEnabled, both true.
 */
package com.prirorel.android;

public class SocialNetworkSelector
{
	public static final boolean isFBEnabled = true;
    public static final boolean isVkEnabled = true;
}
