/*
 * Checked exception carrying an integer error code, which the tasks' catch blocks read to choose
 * what onFailed reports.
 */
package com.baidu.androidstore.http;

public class TaskException extends Exception
{
  public int errorCode;

  public TaskException(int errorCode, String message)
  {
    super(message);
    this.errorCode = errorCode;
  }

  public TaskException(int errorCode, String message, Throwable cause)
  {
    super(message, cause);
    this.errorCode = errorCode;
  }
}
