/*
 * Hibernate entity of five properties, used as the data behind the server fetch tests. Mapping
 * annotations sit on the fields, so persistence reads the fields directly while the getters serve
 * the transformers and test code.
 */
package com.ralvitia.yak.gwt.server;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Test entity of the server fetch tests. */
@Entity
public class Item {
	public enum Status {
		OPEN, CLOSED
	}

	@Id
	private Long id;
	private String name;
	private BigDecimal price;
	private Integer qty;
	/**
	 * Stores the time of day as well as the date, which the date-time filter tests depend on.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date created;
	@Enumerated(EnumType.STRING)
	private Status status;

	public Item() {
	}

	public Item(long id, String name, String price, Integer qty, Date created, Status status) {
		this.id = id;
		this.name = name;
		// Parsing the price from text keeps its scale, so "1.50" is stored and later printed as
		// 1.50.
		this.price = new BigDecimal(price);
		this.qty = qty;
		this.created = created;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public Integer getQty() {
		return qty;
	}
}
