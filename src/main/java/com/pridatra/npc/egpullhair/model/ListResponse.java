/*
 * Serializable reply with a J_return flag, a J_data string, an isRequest flag and a list of
 * ImageItem entries.
 */
package com.pridatra.npc.egpullhair.model;

import java.io.Serializable;
import java.util.List;

public class ListResponse implements Serializable {
    public boolean J_return;
    public String J_data;
    public boolean isRequest;
    public List<ImageItem> data;


}
