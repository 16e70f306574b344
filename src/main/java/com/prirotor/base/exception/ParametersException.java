/*
 * Input-validation failure: fixed code "7777" and a prefixed message.
 */
package com.prirotor.base.exception;

/**
 * 入参校验异常
 */
public class ParametersException extends ResourceException
{

   private static final long serialVersionUID = -1L;

   public ParametersException(String msg)
   {
      // Routes through the two-argument ResourceException constructor, so it also lands in
      // ResourceException.MQ_THREAD_EXCEPTION with null args.
      super("7777", "入参校验失败: " + msg);
   }
}
