// Stand-in for AIR's Java extension API (com.adobe.fre), which only the AIR runtime brings.
package com.adobe.fre;

/** A native function that ActionScript calls by the name its context maps it to. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
