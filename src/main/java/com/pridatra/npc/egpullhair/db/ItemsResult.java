/*
 * Serializable holder pairing a list of content items with a boolean flag.
 */
package com.pridatra.npc.egpullhair.db;

import java.io.Serializable;
import java.util.List;

public class ItemsResult implements Serializable
{
    public List<ContentItem> J_data;
    public boolean J_return;
}
