/*
 * Runs the shared messaging tests in ONS mode, with ons.native false.
 */
package com.prirotor.base.mq;

import org.junit.BeforeClass;

public class OnsMessagingTest extends MessagingTestBase {

	@BeforeClass
	public static void startOns() {
		start(false);
	}
}
