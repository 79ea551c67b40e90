// Stand-in for the AIR runtime's FREFunction: a function the ActionScript side calls by name.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call( FREContext context, FREObject[] args );
}
