package com.baseframe.adapter.for_recyclerview.support;

/** Marker interface for adapters; it declares no members. */
public interface ItemSupport {
}
