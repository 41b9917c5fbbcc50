/*
 * Stand-in for the AdColony mediation adapter, which no registry here serves: only the key of its
 * network extras.
 */
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
