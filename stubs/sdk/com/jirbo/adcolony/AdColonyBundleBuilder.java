/*
 * Stand-in for the AdColony mediation adapter, which no registry here serves: its extras are empty.
 */
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {
    public static Bundle build() {
        return new Bundle();
    }
}
