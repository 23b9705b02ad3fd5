/*
 * Reads the line number and method name from the top frame of an exception's stack trace, which is
 * where that exception was created.
 */
package com.cyvaza.bbcat.utils;

public class CodeLine {

	 public static int getLineNumber(Exception e){
		 StackTraceElement[] stackElements = e.getStackTrace();
		 if(stackElements!=null&&stackElements.length!=0){
			 int lines = -1;
			 // The loop breaks on its first pass, so only index 0 is ever read; an empty trace
			 // gives -1, or "" for the method name.
			 for(int i = 0;i<stackElements.length;i++){
				 lines = stackElements[i].getLineNumber();
				 break;
			 }
			 return lines;
		 }else{
			 return -1;
		 }
	 }
	 
	 public static String getMethodName(Exception e){
		 StackTraceElement[] stackElements = e.getStackTrace();
		 if(stackElements==null) return "";
		 String methodName = "";
		 for(int i = 0;i<stackElements.length;i++){
			 methodName = stackElements[i].getMethodName();
			 break;
		 }
		 return methodName;
	 }
}
