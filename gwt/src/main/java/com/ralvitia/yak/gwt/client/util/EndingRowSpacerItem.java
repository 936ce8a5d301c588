/*
 * Row spacer with startRow turned off, so it does not begin a new form row.
 */
package com.ralvitia.yak.gwt.client.util;

import com.smartgwt.client.widgets.form.fields.RowSpacerItem;

public class EndingRowSpacerItem extends RowSpacerItem {

	public EndingRowSpacerItem() {
		super();
		setStartRow(false);
	}
}
