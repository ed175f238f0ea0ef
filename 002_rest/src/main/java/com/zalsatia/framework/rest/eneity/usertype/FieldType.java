/*
 * Fully qualified class-name constants for collection, value and custom user types, usable as the
 * string parameters that the user types resolve with Class.forName.
 */
package com.zalsatia.framework.rest.eneity.usertype;

public interface FieldType {
	
	String MAP = "java.util.Map";
	String LIST = "java.util.List";
	String INTEGER = "java.lang.Integer";
	String STRING = "java.lang.String";
	String LONG = "java.lang.Long";
	String SET = "java.util.Set";
	String DOUBLE = "java.lang.Double";
	String JSON_TYPE = "com.zalsatia.framework.rest.eneity.usertype.JsonToStringUserType";
	String COLLECT_TYPE = "com.zalsatia.framework.rest.eneity.usertype.CollectionToStringUserType";
	
}
