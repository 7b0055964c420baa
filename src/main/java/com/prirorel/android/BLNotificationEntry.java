/*
 * Plain record for one scheduled local notification, with a check that compares its content
 * fields.
 */
package com.prirorel.android;

final class BLNotificationEntry
{
	public int mID;
	public String mMessage;
	public long mFireTime;
	public String mTitle;
	public String mSoundID;
	public int mGroupID;
	public int mImportance;

	/**
	 * Compares every field except mID, and the caller matches ids separately.
	 */
	public boolean IsEqualTo(String message, String title, String sound, long timestamp, int groupID, int importance)
	{
		return mMessage.equals(message) &&
				mTitle.equals(title) &&
				mSoundID.equals(sound) &&
				mFireTime == timestamp &&
				mGroupID == groupID &&
				mImportance == importance;
	}
}
