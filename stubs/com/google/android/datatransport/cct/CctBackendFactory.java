// Stand-in for the transport library's backend factory, written for this app; not the library's
// code.
package com.google.android.datatransport.cct;

public class CctBackendFactory {
}
