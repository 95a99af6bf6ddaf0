package com.oblaria;

/**
 * Marker for objects the bus delivers to: EventBus keys its handlers by subscriber, and the
 * Dispatcher finds their annotated BusMessage.Subscribe methods by reflection.
 */
public interface Subscriber {
}
