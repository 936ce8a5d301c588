package com.ralvitia.yak.drools.client;

import java.io.Serializable;

/**
 * A function written into the rule text, e.g. content "function (double amount) { return amount > 100; }"
 * (typed parameters, as Drools compiles the body as Java). Conditions name it by its name.
 */
public class CustomFunction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String content;
	/** Boolean, Date, BigDecimal or String; anything else gives void */
	private String returnType;
	/** the call as conditions write it, e.g. big(amount); set by the builder */
	private String rellyName;

	public CustomFunction() {

	}

	public CustomFunction(String name, String content, String returnType) {
		this.name = name;
		this.content = content;
		this.returnType = returnType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getRellyName() {
		return rellyName;
	}

	public void setRellyName(String rellyName) {
		this.rellyName = rellyName;
	}

}
