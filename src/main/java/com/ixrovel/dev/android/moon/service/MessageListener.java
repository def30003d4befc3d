/*
 * Callback that receives a message string and a title.
 */
package com.ixrovel.dev.android.moon.service;

public interface MessageListener 
{
	void onMessage(String message);

	void setTitle(CharSequence title);
}
