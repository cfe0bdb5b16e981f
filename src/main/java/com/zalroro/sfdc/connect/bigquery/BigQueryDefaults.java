/*
 * Declares an empty class with no members or behavior.
 */
package com.zalroro.sfdc.connect.bigquery;

public class BigQueryDefaults 
{
}
