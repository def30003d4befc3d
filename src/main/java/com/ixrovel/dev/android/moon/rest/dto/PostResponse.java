/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.ixrovel.dev.android.moon.rest.dto;

public class PostResponse 
{
}
