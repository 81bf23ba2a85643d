/*
 * Serializable reply holder that pairs a ResponseData payload with a boolean J_return.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    public ResponseData J_data;
    public boolean J_return;
}
