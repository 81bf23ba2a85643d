/*
 * Serializable order made of an orderId and a monye string.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;

public class Order implements Serializable {
    public String orderId;
    public String monye;
}
