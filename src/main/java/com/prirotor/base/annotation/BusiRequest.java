/*
 * Declares a field annotation that is kept at runtime so reflection can read it; it carries a key
 * and a description, and an unset key reads as "000000" and an unset description as "SUCCESS".
 */
package com.prirotor.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Business系统请求注解
 * @Target注解就是这个作用。它主要用来说明注解的使用范围
 * ElementType.TYPE能修饰类、接口或枚举类型
 * ElementType.FIELD能修饰成员变量
 * ElementType.METHOD 能修饰方法
 * ElementType.PARAMETER能修饰参数
 * ElementType.CONSTRUCTOR 能修饰构造器
 * ElementType.LOCAL_VARIABLE 能修饰局部变量
 * @Documented说明这个注解应该被 javadoc记录，默认情况下javadoc是不包括注解的。
 */
@Target({ElementType.FIELD})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface BusiRequest {
	public String key() default "000000";
    public String desc() default "SUCCESS";
}
