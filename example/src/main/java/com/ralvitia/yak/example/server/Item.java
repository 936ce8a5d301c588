/*
 * Hibernate entity for the item rows that ItemServiceImpl queries. Its property names (id, name,
 * price, created, active, status) match the field names in ItemDataSource.
 */
package com.ralvitia.yak.example.server;

import com.ralvitia.yak.example.shared.ItemStatus;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One row of the ITEM table that items.sql creates and fills.
 */
@Entity
public class Item {
	@Id
	private Long id;
	private String name;
	private BigDecimal price;
	/**
	 * Only the date is stored; any time of day is dropped.
	 */
	@Temporal(TemporalType.DATE)
	private Date created;
	private Boolean active;
	/**
	 * Stored as the constant's name, so renaming a constant breaks the match with rows written
	 * under the old name.
	 */
	@Enumerated(EnumType.STRING)
	private ItemStatus status;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Boolean getActive() {
		return active;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
	public ItemStatus getStatus() {
		return status;
	}
	public void setStatus(ItemStatus status) {
		this.status = status;
	}
}
