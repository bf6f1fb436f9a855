/*
 * Static user id, name and token; RegisterTask reads the id and token for its request.
 */
package com.norlerio.gamecenter.funcs;

public class User {
	public static String UserID;
	public static String UserName;
	public static String Token;
}
