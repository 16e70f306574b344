/*
 * Empty class whose name LogUtils uses for the atom-service error logger.
 */
package com.prirotor.base.util;

final class AtomServiceAopErrorLogger {}
