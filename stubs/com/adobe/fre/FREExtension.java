// Stand-in for the AIR runtime's FREExtension: the initializer interface the runtime creates.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext( String contextType );

	void dispose();
}
