package com.zalroro.sfdc.connect;

/**
 * A user interface companion of a connection model. It declares no callbacks.
 *
 * @param <T> the connection model
 */
public interface DecoratorBase<T> {
}
