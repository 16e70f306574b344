/*
 * Finds a method by name alone, walking from the object's class up through its superclasses; for
 * an overloaded name it returns whichever overload getDeclaredMethods lists first.
 */
package com.prirotor.common.util;

import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionUtils {

	/**
	 * 取对象所属类或其父类中声明的指定名称的方法，并设为可访问；没有则返回null
	 */
	public static Method getDeclaredMethod(Object object, String methodName) {
		for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			for (Method method : clazz.getDeclaredMethods()) {
				if (method.getName().equals(methodName)) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		return null;
	}
}
