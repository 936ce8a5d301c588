package com.ralvitia.yak.example.shared;

/**
 * An item's state; kept in the shared package so GWT-RPC carries it to the client.
 */
public enum ItemStatus {
	DRAFT, ACTIVE, RETIRED
}
