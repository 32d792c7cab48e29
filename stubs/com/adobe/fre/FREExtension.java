// Stand-in for AIR's Java extension API (com.adobe.fre), which only the AIR runtime brings.
package com.adobe.fre;

/** What the host loads by class name: it initialises it, asks it for a context, and disposes it. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
