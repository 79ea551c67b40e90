// Stand-in for the AIR runtime's FREObject: an ActionScript value, or an object with named properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	private final Object _value;

	protected FREObject( Object value )
	{
		_value = value;
	}

	public static FREObject newObject( String value ) throws Exception
	{
		return new FREObject(value);
	}

	public static FREObject newObject( int value ) throws Exception
	{
		return new FREObject(value);
	}

	public static FREObject newObject( boolean value ) throws Exception
	{
		return new FREObject(value);
	}

	/**
	 * Ignores the class name and arguments in this stub and gives an empty property map; AIR
	 * constructs an instance of that ActionScript class.
	 */
	public static FREObject newObject( String className, FREObject[] constructorArgs ) throws Exception
	{
		return new FREObject(new HashMap<String, FREObject>());
	}

	public String getAsString() throws Exception
	{
		return (String) _value;
	}

	public int getAsInt() throws Exception
	{
		return (Integer) _value;
	}

	public boolean getAsBool() throws Exception
	{
		return (Boolean) _value;
	}

	public FREObject getProperty( String name ) throws Exception
	{
		Map<String, FREObject> properties = (Map<String, FREObject>) _value;
		if (!properties.containsKey(name))
			throw new Exception("No property " + name);
		return properties.get(name);
	}

	public void setProperty( String name, FREObject value ) throws Exception
	{
		((Map<String, FREObject>) _value).put(name, value);
	}

	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}
}
