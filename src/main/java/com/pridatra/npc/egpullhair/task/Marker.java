/*
 * Empty interface with no methods; implementing it only adds a type.
 */
package com.pridatra.npc.egpullhair.task;

public interface Marker {
}
