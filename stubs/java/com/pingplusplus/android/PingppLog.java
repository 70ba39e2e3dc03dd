// Stand-in for Ping++ (com.pingplusplus.android): the log switch the payment stand-in reads.
package com.pingplusplus.android;

public class PingppLog {
	public static boolean DEBUG = false;
}
