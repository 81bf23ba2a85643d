/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.pridatra.npc.egpullhair.util;

public interface Marker {
}
