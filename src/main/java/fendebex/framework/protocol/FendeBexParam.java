/*
 * Tagged value holder: each constructor records one FendeBexParamType and stores the value in the
 * matching field, while the other fields keep their zero, false, empty or null defaults.
 */
package fendebex.framework.protocol;

import java.util.HashMap;
import java.util.Map;

import fendebex.framework.enumtype.FendeBexParamType;

/**
 * SDKParam 的 类型
 */
public final class FendeBexParam {
	/**
	 * The no-argument constructor leaves the type at kParamTypeNull.
	 */
	private FendeBexParamType 			_type = FendeBexParamType.kParamTypeNull;
	private int 						_intValue = 0;
	private double 						_doubleValue = 0;
	private boolean 					_boolValue = false;
	private String 						_strValue = "";
	private HashMap<String, String> _strMapValue = null;
	
	// param , 按类型初始化值
	public FendeBexParam(int _iValue) {
		this._type = FendeBexParamType.kParamTypeInt;
		this._intValue = _iValue;
	}
	public FendeBexParam(double d) {
		this._type = FendeBexParamType.kParamTypeDouble;
		this._doubleValue = d;
	}
	public FendeBexParam(boolean _bValue) {
		this._type = FendeBexParamType.kParamTypeBool;
		this._boolValue = _bValue;
	}
	public FendeBexParam(String _strValue) {
		this._type = FendeBexParamType.kParamTypeString;
		this._strValue = _strValue;
	}
		/**
		 * Copies the entries into a new HashMap, so later changes to the caller's map do not show
		 * here; a null map throws a NullPointerException at entrySet.
		 */
		public FendeBexParam(HashMap<String,String>  _mapValue) {
		this._type = FendeBexParamType.kParamTypeStringMap;
		if (_strMapValue == null) {
			_strMapValue= new HashMap<String, String>();
		} else {
			_strMapValue.clear();
		}
		for (Map.Entry<String, String> entry : _mapValue.entrySet()) {
			this._strMapValue.put(entry.getKey(), entry.getValue());
		}
	}
	public FendeBexParam() {
		// 构造 初始化 默认值为 null，_type 为 kParamTypeNull
	};

	// get 对应类型 的 值
	public FendeBexParamType getCurrentType(){return this._type;};
	/**
	 * The getters ignore _type. Example: getIntValue on a String param returns 0.
	 */
	public int getIntValue() {return this._intValue;}
	public double getDoubleValue() {return this._doubleValue;}
	public boolean getBoolValue() {return this._boolValue;}
	public String getStringValue() {return this._strValue;}
	public HashMap<String, String> getStrMapValue(){return this._strMapValue;}
}
