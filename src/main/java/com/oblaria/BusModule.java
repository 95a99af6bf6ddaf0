package com.oblaria;

/**
 * Interface that allows the bus to discover and manage messages using annotated methods.
 * <p/>
 * Container can have several modules.
 */
public interface BusModule extends Subscriber {

}
