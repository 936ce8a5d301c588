/*
 * Configures a string column and builds its form item from flags set through fluent calls.
 * doCreateFormItem picks one kind in a fixed order: text area, then password, then card number,
 * then date, else a plain text field. Only the text area and plain text field get a byte-count
 * limit from length. The date kind adds a range validator and a picker icon that opens a floating
 * date chooser.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.ralvitia.yak.gwt.client.util.StringUtils;
import com.ralvitia.yak.gwt.client.validator.ByteCountValidator;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.ClickMaskMode;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.DateChooser;
import com.smartgwt.client.widgets.events.DataChangedEvent;
import com.smartgwt.client.widgets.events.DataChangedHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.Date;

public class TextColumnHelper extends ColumnHelper<String, TextColumnHelper> {

    /**
     * The as* flags may all be set at once; the branch order in doCreateFormItem decides which one
     * wins.
     */
    private boolean asDate = false;

    /**
     * Date bounds passed as strings to the date validator; either may be null.
     */
    private String minValue, maxValue;

    private boolean asCardNumber = false;

    private boolean asTextArea = false;

    private boolean asPassword = false;

    private boolean showHintInField = true;

    /**
     * Public, mutable and shared by every instance; it is read each time a form item with a length
     * limit is built, so a change affects only items built after it.
     */
    public static String TEXT_ENCODING = "gbk";

    public TextColumnHelper(String name, String title, Integer length) {
        super(name, title, length);
    }

    public TextColumnHelper asDate() {
        asDate = true;
        return this;
    }

    public TextColumnHelper asCardNumber() {
        asCardNumber = true;
        return this;
    }

    /**
     * Adds an empty-key entry with a dashed label, and sets it as the default only when none was
     * given.
     */
    public TextColumnHelper addUnselectedItem() {
        addItem("", "---------");
        if (defaultValue == null) {
            defaultValue = "";
        }

        return this;
    }

    @Override
    protected void doSetupLabel(StaticTextItem item) {

    }

    @Override
    protected void doSetupListGridField(ListGridField field) {

    }

    @Override
    protected FormItem doCreateFormItem() {
        // Checked first, so a text area also set as a password or date still becomes a text area.
        if (asTextArea) {
            if (length != null) {
                // The limit counts encoded bytes, not characters, so wide characters use up more
                // of the length.
                validators(new ByteCountValidator(length, TEXT_ENCODING));
            }

            final TextAreaItem item = new TextAreaItem();
            item.setTitleVAlign(VerticalAlignment.TOP);
            return item;
        } else if (asPassword) {
            return new PasswordItem();
        } else if (asCardNumber) {
            final TextItem item = new TextItem();
            // Sixteen digits in four groups of four; each # takes one digit.
            item.setMask("#### #### #### ####");
            item.setMaskOverwriteMode(true);
            item.setMaskPromptChar(" ");
            // Literal spaces from the mask are left out of the stored value, so only the digits
            // are saved.
            item.setMaskSaveLiterals(false);

            return item;
        } else if (asDate) {
            final TextItem item = new TextItem();
            // Password, card and date items get no byte-count validator even when length is set.
            validators(new DateValidator(minValue, maxValue));

            final PickerIcon pi = new PickerIcon(PickerIcon.DATE,
                    new FormItemClickHandler() {
                        public void onFormItemClick(FormItemIconClickEvent event) {
                            Date date = null;
                            try {
                                // A null or unparseable field value throws here, and the chooser
                                // then opens on the current date.
                                date = DATE_FORMAT.parse((String) item.getValue());
                            } catch (Exception e) {
                                date = new Date();
                            }

                            final DateChooser dc = new DateChooser();
                            // Places the chooser just to the right of the field, level with its
                            // top.
                            dc.setLeft(item.getPageLeft() + item.getWidth());
                            dc.setTop(item.getPageTop());
                            dc.setData(date);
                            dc.addDataChangedHandler(new DataChangedHandler() {
                                public void onDataChanged(DataChangedEvent event) {
                                    // Writes the picked date as formatted text and closes the
                                    // chooser in one step.
                                    item.setValue(DATE_FORMAT.format(dc.getData()));
                                    dc.destroy();
                                }
                            });
                            // A click outside the chooser removes the mask and destroys the
                            // chooser without changing the value.
                            dc.showClickMask(new Function() {
                                public void execute() {
                                    dc.destroy();
                                }

                            }, ClickMaskMode.SOFT, null);
                            dc.show();
                            dc.bringToFront();
                        }
                    });

            item.setIcons(new FormItemIcon[] { pi });

            return item;
        }

        if (length != null) {
            validators(new ByteCountValidator(length, TEXT_ENCODING));
        }

        final TextItem item = new TextItem();
        // The in-field hint setting applies only when a hint exists and is not shown as an icon.
        if (!StringUtils.isBlank(hint) && !showHintIcon) {
            item.setShowHintInField(showHintInField);
        }

        return item;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public TextColumnHelper asTextArea() {
        this.asTextArea = true;
        return this;
    }

    public TextColumnHelper asPassword() {
        this.asPassword = true;
        return this;
    }

    @Override
    protected DataSourceField doCreateDataSourceField() {
        return new DataSourceTextField();
    }

    /**
     * Default is true; it matters only under the conditions checked in doCreateFormItem.
     */
    public TextColumnHelper showHintInField(boolean showHintInField) {
        this.showHintInField = showHintInField;
        return this;
    }

}
