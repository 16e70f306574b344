/*
 * Holds one settable boolean, returned by isNeedExcludeMqConsumer, with no other logic.
 */
package com.prirotor.base.mq;

/**
 * 
 * 是否需要排除MQ消费者的配置<br>
 *
 */
public final class ProjectNameUtils {
	private boolean isNeed;

	public void setNeed(boolean isNeed) {
		this.isNeed = isNeed;
	}

	public boolean isNeedExcludeMqConsumer() {
		return isNeed;
	}
}
