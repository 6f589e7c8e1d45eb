/*
 * Keeps one EventBus per type name in a static map, so callers post to and subscribe on separate
 * buses by name. A bus is created on the first register for a name. Post and unregister do nothing
 * for a name that has no bus, so events posted before any register for that name are dropped.
 */
package com.baidu.androidstore.appsearch.event;

import com.baidu.androidstore.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class EventBusFactory {
	private static Map<String, EventBus> buses = new HashMap<String, EventBus>();

	/**
	 * Drops the bus from the map without unregistering its subscribers.
	 */
	public static void removeBus(String typeName) {
		if (buses.containsKey(typeName)) {
			buses.remove(typeName);
		}
	}

	public static void register(String typeName, Object subscriber) {
		Logger.debug("EventBusFactory", "register typeName:" + typeName);
		if (buses.containsKey(typeName)) {
			buses.get(typeName).register(subscriber);
		} else {
			EventBus bus = new EventBus();
			bus.register(subscriber);
			buses.put(typeName, bus);
		}
	}

	public static void unregister(String typeName, Object subscriber) {
		Logger.debug("EventBusFactory", "unregister typeName:" + typeName);
		if (buses.containsKey(typeName)) {
			buses.get(typeName).unregister(subscriber);
		}
	}

	public static void post(String typeName, Object result) {
		Logger.debug("EventBusFactory", "post typeName:" + typeName);
		if (buses.containsKey(typeName)) {
			buses.get(typeName).post(result);
		}
	}
}
