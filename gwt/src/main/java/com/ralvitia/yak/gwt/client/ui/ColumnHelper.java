/*
 * Collects the settings of one data column through chained setters and turns them into SmartGWT
 * form items, data source fields and list or tree grid fields, so one definition feeds forms, data
 * sources and grids alike. Subclasses choose the concrete widget and field types through the four
 * abstract hooks, which the create and setup methods call before applying the shared settings.
 * Each setter returns the object cast to SELF, so chains keep the subclass type. The create
 * methods read the settings when they run, so every setter meant to apply must be called first.
 */
package com.ralvitia.yak.gwt.client.ui;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.StaticTextItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.form.fields.events.IconClickEvent;
import com.smartgwt.client.widgets.form.fields.events.IconClickHandler;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.tree.TreeGridField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ColumnHelper<DATA_TYPE extends Serializable, SELF> {

    /**
     * Shared year-month-day pattern; DateValidator parses values and bounds with it.
     */
    public static final DateTimeFormat DATE_FORMAT = DateTimeFormat.getFormat("yyyyMMdd");

    protected String name;
    protected String title;
    /**
     * Null means no length is set on items or fields.
     */
    protected Integer length;

    private boolean readOnly = false;
    private boolean required = false;
    private boolean asLabel = false;
    private boolean primaryKey = false;
    private String primaryKeyField = null;
    private Object rootValue;
    /**
     * Extra value-label pairs placed ahead of the domain entries; read only when a domain exists.
     */
    private LinkedHashMap<DATA_TYPE, String> addedItems;
    private boolean valueWithinLabel = true;		// 标签中包含域值
    protected DATA_TYPE defaultValue;
    private List<PickerIcon> pickerIcons;

    private boolean startRow = false;
    private boolean endRow = false;
    private int colSpan = 1;
    private int rowSpan = 1;

    /**
     * Value map sources in priority order: this string list, then the map below, then the domain
     * unless withoutDomain was called.
     */
    private String[] valueMapStrings;
    private LinkedHashMap<DATA_TYPE, String> valueMap;
    private boolean withoutDomain = false;

    private boolean showTitle = true;

    private Alignment align;
    protected String hint;
    protected boolean showHintIcon = true;	// if set to true, hint tip is shown as an icon
    
    private List<Validator> validators;

    private boolean hidden = false;
    /**
     * Wherever both are set, the integer width takes precedence over the string width.
     */
    private String strWidth = null;
    private Integer iWidth = null;

    protected ColumnHelper(String name, String title, Integer length) {
        this.name = name;
        this.title = title;
        this.length = length;
    }

    protected abstract void doSetupLabel(StaticTextItem item);

    protected abstract FormItem doCreateFormItem();

    protected abstract DataSourceField doCreateDataSourceField();

    protected abstract void doSetupListGridField(ListGridField field);


    /**
     * With asLabel the item is a read-only StaticTextItem set up by doSetupLabel; otherwise the
     * subclass creates the editor. The hook runs before setupFormItem, so validators a hook
     * registers are included when setupFormItem copies the list.
     */
    public final FormItem createFormItem() {
        FormItem item;

        if (asLabel) {
            item = new StaticTextItem();
            doSetupLabel((StaticTextItem) item);
        } else {
            item = doCreateFormItem();
        }

        setupFormItem(item);
        return item;
    }

    /**
     * This and the two factories below build a fixed item type and skip both doCreateFormItem and
     * asLabel, so setup done in that subclass hook is not applied. The title sits at the top of
     * the taller text area.
     */
    public TextAreaItem createTextAreaItem() {
        TextAreaItem textAreaItem = new TextAreaItem();
        textAreaItem.setTitleVAlign(VerticalAlignment.TOP);

        this.setupFormItem(textAreaItem);
        return textAreaItem;
    }

    public SelectItem createSelectItem() {
        SelectItem si = new SelectItem();
        this.setupFormItem(si);
        return si;
    }

    public ComboBoxItem createComboBoxItem() {
        ComboBoxItem cbi = new ComboBoxItem();
        this.setupFormItem(cbi);
        return cbi;
    }    
    
    /**
     * Applies the shared settings to any item, including items built outside this class. readOnly
     * maps to a disabled item and hidden to an invisible one.
     */
    public void setupFormItem(FormItem item) {
        if (name != null) {
            item.setName(name);
        }
        item.setTitle(title);

        if (length != null) {
            item.setAttribute("length", length);
        }

        item.setRequired(required);
        item.setDisabled(readOnly);
        item.setStartRow(startRow);
        item.setEndRow(endRow);

        item.setRowSpan(rowSpan);
        item.setColSpan(colSpan);

        item.setVisible(!hidden);
        item.setShowTitle(showTitle);

        // An integer width from width(int) wins even over the "*" that colSpan stores.
        if (iWidth != null) {
            item.setWidth(iWidth);
        } else if (strWidth != null) {
            item.setWidth(strWidth);
        }

        // A StaticTextItem only shows its value, so validators are not attached to it.
        if (!(item instanceof StaticTextItem) && validators != null && !validators.isEmpty()) {
            item.setValidators(validators.toArray(new Validator[validators.size()]));
        }

        if (pickerIcons != null) {
            item.setIcons(pickerIcons.toArray(new PickerIcon[pickerIcons.size()]));
        }

        if (defaultValue != null) {
            item.setAttribute("defaultValue", defaultValue);
        }

        // The hint appears either as a help icon that opens a dialog with the text when clicked,
        // or as inline hint text.
        if (hint != null) {
            if (showHintIcon) {
                FormItemIcon icon = new FormItemIcon();
                icon.setSrc("[SKIN]/actions/help.png");
                item.setIcons(icon);

                item.addIconClickHandler(new IconClickHandler() {
                    public void onIconClick(IconClickEvent event) {
                        SC.say(hint);
                    }
                });
            } else {
                item.setHint(hint);
            }
        }
        
        // If both value map forms were set and assertions are off, the string list wins.
        if (valueMapStrings != null) {
            assert valueMap == null : "only one of valueMap(String ...) and valueMap(Map) can be assigned";
            item.setValueMap(valueMapStrings);
        } else {
            LinkedHashMap<DATA_TYPE, String> map = valueMap;
            // The domain is consulted only when no explicit map exists and withoutDomain was not
            // called.
            if (map == null && !withoutDomain) {
                map = getDomainValueMap();
            }

            if (map != null) {
                item.setValueMap(map);
            }
        }
    }

    /**
     * The subclass picks the data source field type; the shared settings are applied to it
     * afterwards.
     */
    public DataSourceField createField() {
        DataSourceField field = doCreateDataSourceField();
        setupDataSourceField(field);
        return field;
    }

    public ListGridField createLGField() {
        ListGridField field = new ListGridField();
        setupListGridField(field);
        return field;
    }

    /**
     * TreeGridField extends ListGridField, so the list grid setup applies unchanged.
     */
    public TreeGridField createTGField() {
        TreeGridField field = new TreeGridField();
        setupListGridField(field);
        return field;
    }    
    
    /**
     * Unlike setupFormItem, this sets primary key, foreign key and root value, and leaves out
     * width, validators, hint and layout settings.
     */
    public void setupDataSourceField(DataSourceField field) {
        if (name != null) {
            field.setName(name);
        }
        field.setTitle(title);
        if (length != null) {
            field.setLength(length);
        }

        field.setRequired(required);
        field.setPrimaryKey(primaryKey);
        field.setHidden(hidden);
        if (primaryKeyField != null) {
            field.setForeignKey(primaryKeyField);
        }
        field.setRootValue(rootValue);
        
        if (valueMapStrings != null) {
            assert valueMap == null : "only one of valueMap(String ...) and valueMap(Map) can be assigned";
            field.setValueMap(valueMapStrings);
        } else {
            LinkedHashMap<DATA_TYPE, String> map = valueMap;
            if (map == null && !withoutDomain) {
                map = getDomainValueMap();
            }

            if (map != null) {
                field.setValueMap(map);
            }
        }        
    }
    
    /**
     * The subclass hook runs first, so the shared settings below take precedence over its choices
     * (an explicit align over its alignment, for instance), and validators it registers are
     * included in the array copied further down.
     */
    public void setupListGridField(ListGridField field) {
        doSetupListGridField(field);
        
        if (name != null) {
            field.setName(name);
        }
        field.setTitle(title);
        field.setRequired(required);
        field.setHidden(hidden);
        
        if (iWidth != null) {
            field.setWidth(iWidth);
        } else if (strWidth != null) {
            field.setWidth(strWidth);
        }

        if (align != null) {
            field.setAlign(align);
        }
        
        if (validators != null && !validators.isEmpty()) {
            field.setValidators(validators.toArray(new Validator[validators.size()]));
        }
        
        if (valueMapStrings != null) {
            assert valueMap == null : "only one of valueMap(String ...) and valueMap(Map) can be assigned";
            field.setValueMap(valueMapStrings);
        } else {
            LinkedHashMap<DATA_TYPE, String> map = valueMap;
            if (map == null && !withoutDomain) {
                map = getDomainValueMap();
            }

            if (map != null) {
                field.setValueMap(map);
            }
        }        
    }

    /**
     * Returns null when there is no domain, so addedItems are then ignored. Added items go in
     * first; a domain entry with the same key replaces that label but keeps the added item's
     * position. Example: addItem(0, "none") with a domain holding 1 and 2 gives the order 0, 1, 2.
     */
    private LinkedHashMap<DATA_TYPE, String> getDomainValueMap() {
        DomainClientSupport<DATA_TYPE> ds = getDomain();
        if (ds != null) {
        	LinkedHashMap<DATA_TYPE, String> map;
            if (addedItems == null) {
                map = ds.asLinkedHashMap(valueWithinLabel);
            } else {
                map = new LinkedHashMap<DATA_TYPE, String>(addedItems);
                map.putAll(ds.asLinkedHashMap(valueWithinLabel));
            }

            return map;
        }

        return null;
    }

    /**
     * Unchecked cast of the raw attribute; subclasses whose stored form differs from DATA_TYPE
     * override it.
     */
    public DATA_TYPE fromRecord(Record record) {
        return (DATA_TYPE) record.getAttributeAsObject(name);
    }

    /**
     * Returns null here, so no domain map is used unless a subclass overrides this.
     */
    public DomainClientSupport<DATA_TYPE> getDomain() {
        return null;
    }

    /**
     * Appends to the list, so repeated calls accumulate rather than replace.
     */
    public SELF validators(Validator... validators) {
        if (this.validators == null) {
            this.validators = new ArrayList<Validator>();
        }

        for (Validator validator : validators) {
            this.validators.add(validator);
        }

        return (SELF) this;
    }

    public SELF noValueInLabel() {
        this.valueWithinLabel = false;
        return (SELF) this;
    }

    public SELF startRow(boolean startRow) {
        this.startRow = startRow;
        return (SELF) this;
    }

    public SELF endRow(boolean endRow) {
        this.endRow = endRow;
        return (SELF) this;
    }

    /**
     * A span above one also sets the string width to "*"; an integer width still overrides it, and
     * a later width(String) replaces it.
     */
    public SELF colSpan(int colSpan) {
        this.colSpan = colSpan;

        if (colSpan > 1) {
            strWidth = "*";
        }

        return (SELF) this;
    }

    public SELF rowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
        return (SELF) this;
    }

    public SELF withoutDomain() {
        this.withoutDomain = true;
        return (SELF) this;
    }

    /**
     * 值不能为null
     */
    public SELF addItem(DATA_TYPE value, String label) {
        if (addedItems == null) {
            addedItems = new LinkedHashMap<DATA_TYPE, String>();
        }

        assert value != null : "value cannot be null";

        // A repeated value replaces its label and keeps its first position.
        addedItems.put(value, label);
        return (SELF) this;
    }

    public SELF defaultValue(DATA_TYPE defaultValue) {
        this.defaultValue = defaultValue;
        return (SELF) this;
    }

    public SELF hidden() {
        hidden = true;
        return (SELF) this;
    }

    /**
     * Adds a clear icon that empties the item's value when clicked.
     */
    public SELF addClearPicker() {
        return addPicker(new PickerIcon(PickerIcon.CLEAR, new FormItemClickHandler() {
            public void onFormItemClick(FormItemIconClickEvent event) {
                event.getItem().clearValue();
            }
        }));
    }

    public SELF addPicker(PickerIcon icon) {
        if (pickerIcons == null) {
            pickerIcons = new ArrayList<PickerIcon>();
        }

        pickerIcons.add(icon);
        return (SELF) this;
    }

    public SELF width(int width) {
        iWidth = width;
        return (SELF) this;
    }

    public SELF width(String width) {
        strWidth = width;
        return (SELF) this;
    }

    /**
     * Stored as a string width, so an integer width from width(int) still wins.
     */
    public SELF width100() {
        return width("100%");
    }

    /**
     * The given name reaches only data source fields, through setForeignKey.
     */
    public SELF asForeignKey(String primaryKeyField) {
        this.primaryKeyField = primaryKeyField;
        return (SELF) this;
    }

    /**
     * Only form items read this, as a disabled item; data source and grid fields ignore it.
     */
    public SELF readOnly() {
        readOnly = true;
        return (SELF) this;
    }

    public SELF required() {
        required = true;
        return (SELF) this;
    }

    /**
     * Only createFormItem reads this; the other item factories ignore it.
     */
    public SELF asLabel() {
        asLabel = true;
        return (SELF) this;
    }

    public SELF asPrimaryKey() {
        this.primaryKey = true;
        return (SELF) this;
    }

    public SELF rootValue(Object value) {
        this.rootValue = value;
        return (SELF) this;
    }

    public SELF title(String title) {
        this.title = title;
        return (SELF) this;
    }

    public SELF name(String name) {
        this.name = name;
        return (SELF) this;
    }

    /**
     * Takes precedence over valueMap(Map) when both are set.
     */
    public SELF valueMap(String... valueMapStrings) {
        this.valueMapStrings = valueMapStrings;
        return (SELF) this;
    }

    public SELF valueMap(LinkedHashMap<DATA_TYPE, String> valueMap) {
        this.valueMap = valueMap;
        return (SELF) this;
    }

    public SELF align(Alignment align) {
        this.align = align;
        return (SELF) this;
    }

    public SELF showTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return (SELF) this;
    }

    public SELF length(Integer length) {
        this.length = length;
        return (SELF) this;
    }
    
    public SELF hint(String hint) {
    	this.hint = hint;
    	return (SELF) this;
    }
    
    public SELF showHintIcon(boolean showHintIcon) {
        this.showHintIcon = showHintIcon;
        return (SELF) this;
    }
    
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
