// Stand-in for the transport library's backend discovery service (the component whose metadata
// names the backends), written for this app; not the library's code.
package com.google.android.datatransport.runtime.backends;

public class TransportBackendDiscovery {
}
