// Stand-in for Umeng social's Log switch (third-party sign-in and share): the stand-in logs nothing.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG;
}
