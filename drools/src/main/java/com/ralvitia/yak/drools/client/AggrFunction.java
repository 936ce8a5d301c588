/*
 * Lists the four aggregation functions an Aggregation can apply.
 */
package com.ralvitia.yak.drools.client;

public enum AggrFunction {

	sum,average,min,max;
	
}
