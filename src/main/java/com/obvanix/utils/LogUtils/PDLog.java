/*
 * Static logging facade over android.util.Log that writes every message under one fixed tag with a
 * "PDLOG:" prefix. Where possible it also adds the caller's location as "[threadId:file:line]".
 * Only d() checks the static debug flag set through setIsDebug; the other levels always log. The
 * public entry points are synchronized on the class and hand off to private helpers that build the
 * text, and getFunName walks the current stack to find the calling frame.
 */
package com.obvanix.utils.LogUtils;

import android.util.Log;

/*
快速类
public static void d(Object obj)
public static void e(Exception e)
public static void e(Object obj)
public static void i(Object obj)
public static void v(Object obj)
public static void w(Object obj)
 */
public class PDLog {

	public static void setIsDebug(boolean IsDebug)
	{
		isDebug = IsDebug;
	}
	
	/**
	 * Starts false, so d() drops every message until setIsDebug(true) is called.
	 */
	private static boolean isDebug = false;
	
	private static String TAG = "com.obvanix";
	
	private static void debug(Object obj) {//调试
		String funName = getFunName();
		String logStr ;
		if(funName == null)
			logStr = obj.toString();
		else
			logStr = funName +":"+ obj.toString();
		Log.d(TAG, "PDLOG:" + logStr);
	}

	private static void error(Exception obj)//错误
	{
		try {
			// The exception is passed as the throwable argument so Log prints its stack trace; no
			// caller location is added on this path.
			Log.e(TAG, "PDLOG:", obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void error(Object obj) {
		// Unlike the other helpers, a null message is ignored here rather than passed to
		// toString().
		if (obj == null)
			return;
		try {
			String funName = getFunName();
			String logStr ;
			if(funName == null)
				logStr = obj.toString();
			else
				logStr = funName +":"+ obj.toString();
			Log.e(TAG, "PDLOG:" + logStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized static void verbose(Object obj) {//用于显示函数内部值的详细信息
		String funName = getFunName();
		String logStr ;
		if(funName == null)
			logStr = obj.toString();
		else
			logStr = funName +":"+ obj.toString();

		Log.v(TAG, "PDLOG:" + logStr);
	}

	private synchronized static void warn(Object obj) {//用于显示潜在的问题
		String funName = getFunName();
		String logStr ;
		if(funName == null)
			logStr = obj.toString();
		else
			logStr = funName +":"+ obj.toString();

		Log.w(TAG, "PDLOG:" + logStr);
	}

	public static synchronized void d(Object obj) {
		if(!isDebug)
		return;
		debug(obj);
	}

	/**
	 * Overload resolution sends any argument whose static type is Exception here, so it is logged
	 * with its stack trace instead of as toString() text.
	 */
	public static synchronized void e(Exception e) {
		error(e);
	}

	public static synchronized void e(Object obj) {
		error(obj);
	}

	public static synchronized void i(Object obj) {
		String funName = getFunName();
		String logStr ;
		if(funName == null)
			logStr = obj.toString();
		else
			logStr = funName +":"+ obj.toString();
		Log.i(TAG, "PDLOG:" + logStr);
	}

	public static synchronized void v(Object obj) {
		verbose(obj);
	}

	public static synchronized void w(Object obj) {
		warn(obj);
	}

	// 日志层次：
	// 
	// VERBOSE < DEBUG < INFO < WARN < ERROR < ASSERT
	// (低) 可视 调试 信息 警告 错误 断言 失败(高)
	// 
	// 日志TAG Java文件代码行数提取
	private static String getFunName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		
        if(sts == null) {
            return null;
        }
        
        for(StackTraceElement st : sts) {
        
            if (st.isNativeMethod()) {
                 continue;
             }
        
            if (st.getClassName().equals(Thread.class.getName())) {
                    continue;
             }
        
             if (st.getClassName().equals(PDLog.class.getName())) {
                      continue;
             }
            
            String ret = "[" + Thread.currentThread().getId() + ":" + st.getFileName() + ":" + st.getLineNumber() +"]" ;
            return  ret;
        }
        
        // Reached only if every frame was skipped; callers then log the object text without a
        // location.
        return null;
	}
}
