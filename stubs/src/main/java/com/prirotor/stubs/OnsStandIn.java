/*
 * Stand-in for the Aliyun ONS server: Apache RocketMQ's name server and one broker in this
 * process, on localhost, with its store in the given folder; topics are created on first send.
 * ons-client reaches it through NAMESRV_ADDR=127.0.0.1:<name server port>.
 * Usage: OnsStandIn <name server port> <broker port> <store folder>
 */
package com.prirotor.stubs;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

public class OnsStandIn {

	public static void main(String[] args) throws Exception {
		// the stock start-up sets this; without it the broker registers no topics
		System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
		int namesrvPort = Integer.parseInt(args[0]);
		int brokerPort = Integer.parseInt(args[1]);
		String store = args[2];

		NamesrvConfig namesrvConfig = new NamesrvConfig();
		namesrvConfig.setKvConfigPath(store + "/namesrv/kvConfig.json");
		namesrvConfig.setConfigStorePath(store + "/namesrv/namesrv.properties");
		NettyServerConfig namesrvNetty = new NettyServerConfig();
		namesrvNetty.setListenPort(namesrvPort);
		NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
		if (!namesrv.initialize()) {
			throw new IllegalStateException("name server did not initialize");
		}
		namesrv.start();

		BrokerConfig brokerConfig = new BrokerConfig();
		brokerConfig.setBrokerIP1("127.0.0.1");
		brokerConfig.setNamesrvAddr("127.0.0.1:" + namesrvPort);
		brokerConfig.setAutoCreateTopicEnable(true);
		NettyServerConfig brokerNetty = new NettyServerConfig();
		brokerNetty.setListenPort(brokerPort);
		MessageStoreConfig storeConfig = new MessageStoreConfig();
		storeConfig.setStorePathRootDir(store + "/broker");
		storeConfig.setStorePathCommitLog(store + "/broker/commitlog");
		storeConfig.setMappedFileSizeCommitLog(64 * 1024 * 1024);
		storeConfig.setHaListenPort(brokerPort + 1);
		BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
		if (!broker.initialize()) {
			throw new IllegalStateException("broker did not initialize");
		}
		broker.start();
	}
}
