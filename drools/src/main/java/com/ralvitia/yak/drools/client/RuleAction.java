package com.ralvitia.yak.drools.client;

/**
 * rule actions:
 *  <ul>
 *  	<li>{@link AssignConstAction} : assign a constant value</li>
 *  </ul>
 * 
 */
public interface RuleAction{

}
