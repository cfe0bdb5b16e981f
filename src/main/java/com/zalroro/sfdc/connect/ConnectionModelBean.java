package com.zalroro.sfdc.connect;

/**
 * Bean type of the JDBC connection models, named as their first type argument of
 * ConfigurableModel.
 */
public class ConnectionModelBean {
}
