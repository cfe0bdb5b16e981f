/*
 * Marker type binding DecoratorBase to IJDBCConnectionModel; it adds no members.
 */
package com.zalroro.sfdc.connect;

public interface IJDBCConnectionModelDecorator extends DecoratorBase<IJDBCConnectionModel> {

}
