/*
 * Forms a linked chain of loggers; every link receives every message and writes only those at or
 * above its own threshold.
 */
package com.igaworks.commerce.util;

public abstract class ChainLogger {
	public static int INFO = 1;
	public static int DEBUG = 2;
	public static int ERROR = 3;

	protected ChainLogger next;
	protected int level;

	public void setNext(ChainLogger nextLogger){
		next = nextLogger;
	}

	public void log(int level, String message){
		if(this.level <= level){
			write(message);
		}

		if(next !=null){
			next.log(level, message);
		}
	}

	protected abstract void write(String message);
}
