/*
 * Runtime business error carrying a message code, plus an args array in the three-argument form.
 * Each constructor also records the new instance in a per-thread slot.
 */
package com.prirotor.base.exception;

/**
* Description: 业务异常
*/

public class BusinessException extends RuntimeException
{
   /**
   * 成员变量 serialVersionUID
   */

   private static final long serialVersionUID = -1814155355569144196L;

   /**
* 成员变量 msgCode
*/
   private String msgCode;

   /**
    * 成员变量 args
    */
   private String[] args;

   public String getMsgCode() {
      return this.msgCode;
   }

   public String[] getArgs() {
      return this.args;
   }

   public String getMsgInfo() {
      return this.getMessage();
   }

   /**
    * Each constructor stores the new instance here, so the most recently built BusinessException
    * on the current thread can be read back from this slot.
    */
   public static final ThreadLocal<BusinessException> MQ_THREAD_EXCEPTION = new ThreadLocal<BusinessException>();


   public BusinessException(String msgId,String msg) {
      super(msg);
      msgCode = msgId;
      MQ_THREAD_EXCEPTION.set(this);
   }


   /**
    * Only this constructor fills args, as a one-element array holding msg; with the two-argument
    * constructor getArgs returns null.
    */
   public BusinessException(String msgId, String msg, Throwable t) {
      super(msg, t);
      args = new String[1];
      args[0] = msg;
      msgCode = msgId;
      MQ_THREAD_EXCEPTION.set(this);
   }
}
