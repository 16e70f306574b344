/*
 * Empty class whose name LogUtils uses for the scheduled-task info logger.
 */
package com.prirotor.base.util;

final class TimedTaskAopLogger {}
