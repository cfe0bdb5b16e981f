package com.renrazo.copystormdatabase.querytool;

/**
 * Options of a query run. The runner has none to set yet.
 */
public class QueryOptions {
}
