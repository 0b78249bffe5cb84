/*
 * Tags the single value a parameter holds, from none up to a string map.
 */
package fendebex.framework.enumtype;

// Which value a FendeBexParam holds.
public enum FendeBexParamType {
	kParamTypeNull,
	kParamTypeInt,
	kParamTypeDouble,
	kParamTypeBool,
	kParamTypeString,
	kParamTypeStringMap
}
